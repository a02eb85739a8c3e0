/*
 * Base for stored rows: a numeric id plus the owning account string, both exposed through plain
 * getters and setters.
 */
package com.zalvatra.anzenbokusu.db.entity;

/**
 * 归属于某个账户的数据行：未登录时账户是手势密码，登录后是邮箱
 */
public abstract class AccountEntity {
    private long id;
    private String account;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
