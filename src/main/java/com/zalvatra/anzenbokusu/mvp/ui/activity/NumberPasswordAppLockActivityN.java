/*
 * AppCompatActivity with nothing declared in this class body.
 */
package com.zalvatra.anzenbokusu.mvp.ui.activity;

import android.support.v7.app.AppCompatActivity;

public class NumberPasswordAppLockActivityN extends AppCompatActivity {
}
