/*
 * Draws a 1px divider under each visible child of a vertical list, except the last visible one.
 * Each line starts insetDp, converted to pixels once, past the list's left padding and ends at its
 * right padding. Lines are drawn in onDraw beneath the item views and no item offsets are added,
 * so each line overlaps the top pixel of the next row. Horizontal lists get no dividers.
 */
package com.zalvatra.anzenbokusu.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.utils.ConvertUtils;

/** 列表行之间的分隔线，左边空出 insetDp（图标的宽度） */
public class LinearSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int inset;
    private final Paint paint = new Paint();

    public LinearSpacingDecoration(Context context, int orientation, int insetDp) {
        this.orientation = orientation;
        this.inset = ConvertUtils.dp2px(context, insetDp);
        paint.setColor(0x1F000000);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (orientation != LinearLayoutManager.VERTICAL) {
            return;
        }
        // Stopping one short of the child count skips the line under the last visible child,
        // whichever adapter item that is.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            // The line is one pixel tall, from the child's bottom to one past it.
            canvas.drawRect(parent.getPaddingLeft() + inset, child.getBottom(),
                    parent.getWidth() - parent.getPaddingRight(), child.getBottom() + 1, paint);
        }
    }
}
