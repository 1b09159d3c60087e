/*
 * Start-up checks for the kiosk activity. They cover the feed shown in the single-pane list, or
 * split between the current issue and the strip on a large landscape screen. They also cover the
 * two action-bar tabs, the stored preferences for each issue, and the spinner and toast when the
 * feed fails. titles reads the "title" entry of each adapter item, because the items are maps.
 */
package com.selvivex.taepaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selvivex.taepaper.fragment.CurrentListSinglePaneFragment_;
import com.selvivex.taepaper.fragment.KioskContentFragment_;
import com.selvivex.taepaper.util.EpaperHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Map;

public class KioskStartTest extends KioskBase {

	static String titles(AdapterView<?> list) {
		String s = "";
		for (int i = 0; i < list.getCount(); i++)
			s += (i > 0 ? ", " : "") + ((Map<?, ?>) list.getItemAtPosition(i)).get("title");
		return s;
	}

	/** Also the README's start command: -Dpdfs=folder serves that folder and only prints. */
	@Test
	public void startListsTheFeedsIssues() throws Exception {
		String folder = System.getProperty("pdfs");
		// Without the pdfs system property, the usual three-issue folder is served and every
		// assertion runs. With it, the named folder is served and the test returns after printing
		// the tabs and titles.
		if (folder == null)
			serve();
		else
			server = Fixtures.serve(pdfs = new File(folder));
		launch();
		ActionBar bar = act.getActionBar();
		AdapterView<?> list = (AdapterView<?>) act.findViewById(R.id.grid_list);
		System.out.println("tabs: " + bar.getTabAt(0).getText() + ", " + bar.getTabAt(1).getText());
		System.out.println("issues: " + titles(list));
		if (folder != null)
			return;
		assertTrue(act.getApplication() instanceof KioskApp);
		assertTrue(KioskApp.getEpaperTempDir().isDirectory());
		assertEquals(2, bar.getTabCount());
		assertEquals(str(R.string.tab_aktuell), bar.getTabAt(0).getText());
		assertEquals(str(R.string.tab_downloaded), bar.getTabAt(1).getText());
		assertEquals(0, bar.getSelectedNavigationIndex());
		assertTrue(act.getSupportFragmentManager().findFragmentByTag("gfrag") instanceof CurrentListSinglePaneFragment_);
		assertEquals("2026-01, 2026-02, free-sample", titles(list));
		assertFalse(Spinner.on);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act);
		String[] skus = { "sku1", "sku2", "" };
		for (int uid = 1; uid <= 3; uid++) {
			// For each uid, the key getSha1(1, uid) holds the issue's title, key + "_img" its
			// cover URL and key + "_sku" its sku. The third issue's sku is empty.
			String key = EpaperHelper.getSha1(1, "" + uid);
			assertEquals(act.feed.epapers[uid - 1].title, prefs.getString(key, null));
			assertEquals("http://localhost:8765/cover/1/" + uid + ".png", prefs.getString(key + "_img", null));
			assertEquals(skus[uid - 1], prefs.getString(key + "_sku", null));
		}
	}

	@Test
	@Config(qualifiers = "large-land")
	public void largeScreenShowsCurrentIssueAboveTheRest() throws Exception {
		start();
		assertTrue(act.getSupportFragmentManager().findFragmentByTag("gfrag") instanceof KioskContentFragment_);
		assertEquals("2026-01", ((TextView) act.findViewById(R.id.currentIssueTitle)).getText().toString());
		// The large layout has no grid_list. The strip holds only the two issues after the current
		// one.
		assertNull(act.findViewById(R.id.grid_list));
		assertEquals("2026-02, free-sample", titles((AdapterView<?>) act.findViewById(R.id.horizontalListView)));
	}

	@Test
	public void feedFailureStopsSpinnerAndToasts() throws Exception {
		// No server is started, so the feed load fails. The wait ends once two toasts have shown.
		launch(() -> ShadowToast.shownToastCount() == 2);
		assertFalse(Spinner.on);
		assertEquals(str(R.string.error_feed), ShadowToast.getTextOfLatestToast());
		assertNull(act.feed);

		// A server on the same port answers 200 with exactly the 6 bytes of "<html>". That body
		// cannot be read as a feed, so the same error must follow.
		HttpServer bad = HttpServer.create(new InetSocketAddress("localhost", Fixtures.PORT), 0);
		bad.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 6);
			ex.getResponseBody().write("<html>".getBytes());
			ex.close();
		});
		bad.start();
		try {
			ShadowToast.reset();
			org.robolectric.Shadows.shadowOf(act).clickMenuItem(R.id.action_reload);
			// The spinner must already be on, because the reload fetch is still running.
			assertTrue(Spinner.on);
			until(() -> ShadowToast.shownToastCount() > 0);
			assertFalse(Spinner.on);
			assertEquals(str(R.string.error_feed), ShadowToast.getTextOfLatestToast());
			assertNull(act.feed);
		} finally {
			// stop(0) releases the port at once, without waiting for exchanges to finish.
			bad.stop(0);
		}
	}
}
