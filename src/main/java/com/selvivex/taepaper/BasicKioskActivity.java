/*
 * Abstract base activity holding what the kiosk screens share: the injected feed and PDF download
 * tasks, app and feed ids taken from intent extras, and the loaded feed. The tasks and the feed
 * are carried over configuration changes, and the feed is also saved in the instance state.
 */
package com.selvivex.taepaper;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selvivex.taepaper.io.FeedDownloadTask;
import com.selvivex.taepaper.io.PDFDownloadTask;
import com.selvivex.taepaper.model.Feed;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.NonConfigurationInstance;

@EActivity(resName = "activity_kiosk")
public abstract class BasicKioskActivity extends FragmentActivity {
	
	/**
	 * The same task objects survive a configuration change instead of being injected anew.
	 */
	@Bean
	@NonConfigurationInstance
	protected PDFDownloadTask pdfTask;
	
	@Bean
	@NonConfigurationInstance
	public FeedDownloadTask feedTask;
	
	/**
	 * Null when the starting intent lacks the extra; KioskActivity.onCreate then falls back to
	 * integer resources.
	 */
	@Extra
	protected Integer appId;
	@Extra
	protected Integer feedId;
	
	@InstanceState
	@NonConfigurationInstance
	protected Feed feed;

	/**
	 * Activity.findViewById is generic since API 26; this plain form is the one the generated
	 * class's HasViews asks for.
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

}
