package com.mivorio.dev466877.app956731;

/**
 * Told which adapter position of the photo grid was tapped.
 */
public interface OnPhotoClickListener {
	/**
	 * The only callback the photo grid's tiles use to report a tap.
	 */
	void onPhotoClick(int position);
}
