/*
 * Recycler view that, once removed from its window, swaps its adapter for null so the adapter and
 * its item views are let go.
 */
package com.mivorio.dev466877.app956731;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
	public DetachingRecyclerView(Context context) {
		super(context);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Runs after the superclass detach; true asks the recycler to remove and recycle the views
		// it already holds.
		swapAdapter(null, true);
	}
}
