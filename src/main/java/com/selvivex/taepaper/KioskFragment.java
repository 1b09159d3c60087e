/*
 * Fragment form of the kiosk: when its view is created it resolves app and feed ids from arguments
 * or resources, starts the feed download with itself as listener, and puts a KioskContentFragment
 * into its content frame as a child. It acts as that child's KioskListener, starting or stopping
 * PDF downloads through pdfTask, passing download callbacks on to the child, showing the progress
 * dialog through its child fragment manager on non-large screens, and opening the reader when a
 * download completes. Received feeds are stored in the default preferences under each issue's sha1
 * key.
 */
package com.selvivex.taepaper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.selvivex.taepaper.fragment.KioskContentFragment;
import com.selvivex.taepaper.fragment.KioskContentFragment_;
import com.selvivex.taepaper.fragment.ProgressDialogFragment;
import com.selvivex.taepaper.io.FeedDownloadTask;
import com.selvivex.taepaper.io.PDFDownloadTask;
import com.selvivex.taepaper.model.Epaper;
import com.selvivex.taepaper.model.Feed;
import com.selvivex.taepaper.reader.ReaderActivity_;
import com.selvivex.taepaper.util.EpaperHelper;

import java.io.File;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;

@EFragment
public class KioskFragment
		extends Fragment
		implements
		PDFDownloadTask.PDFDownloadListener,
		KioskListener,
		FeedDownloadTask.FeedDownloadListener {

	/**
	 * Argument keys for the feed and app ids; an absent key or a value of -1 falls back to
	 * resources.
	 */
	public static String FEED_KEY = "feed_key";
	public static String APPID_KEY = "appid_key";

	/**
	 * Task, der den Download startet und bei Bedarf stoppt
	 */
	@Bean
	protected PDFDownloadTask pdfTask;

	@Bean
	public FeedDownloadTask feedTask;

	@InstanceState
	protected Feed feed;

	/**
	 * Null until init resolves them, which happens on every onCreateView.
	 */
	protected Integer appId;
	protected Integer feedId;

	/**
	 * Child fragment that receives the forwarded download callbacks.
	 */
	protected KioskContentFragment frag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_epaper, container, false);
		// init must run before the child is built so the child gets the resolved ids.
		init();
		frag = KioskContentFragment_.builder().feedId(feedId).appId(appId).build();
		// The child's download and open requests come back to downloadOrStopPDF and openPDF here.
		frag.setKioskListener(this);
		getChildFragmentManager().beginTransaction().replace(R.id.content_frame, frag, "kiosk_content_frag").commit();
		return v;
	}

	/**
	 * Returns the generated subclass, which is where the annotated beans and saved state are wired
	 * in.
	 */
	public static KioskFragment newInstance() {
		return new KioskFragment_();
	}

	protected void init() {
		// getInt(key, -1) returns -1 when the key is absent, so a missing key and an explicit -1
		// both fall back; for example, arguments without APPID_KEY leave an already set appId,
		// otherwise R.integer.appId is used.
		if (getArguments() != null && getArguments().getInt(APPID_KEY, -1) != -1)
			appId = getArguments().getInt(APPID_KEY);
		else if (appId == null)
			appId = getResources().getInteger(R.integer.appId);
		if (getArguments() != null && getArguments().getInt(FEED_KEY, -1) != -1)
			feedId = getArguments().getInt(FEED_KEY);
		else if (feedId == null)
			feedId = getResources().getInteger(R.integer.feedId);

		// Runs each time the view is created; the result arrives in onFeedCompleted or
		// onFeedFailed on this fragment.
		feedTask.downloadFeed(this, appId, feedId);
	}

	/**
	 * Startet den Download der PDF-Datei
	 *
	 * @param sku
	 */

	public void startDownloadOfPDF(String sku) {
		if (feed != null) {
			startDownloadOfPDF(feed.findEpaperBySKU(sku));
		}
	}

	/**
	 * Startet den Download der PDF-Datei
	 *
	 * @param epaper
	 */

	public void startDownloadOfPDF(final Epaper epaper) {
		String pdfUrl = EpaperHelper.getPDFUrl(appId, epaper.uid);
		File destFile = EpaperHelper.getFileForUrl(pdfUrl);

		if (!KioskApp.isLarge()) {
			// The dialog lives in the child fragment manager under DLG_PROG, where hideProgress
			// looks for it.
			ProgressDialogFragment progress = ProgressDialogFragment.newInstance(KioskApp.getContext(),
					R.string.dialog_issue_download);
			progress.show(getChildFragmentManager(), "DLG_PROG");
		}

		pdfTask.downloadPDF(epaper, pdfUrl, destFile, this);
	}

	private void hideProgress() {
		ProgressDialogFragment progress =
				(ProgressDialogFragment) getChildFragmentManager().findFragmentByTag("DLG_PROG");
		if (progress != null)
			progress.dismiss();
	}

	public void showStopDlg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.cancle_download_title)
				.setPositiveButton(R.string.cancle_download_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Yes only raises the task's interrupt flag; No leaves the
								// download running.
								pdfTask.setInterrupt(true);
							}
						}).setNegativeButton(R.string.cancle_download_no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {}
						});
		builder.show();
	}

	@Override
	public void openPDF(String title, String sku, String filename) {
		ReaderActivity_.intent(this).title(title).pathToPDF(filename).start();
	}

	@Override
	public boolean downloadOrStopPDF(Epaper epaper) {
		boolean start = true;
		// Only one download runs at a time; false tells the caller that the stop dialog was shown
		// instead of starting a download.
		if (pdfTask.isRunning()) {
			start = false;
			showStopDlg();
		} else {
			startDownloadOfPDF(epaper);
		}
		return start;
	}

	// ----------------------------------------------------
	// Download PDF
	// ----------------------------------------------------

	@UiThread
	@Override
	public void onDownloadCanceled() {
		// The child is told first, then the toast is shown and the dialog dismissed; this fragment
		// has no window progress bar to reset.
		if (frag != null && frag instanceof PDFDownloadTask.PDFDownloadListener)
			frag.onDownloadCanceled();
		Toast.makeText(KioskApp.getContext(), R.string.canceled_download, Toast.LENGTH_SHORT).show();
		hideProgress();
	}

	@UiThread
	@Override
	public void onDownloadCompleted(Epaper epaper) {
		if (frag != null && frag instanceof PDFDownloadTask.PDFDownloadListener)
			frag.onDownloadCompleted(epaper);
		hideProgress();
		// The title comes from the preferences written in onFeedCompleted, "" when none is stored.
		String title =
				PreferenceManager.getDefaultSharedPreferences(KioskApp.getContext()).getString(
						EpaperHelper.getSha1(
								appId, epaper.uid),
						"");
		openPDF(title, epaper.product_id, EpaperHelper.getEPaperPath(appId
				, epaper.uid));
	}

	@UiThread
	@Override
	public void onDownloadFailed() {
		if (frag != null && frag instanceof PDFDownloadTask.PDFDownloadListener)
			frag.onDownloadFailed();
		Toast.makeText(KioskApp.getContext(), R.string.error_download, Toast.LENGTH_LONG).show();
		hideProgress();
	}

	@Override
	public void onDownloadProgress(String uid, int percent) {
		// Progress is only passed on to the child; the dialog is not updated.
		if (frag != null)
			frag.onDownloadProgress(uid, percent);
	}

	// ----------------------------------------------------
	// Feed Download
	// ----------------------------------------------------

	@Override
	public void onFeedCompleted(Feed feed) {
		// The feed is kept only for startDownloadOfPDF(String); the child fragment is not rebuilt
		// with it.
		this.feed = feed;
		SharedPreferences.Editor editor =
				PreferenceManager.getDefaultSharedPreferences(KioskApp
						.getContext()).edit();
		// Three entries per issue under its sha1 key: the title as is, the cover URL with "_img"
		// and the product id with "_sku".
		for (Epaper epaper : feed.epapers) {
			editor.putString(epaper.getSha1(appId), epaper.title);
			editor.putString(epaper.getSha1(appId) + "_img", epaper.getCoverUrl(appId));
			editor.putString(epaper.getSha1(appId) + "_sku", epaper.product_id);
		}
		editor.commit();
	}

	@Override
	public void onFeedFailed() {
		// The previous feed, if any, stays in place.
		Toast.makeText(KioskApp.getContext(), R.string.error_feed, Toast.LENGTH_LONG).show();
	}
}
