/*
 * Builds one viewer page from its arguments bundle. newInstance stores path, title, caption and
 * caption visibility there and passes the cache directly. onCreateView inflates the page, shows
 * the texts, tags the photo view with its path and asks the cache, which starts an ImageLoadTask
 * on a miss. setCaptionsVisible writes the flag back into the arguments, so a later or recreated
 * view starts in the same state.
 */
package com.mivorio.dev466877.app956731;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo viewer: the photo from its asset, with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {
	private static final String ARG_PATH = "path";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CAPTION = "caption";
	private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

	private ImageCache imageCache;
	private View captions;

	public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
												  boolean captionsVisible, ImageCache imageCache) {
		Bundle args = new Bundle();
		args.putString(ARG_PATH, assetPath);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CAPTION, caption);
		args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);

		PhotoViewerFragment fragment = new PhotoViewerFragment();
		fragment.setArguments(args);
		// Kept in a field because the bundle cannot hold the cache.
		fragment.imageCache = imageCache;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
		((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
		((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(ARG_CAPTION));
		captions = view.findViewById(R.id.captions);
		captions.setVisibility(args.getBoolean(ARG_CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);

		// A page restored by the pager after recreation was not made by newInstance.
		if (imageCache == null) {
			// getInstance returns the single app-wide cache whatever context is given, so this
			// page shares entries with pages built by newInstance.
			imageCache = ImageCache.getInstance(getActivity());
		}

		String assetPath = args.getString(ARG_PATH);
		ImageView photo = view.findViewById(R.id.photo);
		// The tag must be set before the lookup, because ImageLoadTask sets its result only while
		// the tag still equals this path.
		photo.setTag(assetPath);
		// A hit shows at once; a miss sets null, clearing any earlier image until the task's
		// result lands.
		photo.setImageDrawable(imageCache.get(assetPath, new ImageLoadTask(photo, assetPath)));
		// A long press on the photo then opens the activity's context menu.
		getActivity().registerForContextMenu(photo);
		return view;
	}

	/**
	 * Shows or hides the title and caption, fading them when animate is set. A page whose view is
	 * not made yet takes the state when it is.
	 */
	public void setCaptionsVisible(boolean visible, boolean animate) {
		// Stored even when the view exists, so a later onCreateView keeps the latest state.
		getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);

		// captions is null before the first onCreateView; the stored flag covers that case.
		if (captions != null) {
			captions.setVisibility(visible ? View.VISIBLE : View.GONE);

			if (animate) {
				// Uses the platform's stock fade animations.
				captions.startAnimation(AnimationUtils.loadAnimation(getActivity(),
					visible ? android.R.anim.fade_in : android.R.anim.fade_out));
			}
		}
	}
}
