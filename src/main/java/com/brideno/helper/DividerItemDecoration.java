package com.brideno.helper;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing, in pixels, around each item of a list or grid.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private int spacingTop;
    private int spacingLeft;
    private int spacingRight;
    private int spacingBottom;
    private int numberOfColumns;
    private int includeEdge;

    /**
     * @param includeEdge 1 gives the first row its top spacing too; 0 leaves it against the
     *                    list's top edge.
     */
    public DividerItemDecoration(int spacingTop, int spacingLeft, int spacingRight, int spacingBottom, int numberOfColumns, int includeEdge) {
        this.spacingTop = spacingTop;
        this.spacingLeft = spacingLeft;
        this.spacingRight = spacingRight;
        this.spacingBottom = spacingBottom;
        this.numberOfColumns = numberOfColumns;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position >= numberOfColumns || includeEdge == 1) {
            outRect.top = spacingTop;
        }
        outRect.left = spacingLeft;
        outRect.right = spacingRight;
        outRect.bottom = spacingBottom;
    }
}
