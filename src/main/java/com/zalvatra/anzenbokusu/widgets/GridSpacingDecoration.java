/*
 * Gives grid cells equal gaps between columns and between rows, with no gap at the outer edges.
 * Horizontal gaps are split so every cell loses the same width. The top gap is added only from the
 * second row down.
 */
package com.zalvatra.anzenbokusu.widgets;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** 网格各列之间、各行之间留出相同的间隔 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int spanCount;

    public GridSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // Each cell gives up spacing*(spanCount-1)/spanCount in total. With spacing 12 and 3
        // columns: column 0 gets left 0 and right 8, column 1 gets 4 and 4, and column 2 gets 8
        // and 0.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        // The first spanCount positions form the first row, so no gap appears above the grid.
        if (position >= spanCount) {
            outRect.top = spacing;
        }
    }
}
