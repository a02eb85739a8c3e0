/*
 * A grid layout manager that catches IndexOutOfBoundsException from a layout pass and logs it
 * instead of crashing. The failed pass is skipped, so the list can show stale rows until the next
 * layout.
 */
package com.zalvatra.anzenbokusu.widgets;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import unnamed.Logger;

/** 数据在布局过程中被替换时不让列表崩溃的网格布局 */
public class WrapContentGridLayoutManager extends GridLayoutManager {
    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.e(e.toString());
        }
    }
}
