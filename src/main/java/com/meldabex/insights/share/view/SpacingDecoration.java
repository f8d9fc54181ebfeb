/*
 * Sets the spacing around each item in a grid so that every column ends up the same width. It
 * gives top spacing only to the first row and bottom spacing to every item. The offsets are
 * applied only when the RecyclerView's layout manager is a GridLayoutManager.
 */
package com.meldabex.insights.share.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int edgeSpacing;

    public SpacingDecoration(int spacing, int edgeSpacing) {
        this.spacing = spacing;
        this.edgeSpacing = edgeSpacing;
    }

    @Override
    public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int index = parent.getChildAdapterPosition(view);
        GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
        if (gridLayoutManager != null) {
            int columns = gridLayoutManager.getSpanCount();
            // The column comes from the adapter position, so the layout assumes that each item
            // takes one span.
            int column = index % columns;
            // Distribute the horizontal spacing so every column gets the same total width
            outRect.left = (columns - column) * spacing / columns;
            // With 3 columns and spacing 30, the left and right offsets are 30/10, 20/20 and
            // 10/30, so each column gets 40 and each gap between columns is 10+20=30.
            outRect.right = (column + 1) * spacing / columns;
            // Only the first row gets a top offset, so the gap between rows comes from the bottom
            // offsets alone.
            if (index < columns) {
                outRect.top = edgeSpacing;
            }
            outRect.bottom = edgeSpacing;
        }
    }
}
