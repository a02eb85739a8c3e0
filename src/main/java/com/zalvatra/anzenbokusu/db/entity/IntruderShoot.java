/*
 * Row type with no fields beyond AccountEntity's id and account.
 */
package com.zalvatra.anzenbokusu.db.entity;

public class IntruderShoot extends AccountEntity {
}
