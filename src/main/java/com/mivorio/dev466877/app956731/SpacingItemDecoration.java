/*
 * Turns a dp gap into pixels once and gives every tile half of it on all four sides. Two
 * neighbours thus end a full gap apart, and the grid's outer edge gets half a gap.
 */
package com.mivorio.dev466877.app956731;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the given number of dp between neighbouring tiles, half on each side of every tile.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
	private final int halfSpace;

	public SpacingItemDecoration(Context context, float dp) {
		// Example: 4 dp at density 2.0 is 8 px, so each side gets 4; 3 dp at density 1.5 is 4.5
		// px, halved to 2.25 and rounded to 2.
		halfSpace = Math.round(dp * context.getResources().getDisplayMetrics().density / 2);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(halfSpace, halfSpace, halfSpace, halfSpace);
	}
}
