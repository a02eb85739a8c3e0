/*
 * Bmob user with four extra fields. The numbers are boxed, so an unset value stays null, and their
 * getters turn null into 0.
 */
package com.zalvatra.anzenbokusu.mvp.entity;

import cn.bmob.v3.BmobUser;

/**
 * 账户：渠道、绑定设备的 IMEI（多台用逗号分隔）、会员等级和解绑次数
 */
public class MyUser extends BmobUser {
    private String channel;
    private String imei;
    private Integer vipLevel;
    private Integer unbindTimes;

    public MyUser() {
    }

    /** 复制账户资料用于更新；传 null 得到一个空的更新 */
    public MyUser(MyUser user) {
        if (user != null) {
            channel = user.channel;
            imei = user.imei;
            vipLevel = user.vipLevel;
            unbindTimes = user.unbindTimes;
        }
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * A user never given a level reads as 0, for example a fresh MyUser().
     */
    public int getVipLevel() {
        return vipLevel == null ? 0 : vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getUnbindTimes() {
        return unbindTimes == null ? 0 : unbindTimes;
    }

    public void setUnbindTimes(int unbindTimes) {
        this.unbindTimes = unbindTimes;
    }
}
