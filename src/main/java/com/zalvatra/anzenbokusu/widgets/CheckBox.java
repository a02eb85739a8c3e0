/*
 * An AppCompatCheckBox subclass with the code and XML constructors, so layouts can inflate it by
 * its own class name.
 */
package com.zalvatra.anzenbokusu.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/** 列表里显示选中状态的勾选框 */
public class CheckBox extends AppCompatCheckBox {
    public CheckBox(Context context) {
        super(context);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
