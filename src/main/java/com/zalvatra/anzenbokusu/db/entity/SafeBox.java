/*
 * Row type carrying only AccountEntity's inherited id and account.
 */
package com.zalvatra.anzenbokusu.db.entity;

public class SafeBox extends AccountEntity {
}
