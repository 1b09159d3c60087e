package com.selvivex.taepaper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Horizontal strip of issues for the landscape kiosk; the framework's Gallery does the scrolling,
 * the adapter and the item click and long-click listeners.
 */
@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
