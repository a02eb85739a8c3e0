/*
 * Row type that adds nothing to AccountEntity's id and account.
 */
package com.zalvatra.anzenbokusu.db.entity;

public class Note extends AccountEntity {
}
