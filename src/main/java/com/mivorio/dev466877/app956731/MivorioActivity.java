/*
 * Base screen whose onCreate first applies the detail style for detail screens, then lets the
 * subclass set its content view, then wires the toolbar and Up. Up starts the first parent class
 * name with CLEAR_TOP and finishes this screen. Subclasses answer the abstract questions.
 * onDelayedAdLoad is AdHelper's callback for a banner asked for too early.
 */
package com.mivorio.dev466877.app956731;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: the content view, the toolbar with Up to the parent screen, the
 * detail style of detail screens, and the delayed banner hook.
 */
public abstract class MivorioActivity extends AppCompatActivity {

	/**
	 * Tells whether a screen's theme, as ThemeResolver finds it, is the named one.
	 */
	public static class ThemeChecker {
		public boolean isTheme(Activity activity, String themeName) {
			// Compares resource entry names, so themeName is the style's bare name, without
			// package or type.
			return themeName.equals(activity.getResources().getResourceEntryName(ThemeResolver.resolve(activity)));
		}
	}

	protected abstract void setContentView();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	protected int getDetailOverridesResId() {
		// Used by detail screens that do not override it.
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (isDetailActivity()) {
			// Applied before super.onCreate and the content view, so the inflated views read a
			// theme that already has the overrides.
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}

		super.onCreate(savedInstanceState);
		setContentView();

		if (isToolbarEnabled()) {
			// With the toolbar enabled, the layout must contain R.id.toolbar; the action bar calls
			// below rely on it.
			setSupportActionBar(findViewById(R.id.toolbar));
			// Up is shown only where the parent is another screen.
			boolean parentIsOther = !getClass().getName().equals(getParentClassNamesArray()[0]);
			// Example: a reachable screen whose first parent name is its own class gets no Up.
			getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable() && parentIsOther);
		}
	}

	protected void setToolbarTitle(int resId) {
		setTitle(resId);
	}

	/**
	 * Called once the ads are ready when this screen asked for its banner before they were.
	 */
	public void onDelayedAdLoad() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The parent array must have at least one entry; both here and onCreate read index 0.
			Intent up = new Intent().setClassName(this, getParentClassNamesArray()[0]);
			// CLEAR_TOP reuses a running parent and closes the screens above it; finish then
			// removes this one.
			up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(up);
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
