/*
 * Hosts KioskFragment in the started activity's content view and checks the fragment's own feed
 * load, downloads and argument handling. host waits for the activity's feed or for any toast, adds
 * the fragment and runs the looper. serveAndHost also waits for the fragment's own feed. The
 * fragment shows its issues through a child KioskContentFragment.
 */
package com.selvivex.taepaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivex.taepaper.fragment.KioskContentFragment;
import com.selvivex.taepaper.reader.ReaderActivity_;
import com.selvivex.taepaper.util.EpaperHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

public class KioskFragmentTest extends KioskBase {

	private KioskFragment host(Bundle args) throws Exception {
		// A toast also ends the wait, so hosting still works when no server is running, as in
		// failedFeedToastsError.
		launch(() -> act.feed != null || !shadowOf(act.getApplication()).getShownToasts().isEmpty());
		KioskFragment kf = KioskFragment.newInstance();
		kf.setArguments(args);
		act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, kf).commit();
		idle();
		return kf;
	}

	private KioskFragment serveAndHost(Bundle args) throws Exception {
		File dir = tmp.newFolder();
		Fixtures.pdf(dir, "2026-01.pdf", "Januar");
		Fixtures.pdf(dir, "2026-02.pdf", "Februar");
		Fixtures.pdf(dir, "free-probe.pdf", "Probe");
		server = Fixtures.serve(dir);
		final KioskFragment kf = host(args);
		until(() -> kf.feed != null);
		return kf;
	}

	private Intent awaitReader() throws Exception {
		until(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(ReaderActivity_.class.getName(), started.getComponent().getClassName());
		assertTrue(new File(started.getStringExtra("pathToPDF")).exists());
		return started;
	}

	@Test
	public void hostedFragmentListsFeedAndOpensTappedIssueWithStoredTitle() throws Exception {
		final KioskFragment kf = serveAndHost(null);
		final KioskContentFragment child =
				(KioskContentFragment) kf.getChildFragmentManager().findFragmentByTag("kiosk_content_frag");
		final ListView list = (ListView) child.getView().findViewById(R.id.grid_list);
		// Three issues yield two rows, because the first issue is shown in the current-issue
		// header instead.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals(3, kf.feed.epapers.length);
		assertEquals(R.id.content_frame, ((View) child.getView().getParent()).getId());
		assertEquals("2026-01", ((TextView) child.getView().findViewById(R.id.currentIssueTitle)).getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		child.getView().findViewById(R.id.currentIssueContainer).performClick();
		assertEquals("2026-01", awaitReader().getStringExtra("title"));
	}

	@Test
	public void ownDownloadIsExclusiveShowsProgressAndOpensStoredTitle() throws Exception {
		final KioskFragment kf = serveAndHost(null);
		// downloadOrStopPDF returns true when it starts a download. While that download runs, a
		// second call returns false and shows the stop question instead.
		assertTrue(kf.downloadOrStopPDF(kf.feed.epapers[1]));
		assertFalse(kf.downloadOrStopPDF(kf.feed.epapers[2]));
		assertEquals(act.getString(R.string.cancle_download_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// the download ends before the main looper runs: a callback off the main thread misses the dialog
		File pdf = EpaperHelper.getFileForUid(kf.appId, kf.feed.epapers[1].uid);
		// Polls for up to ten seconds for the stored file, then waits 300 ms more before running
		// the pending child transactions. This way the progress dialog is checked after the
		// download has ended.
		for (int i = 0; i < 100 && !pdf.exists(); i++)
			Thread.sleep(100);
		Thread.sleep(300);
		final FragmentManager cfm = kf.getChildFragmentManager();
		cfm.executePendingTransactions();
		assertNotNull(cfm.findFragmentByTag("DLG_PROG"));
		assertEquals("2026-02", awaitReader().getStringExtra("title"));
		until(() -> cfm.findFragmentByTag("DLG_PROG") == null);
		assertNull(cfm.findFragmentByTag("DLG_PROG"));
	}

	@Test
	public void argumentIdsWinAndMinusOneFallsBackToResources() throws Exception {
		Bundle args = new Bundle();
		// An app id of -1 falls back to the resource value, 1 here. The feed id 7 is used as
		// given.
		args.putInt(KioskFragment.APPID_KEY, -1);
		args.putInt(KioskFragment.FEED_KEY, 7);
		KioskFragment kf = serveAndHost(args);
		assertEquals(Integer.valueOf(1), kf.appId);
		assertEquals(Integer.valueOf(7), kf.feed.uid);
	}

	@Test
	public void failedFeedToastsError() throws Exception {
		host(null);
		final List<Toast> toasts = shadowOf(act.getApplication()).getShownToasts();
		// With no server running, the test waits for at least three toasts. Exactly two must be
		// long, and error_feed must be among them.
		until(() -> toasts.size() >= 3);
		int longOnes = 0;
		for (Toast t : toasts)
			longOnes += t.getDuration() == Toast.LENGTH_LONG ? 1 : 0;
		assertEquals(2, longOnes);
		assertTrue(ShadowToast.showedToast(act.getString(R.string.error_feed)));
	}
}
