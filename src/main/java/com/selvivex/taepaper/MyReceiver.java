/*
 * Broadcast receiver that only writes a debug log line for each broadcast, ignoring the intent.
 */
package com.selvivex.taepaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("TAePaper", "onReceive");
	}
}
