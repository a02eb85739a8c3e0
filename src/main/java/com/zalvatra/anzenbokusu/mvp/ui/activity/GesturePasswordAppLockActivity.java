package com.zalvatra.anzenbokusu.mvp.ui.activity;

/** 应用锁的手势解锁界面 */
public class GesturePasswordAppLockActivity extends BaseGesturePasswordActivity {
}
