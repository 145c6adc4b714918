/*
 * Stand-in for the ad service, which is not rebuilt here. It becomes ready a moment after it is
 * started, its banner is a plain visible box, and its interstitial never has a fill.
 */
package adservice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdService {
	private static boolean ready;

	private AdService() {
	}

	/**
	 * Becomes ready on the main thread's next turn, then runs onReady.
	 */
	public static void initialize(Context context, final Runnable onReady) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ready = true;
				onReady.run();
			}
		});
	}

	public static boolean isReady() {
		return ready;
	}

	public static View newBanner(Context context) {
		TextView box = new TextView(context);
		box.setText("Ad");
		box.setGravity(Gravity.CENTER);
		box.setTextColor(Color.BLACK);
		box.setBackgroundColor(0xFFFFD54F);
		int height = Math.round(50 * context.getResources().getDisplayMetrics().density);
		box.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		return box;
	}

	public static final class Interstitial {
		public void load() {
			// No fill: nothing is ever loaded.
		}

		public boolean isLoaded() {
			return false;
		}

		public boolean show(Activity activity) {
			return false;
		}
	}
}
