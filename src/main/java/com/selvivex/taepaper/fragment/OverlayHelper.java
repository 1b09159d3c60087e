/*
 * Shows or hides a view according to a boolean resource and does nothing when the view is null.
 */
package com.selvivex.taepaper.fragment;

import android.view.View;

import com.selvivex.taepaper.KioskApp;

public class OverlayHelper {
	public static void setViewVisibility(final int resId, final View view) {
        if (view != null) {
            // GONE rather than INVISIBLE, so a hidden view takes no layout space.
            if (KioskApp.getAppResources().getBoolean(resId)) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }
}
