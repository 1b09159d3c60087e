/*
 * Robolectric tests of the in-app web page activity, started with intent extras the way callers
 * start it. start() builds the activity, keeps it and its WebView in fields and returns the view's
 * shadow, which records loaded URLs, the WebViewClient and reloads. next() reads what the activity
 * launched. The tests drive the client's callbacks and menu items by hand and check the spinner
 * flag, mail and browser intents, and which of a literal string or a resource id wins.
 */
package com.selvivex.taepaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * Registering KioskBase.Spinner as a shadow lets its static on flag record whether the loading
 * spinner is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KioskBase.Spinner.class)
public class WebActivityTest {

	/**
	 * The value the url_info string resource is expected to hold in the test resources.
	 */
	static final String INFO = "http://localhost:8765/info.html";
	WebActivity_ act;
	WebView web;

	/**
	 * Must run before next() or any use of act or web, because it sets both fields.
	 */
	ShadowWebView start(Intent extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebActivity_.class).putExtras(extras);
		act = Robolectric.buildActivity(WebActivity_.class, i).setup().get();
		web = (WebView) act.findViewById(R.id.webView);
		return shadowOf(web);
	}

	Intent next() {
		// Returns and removes the oldest recorded launch, or null when nothing was started.
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void loadsPageAndHandlesMailBrowserReloadAndVersion() {
		ShadowWebView shadow = start(new Intent().putExtra("urlRes", R.string.url_info).putExtra("titleRes", R.string.url_info_title));
		assertEquals(INFO, shadow.getLastLoadedUrl());
		assertEquals("Info", act.getActionBar().getTitle());
		WebViewClient client = shadow.getWebViewClient();
		// The flag is reset first so the next assertion proves that onPageStarted switched it on.
		KioskBase.Spinner.on = false;
		client.onPageStarted(web, INFO, null);
		assertTrue(KioskBase.Spinner.on);
		client.onPageFinished(web, INFO);
		assertFalse(KioskBase.Spinner.on);
		// After the page finishes, the client loads a javascript: URL calling setVersion('1.0'),
		// so this replaces the page URL as the last one loaded.
		assertEquals("javascript:setVersion('1.0');", shadow.getLastLoadedUrl());

		// Returning true keeps the mailto link out of the WebView; instead a chooser wraps a SEND
		// intent of type message/rfc822 with the address after "mailto:" as its only recipient.
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:leser@example.org"));
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "leser@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// With no browserUrlRes extra, the browser is opened on the page URL itself.
		shadowOf(act).clickMenuItem(R.id.open_browser);
		Intent view = next();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(INFO, view.getDataString());
		shadowOf(act).clickMenuItem(R.id.reload);
		assertEquals(1, shadow.getReloadInvocations());
	}

	@Test
	public void givenStringsWinOverResourcesAndPlainLinksStayInside() {
		// Each of url and title is given both as a string and as a resource id; the strings must
		// take precedence.
		ShadowWebView shadow = start(new Intent().putExtra("url", "http://localhost:8765/a.html").putExtra("urlRes", R.string.url_info)
				.putExtra("title", "A").putExtra("titleRes", R.string.url_info_title)
				.putExtra("browserUrlRes", R.string.url_kiosk));
		assertEquals("http://localhost:8765/a.html", shadow.getLastLoadedUrl());
		assertEquals("A", act.getActionBar().getTitle());
		// A plain http link returns false, so the WebView loads it itself and no activity is
		// started.
		assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8765/b.html"));
		assertEquals(null, next());
		shadowOf(act).clickMenuItem(R.id.open_browser);
		// browserUrlRes sets the browser target, which differs from the loaded page.
		assertEquals(act.getString(R.string.url_kiosk), next().getDataString());
	}
}
