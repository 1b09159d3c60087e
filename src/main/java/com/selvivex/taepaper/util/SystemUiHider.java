package com.selvivex.taepaper.util;

import android.app.Activity;
import android.view.View;

/**
 * Hides and shows the system UI on an anchor view and tells a listener, which hides or shows the
 * app's own controls with it.
 */
public class SystemUiHider {

	public interface OnVisibilityChangeListener {
		void onVisibilityChange(boolean visible);
	}

	private final View anchorView;
	private final int flags;
	private boolean visible = true;
	private OnVisibilityChangeListener listener;

	private SystemUiHider(View anchorView, int flags) {
		this.anchorView = anchorView;
		this.flags = flags;
	}

	public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
		return new SystemUiHider(anchorView, flags);
	}

	/**
	 * Follows the system when it shows the bars again by itself, e.g. after a swipe from the edge.
	 * A fullscreen window is reported with FULLSCREEN from the start, so the bars count as hidden
	 * only while LOW_PROFILE, which hide() adds, is reported too.
	 */
	public void setup() {
		anchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int vis) {
				int hidden = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
				boolean shown = (vis & hidden) != hidden;
				if (shown != visible) {
					setVisible(shown);
				}
			}
		});
	}

	public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
		this.listener = listener;
	}

	public void hide() {
		setVisible(false);
		anchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE | flags);
	}

	public void show() {
		setVisible(true);
		anchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	}

	public void toggle() {
		if (visible) {
			hide();
		} else {
			show();
		}
	}

	private void setVisible(boolean visible) {
		this.visible = visible;
		if (listener != null) {
			listener.onVisibilityChange(visible);
		}
	}
}
