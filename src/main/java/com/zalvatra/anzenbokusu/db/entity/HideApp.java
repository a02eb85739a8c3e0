/*
 * Row type holding only the id and account inherited from AccountEntity.
 */
package com.zalvatra.anzenbokusu.db.entity;

public class HideApp extends AccountEntity {
}
