/*
 * Wraps a list of LockAppMap entries; the list stays null until setLockAppMaps is called.
 */
package com.zalvatra.anzenbokusu.mvp.entity;

import java.util.List;

/** 各加锁应用的临时解锁状态，以 JSON 存在设置里 */
public class LockAppTemps {
    private List<LockAppMap> lockAppMaps;

    public List<LockAppMap> getLockAppMaps() {
        return lockAppMaps;
    }

    public void setLockAppMaps(List<LockAppMap> lockAppMaps) {
        this.lockAppMaps = lockAppMaps;
    }
}
