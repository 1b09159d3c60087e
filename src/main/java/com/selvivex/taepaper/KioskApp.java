/*
 * Application object that keeps a static reference to itself so static helpers can reach the
 * context, resources, screen flags and image-loader options. onCreate creates the epaper folders
 * in internal files, sets up the global image loader with memory and disk caching and a stub
 * image, and creates a shared bitmap list; the static helpers rely on onCreate having run. It also
 * answers the contact-preference check and the PDF screen tracking callback.
 */
package com.selvivex.taepaper;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selvivex.taepaper.fragment.KioskContentFragment;
import com.selvivex.taepaper.reader.ReaderFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KioskApp extends Application
		implements KioskContentFragment.GetContactPref, ReaderFragment.GAPDFTrackCallback {

	/**
	 * Default preference that a registered user's contact data sets; the app itself never sets it.
	 */
	public static final String CONTACT_PREF = "contact_pref_set";

	public ImageLoaderConfiguration config;
	public DisplayImageOptions defaultOptions;

	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static KioskApp singleton;

	@Override
	public void onCreate() {
		super.onCreate();
		singleton = this;

		// mkdir creates only the last path level, so "epaper" must exist before "epaper/tmp";
		// folders that already exist are left as they are.
		getEpaperDir().mkdir();
		getEpaperTempDir().mkdir();

		defaultOptions =
				new DisplayImageOptions.Builder()
						.cacheInMemory()
						.cacheOnDisc()
						.showStubImage(R.drawable.default_icon)
						.build();

		// Uses defaultOptions as the default, so display calls without their own options get
		// caching and the stub image.
		config =
				new ImageLoaderConfiguration.Builder(getApplicationContext())
						.defaultDisplayImageOptions(defaultOptions)
						.build();

		// Must happen before any ImageLoader use.
		ImageLoader.getInstance().init(config);

		pages = new ArrayList<Bitmap>();
	}

	// ---------------------------------------------------------------
	// singleton's
	// ---------------------------------------------------------------

	public static KioskApp getInstance() {
		return singleton;
	}

	// ---------------------------------------------------------------
	// Application Context
	// ---------------------------------------------------------------

	public static Context getContext() {
		return getInstance().getApplicationContext();
	}

	// ---------------------------------------------------------------
	// Resources
	// ---------------------------------------------------------------

	public static Resources getAppResources() {
		return getInstance().getResources();
	}

	// ---------------------------------------------------------------
	// Universal Image Loader Options
	// ---------------------------------------------------------------

	public static DisplayImageOptions getDefaultOptions() {
		return getInstance().defaultOptions;
	}

	// ---------------------------------------------------------------
	// internal Storage
	// ---------------------------------------------------------------

	public static File getEpaperDir() {
		// Returns a new File each call; nothing is created here.
		return new File(getContext().getFilesDir(), "epaper");
	}

	public static File getEpaperTempDir() {
		return new File(getContext().getFilesDir(), "epaper/tmp");
	}

	// ---------------------------------------------------------------
	// Screen
	// ---------------------------------------------------------------

	public static boolean isLarge() {
		// Resource booleans, so the value follows the resource qualifiers of the current
		// configuration.
		return getInstance().getResources().getBoolean(R.bool.screen_large);
	}

	public static boolean isLand() {
		return getInstance().getResources().getBoolean(R.bool.layout_land);
	}

	// ---------------------------------------------------------------
	// Sonst
	// ---------------------------------------------------------------

	private static List<Bitmap> pages = null;

	/**
	 * The list is static and shared by all callers; it exists only after onCreate assigns it.
	 */
	public static void addBitmap(Bitmap bmp) {
		pages.add(bmp);
	}

	public static List<Bitmap> getPages() {
		return pages;
	}

	public static void clearPages() {
		pages.clear();
	}

	// ---------------------------------------------------------------
	// Contact gate and tracking (a plain stand-in that only logs)
	// ---------------------------------------------------------------

	@Override
	public boolean isContactPrefSet() {
		// False until true has been stored under CONTACT_PREF.
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(CONTACT_PREF, false);
	}

	@Override
	public void trackPDFScreen(String screenName) {
		// Only writes the screen name to the debug log.
		Log.d("TAePaper", "trackPDFScreen " + screenName);
	}

}
