/*
 * showPopupWindow can be called from any thread. On the UI thread it builds a white label on a
 * translucent dark rounded background and shows it 120 px below the top of the decor view. It then
 * posts its own dismissal to the main looper.
 */
package com.pelberen.view;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The KK tip: a short text in a rounded dark bar near the top of the activity, gone after showTime
 * ms.
 */
public class IkkTipWindowManage {

	/**
	 * showTime is in milliseconds, counted from when the popup is shown.
	 */
	public static void showPopupWindow(final Activity activity, final String content, final int showTime) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView text = new TextView(activity);
				text.setText(content);
				text.setTextColor(0xffffffff);
				text.setTextSize(15);
				text.setPadding(32, 20, 32, 20);
				GradientDrawable background = new GradientDrawable();
				background.setColor(0xcc222222);
				background.setCornerRadius(16);
				text.setBackground(background);
				final PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 120);
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						// The check keeps a popup already dismissed elsewhere from being dismissed
						// again.
						if (popup.isShowing()) {
							popup.dismiss();
						}
					}
				}, showTime);
			}
		});
	}
}
