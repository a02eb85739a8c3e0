// Stand-in for the old utility library's ConvertUtils (that API version is not served): called members only.
package com.blankj.utilcode.utils;

import android.content.Context;

public class ConvertUtils {
    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
