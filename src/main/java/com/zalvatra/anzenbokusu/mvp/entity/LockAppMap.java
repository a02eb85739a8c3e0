/*
 * Pairs a package name with a locked flag; only the name has a getter.
 */
package com.zalvatra.anzenbokusu.mvp.entity;

public class LockAppMap {
    private String packageName;
    private boolean locked;

    public String getPackageName() {
        return packageName;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
