/*
 * Covers the kiosk's download, open and delete flows against the server that KioskBase sets up.
 * Tests that inspect a running download call hold() first, so the download task waits for
 * release(). Between the two they can check the progress dialog and pdfTask. Most tests use the
 * single-pane grid_list. Tests with the large-land qualifier use the current-issue container and
 * the horizontal strip instead.
 */
package com.selvivex.taepaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class KioskDownloadTest extends KioskBase {

	ListView list() {
		return (ListView) act.findViewById(R.id.grid_list);
	}

	void longPress(int pos) {
		ListView l = list();
		// The long-click listener is called directly, with the position also passed as the row id.
		l.getOnItemLongClickListener().onItemLongClick(l, row(l, pos), pos, pos);
		idle();
	}

	int badge(int pos) {
		// download_state is the badge of a stored issue. Tests read its visibility.
		return row(list(), pos).findViewById(R.id.download_state).getVisibility();
	}

	DialogFragment progress() {
		// The progress dialog is found by its tag. Null means it was dismissed or never shown.
		return (DialogFragment) act.getSupportFragmentManager().findFragmentByTag("DLG_PROG");
	}

	@Test
	public void tapDownloadsIssueWithProgressThenOpensReader() throws Exception {
		start();
		hold();
		// The bar is fetched before the tap so the same row view is checked after the download.
		// Progress only rises above 0 because serve's 40-page issues are large enough to report in
		// steps.
		ProgressBar bar = (ProgressBar) row(list(), 0).findViewById(R.id.runningBar);
		tap(list(), 0);
		assertTrue(progress().getDialog().isShowing());
		assertTrue(act.pdfTask.isRunning());
		release();
		assertTrue(bar.getProgress() > 0);
		assertNull(progress());
		assertFalse(act.pdfTask.isRunning());
		// The stored file must sit in files/epaper and have the served file's size, and the temp
		// folder must end up empty.
		assertEquals(new File(act.getFilesDir(), "epaper"), file("1").getParentFile());
		assertEquals(new File(pdfs, "2026-01.pdf").length(), file("1").length());
		assertEquals(0, KioskApp.getEpaperTempDir().list().length);
		assertReader("2026-01", "1");
		assertEquals(View.VISIBLE, badge(0));
		// The first issue downloads even though the contact preference was never set.
		assertFalse(((KioskApp) act.getApplication()).isContactPrefSet());
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tapDuringDownloadCancelsItAfterYes() throws Exception {
		start();
		hold();
		View current = act.findViewById(R.id.currentIssueContainer);
		// The second click comes while the held download is still queued, so it asks whether to
		// cancel instead of opening. After yes and release, the download leaves no file, no temp
		// leftover and no reader start.
		current.performClick();
		current.performClick();
		idle();
		assertEquals(str(R.string.cancle_download_title), shadowOf(dialog()).getMessage().toString());
		yes();
		release();
		assertEquals(str(R.string.canceled_download), ShadowToast.getTextOfLatestToast());
		assertFalse(file("1").exists());
		assertEquals(0, KioskApp.getEpaperTempDir().list().length);
		assertFalse(act.pdfTask.isRunning());
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void tapOnDownloadedIssueOpensReaderAtOnce() throws Exception {
		serve();
		downloaded("1");
		launch();
		assertEquals(View.VISIBLE, badge(0));
		tap(list(), 0);
		assertReader("2026-01", "1");
		assertFalse(act.pdfTask.isRunning());
		assertNull(progress());
	}

	@Test
	public void longPressDeletesDownloadedIssueAfterYes() throws Exception {
		serve();
		downloaded("1");
		launch();
		// The second issue was never downloaded, so a long press on it shows no delete dialog.
		longPress(1);
		assertNull(dialog());
		longPress(0);
		yes();
		assertFalse(file("1").exists());
		assertEquals(str(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, badge(0));
	}

	@Test
	public void laterIssuesNeedContactPreference() throws Exception {
		start();
		hold();
		// Position 1 needs the contact preference. Without it, the evidence message shows and
		// nothing downloads. Once the preference is committed, the same tap starts a download.
		tap(list(), 1);
		assertEquals(str(R.string.evidence_msg), shadowOf(dialog()).getMessage().toString());
		assertFalse(act.pdfTask.isRunning());
		PreferenceManager.getDefaultSharedPreferences(act.getApplication()).edit()
				.putBoolean(KioskApp.CONTACT_PREF, true).commit();
		tap(list(), 1);
		assertTrue(act.pdfTask.isRunning());
		assertTrue(progress().getDialog().isShowing());
	}

	@Test
	public void failedDownloadToastsAndFreesTheTask() throws Exception {
		start();
		// With the server stopped the download fails. The test then checks that pdfTask is free
		// again: a later held tap must start a new download.
		server.stop();
		tap(list(), 0);
		until(() -> !act.pdfTask.isRunning());
		assertEquals(str(R.string.error_download), ShadowToast.getTextOfLatestToast());
		assertNull(progress());
		assertFalse(file("1").exists());
		assertNull(shadowOf(act).getNextStartedActivity());
		hold();
		tap(list(), 0);
		assertTrue(progress().getDialog().isShowing());
		assertTrue(act.pdfTask.isRunning());
	}

	@Test
	@Config(qualifiers = "large-land")
	public void stripRowsAllNeedContactPreferenceAndShowRowProgress() throws Exception {
		start();
		AdapterView<?> strip = (AdapterView<?>) act.findViewById(R.id.horizontalListView);
		// Position 0 of the strip is the second issue, because the first issue sits in the
		// current-issue container. It also needs the contact preference.
		tap(strip, 0);
		assertEquals(str(R.string.evidence_msg), shadowOf(dialog()).getMessage().toString());
		PreferenceManager.getDefaultSharedPreferences(act.getApplication()).edit()
				.putBoolean(KioskApp.CONTACT_PREF, true).commit();
		hold();
		ProgressBar bar = (ProgressBar) row(strip, 0).findViewById(R.id.runningBar);
		tap(strip, 0);
		release();
		assertTrue(bar.getProgress() > 0);
		assertReader("2026-02", "2");
		assertEquals(View.VISIBLE, row(strip, 0).findViewById(R.id.download_state).getVisibility());
	}

	@Test
	public void freeIssueShowsGratisBadgeUntilDownloaded() throws Exception {
		start();
		assertEquals(View.VISIBLE, row(list(), 2).findViewById(R.id.free_state).getVisibility());
		assertEquals(View.GONE, row(list(), 0).findViewById(R.id.free_state).getVisibility());
		downloaded("3");
		// Waiting on a change of the feed object's identity detects that the reload has finished.
		Object old = act.feed;
		shadowOf(act).clickMenuItem(R.id.action_reload);
		until(() -> act.feed != old);
		assertEquals(View.GONE, row(list(), 2).findViewById(R.id.free_state).getVisibility());
		assertEquals(View.VISIBLE, row(list(), 2).findViewById(R.id.download_state).getVisibility());
	}

	@Test
	public void decliningTheStopQuestionKeepsTheDownload() throws Exception {
		start();
		hold();
		tap(list(), 0);
		tap(list(), 0);
		// The negative button declines the stop, so after release the download completes and the
		// reader opens.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		release();
		assertTrue(file("1").exists());
		assertReader("2026-01", "1");
	}

	@Test
	@Config(qualifiers = "large-land")
	public void downloadedCurrentIssueOpensAndDeletesOnLargeScreen() throws Exception {
		serve();
		downloaded("1");
		launch();
		View current = act.findViewById(R.id.currentIssueContainer);
		assertEquals(View.VISIBLE, act.findViewById(R.id.currentIssueDownloadState).getVisibility());
		current.performClick();
		assertReader("2026-01", "1");
		assertFalse(act.pdfTask.isRunning());
		// A long click on the current-issue container asks to delete. After yes, its badge becomes
		// GONE, where list rows use INVISIBLE.
		current.performLongClick();
		idle();
		yes();
		assertFalse(file("1").exists());
		assertEquals(str(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, act.findViewById(R.id.currentIssueDownloadState).getVisibility());
	}
}
