/*
 * Main kiosk screen: on a fresh start it downloads the feed, then shows either the current issues
 * or the downloaded papers in the content area, chosen by two action-bar tabs. When the feed
 * arrives, each issue's title, cover URL and product id are stored in the default preferences
 * under the issue's sha1 key, and the current view mode is shown again. PDF downloads go through
 * pdfTask with this activity as listener; the callbacks are passed on to the content fragment,
 * shown in the window progress bar on non-large screens, and a finished download opens the reader.
 */
package com.selvivex.taepaper;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.selvivex.taepaper.fragment.CurrentListSinglePaneFragment_;
import com.selvivex.taepaper.fragment.KioskContentFragment;
import com.selvivex.taepaper.fragment.KioskContentFragment_;
import com.selvivex.taepaper.fragment.LoadedPapersFragment;
import com.selvivex.taepaper.fragment.LoadedPapersFragment_;
import com.selvivex.taepaper.fragment.ProgressDialogFragment;
import com.selvivex.taepaper.io.FeedDownloadTask;
import com.selvivex.taepaper.io.PDFDownloadTask;
import com.selvivex.taepaper.model.Epaper;
import com.selvivex.taepaper.model.Feed;
import com.selvivex.taepaper.reader.ReaderActivity_;
import com.selvivex.taepaper.util.EpaperHelper;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;

@EActivity
public abstract class KioskActivity
		extends BasicKioskActivity
		implements
		FeedDownloadTask.FeedDownloadListener,
		PDFDownloadTask.PDFDownloadListener,
		ActionBar.TabListener,
		KioskListener {

	/**
	 * Bundle key for the selected tab index, written in onSaveInstanceState and applied again in
	 * onRestoreInstanceState.
	 */
	private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";

	/**
	 * Current-issues fragment, set when onCurrentListSelected builds one or when the fragment
	 * manager attaches one; the download callbacks pass events on to it.
	 */
	protected KioskContentFragment gfrag;

	/**
	 * Downloaded-papers fragment; built only while null and then reused on every switch to the
	 * second tab.
	 */
	protected LoadedPapersFragment lfrag;

	/**
	 * Mode last asked for through switchTo; onFeedCompleted shows it again once the feed is in.
	 */
	@InstanceState
	protected VIEWMODE viewmode;

	/**
	 * Last mode other than LOADED_GRID, so returning to the first tab restores list or 3D view
	 * rather than a default.
	 */
	@InstanceState
	protected VIEWMODE lastcurrentviewmode;

	@InstanceState
	protected int groupUid;

	public int getGroupUid() {
		return groupUid;
	}

	public void setGroupUid(int groupUid) {
		this.groupUid = groupUid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Non-large screens get the window progress bar that setABProgress drives; large screens
		// get the indeterminate spinner.
		if (!KioskApp.isLarge()) {
			requestWindowFeature(Window.FEATURE_PROGRESS);
		} else {
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		}
		// Intent extras take precedence; without them the ids come from integer resources.
		if (appId == null)
			appId = getResources().getInteger(R.integer.appId);
		if (feedId == null)
			feedId = getResources().getInteger(R.integer.feedId);

		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Create tab for view mode
		final ActionBar.Tab tab1 = actionBar.newTab().setText(R.string.tab_aktuell).setTabListener(this);
		final ActionBar.Tab tab2 = actionBar.newTab().setText(R.string.tab_downloaded).setTabListener(this);

		// Only a fresh start picks the initial mode and fetches the feed. Adding the first tab
		// selects it, which runs onTabSelected and builds the list fragment before the feed has
		// arrived. After recreation the tabs are added unselected so onRestoreInstanceState can
		// select the saved one.
		if (savedInstanceState == null) {
			// The 3D carousel is used only on non-large screens with the resource flag set.
			if (!KioskApp.isLarge()
					&& getResources().getBoolean(R.bool.kiosk_3d_enabled))
				viewmode = VIEWMODE.CURRENT_3D;
			else
				viewmode = VIEWMODE.CURRENT_LIST;
			// Seeds the mode that the first tab returns to.
			lastcurrentviewmode = viewmode;
			setProgressBarIndeterminateVisibility(true);
			feedTask.downloadFeed(appId, feedId);
			actionBar.addTab(tab1);
			actionBar.addTab(tab2);
		} else {
			setProgressBarIndeterminateVisibility(false);
			actionBar.addTab(tab1, 0, false);
			actionBar.addTab(tab2, 1, false);
		}

	}

	@Override
	public void onAttachFragment(Fragment f) {
		super.onAttachFragment(f);
		// Picks up fragments the manager re-creates after recreation, so callbacks and the reuse
		// of lfrag do not see null.
		if (f instanceof KioskContentFragment)
			gfrag = (KioskContentFragment) f;
		else if (f instanceof LoadedPapersFragment)
			lfrag = (LoadedPapersFragment) f;
	}

	@AfterViews
	public void initUI() {
		// Hides the spinner once the views exist if a feed is already held.
		if(feed!=null)
			setProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Guards against a bundle that lacks the key.
		if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
			getActionBar().setSelectedNavigationItem(savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, getActionBar().getSelectedNavigationIndex());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// The carousel and grid items switch the current-issues mode; any other item goes to the
		// superclass.
		if (item.getItemId() == R.id.action_carousel) {
			switchTo(VIEWMODE.CURRENT_3D);
		} else if (item.getItemId() == R.id.action_grid) {
			switchTo(VIEWMODE.CURRENT_LIST);
		} else
			handled = super.onOptionsItemSelected(item);
		return handled;
	}

	/**
	 * LOADED_GRID shows the downloaded papers and leaves lastcurrentviewmode alone; any other mode
	 * rebuilds the current-issues fragment and becomes the mode that the first tab restores.
	 */
	public void switchTo(VIEWMODE viewmode) {
		this.viewmode = viewmode;
		if (viewmode == VIEWMODE.LOADED_GRID)
			onLoadedSelected();
		else {
			onCurrentListSelected();
			lastcurrentviewmode = viewmode;
		}
	}

	public void onCurrentListSelected() {
		// A new fragment is built on every call with the current feed (null before the feed
		// arrives), so a call after onFeedCompleted shows the fresh feed.
		if (KioskApp.isLarge())
			gfrag = KioskContentFragment_.builder().feed(feed).feedId(feedId).appId(appId).build();
		else
			gfrag = CurrentListSinglePaneFragment_.builder().feed(feed).feedId(feedId).appId(appId).build();
		if (!gfrag.isAdded()) {
			// Allowing state loss lets a feed that arrives after the state was saved still show;
			// any other failure is only logged.
			try {
				getSupportFragmentManager().beginTransaction().replace(android.R.id.content, gfrag, "gfrag").commitAllowingStateLoss();
			} catch (Exception e) {
				Log.d("TAePaper", "onCurrentListSelected " + e.getMessage());
			}
		}
	}

	public void onLoadedSelected() {
		// Unlike gfrag, this fragment is created once and reused.
		if (lfrag == null)
			lfrag = LoadedPapersFragment_.builder().appId(appId).build();
		if (!lfrag.isAdded()) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, lfrag, "lfrag").commit();
		}
	}

	// ----------------------------------------------------
	// Feed Download
	// ----------------------------------------------------

	@Override
	public void onFeedCompleted(Feed feed) {
		setProgressBarIndeterminateVisibility(false);
		this.feed = feed;
		SharedPreferences.Editor editor =
				PreferenceManager.getDefaultSharedPreferences(this).edit();
		// Three entries per issue under its sha1 key: the title as is, the cover URL with "_img"
		// and the product id with "_sku"; onDownloadCompleted reads a title back from these
		// preferences.
		for (Epaper epaper : feed.epapers) {
			editor.putString(epaper.getSha1(appId), epaper.title);
			editor.putString(epaper.getSha1(appId) + "_img", epaper.getCoverUrl(appId));
			editor.putString(epaper.getSha1(appId) + "_sku", epaper.product_id);
		}
		// commit writes synchronously, so the entries exist before the view is rebuilt.
		editor.commit();
		// Rebuilds the current mode so a list built before the feed arrived is replaced by one
		// holding it.
		switchTo(viewmode);
	}

	@Override
	public void onFeedFailed() {
		// The previous feed, if any, stays in place; reload can try again.
		setProgressBarIndeterminateVisibility(false);
		Toast.makeText(this, R.string.error_feed, Toast.LENGTH_LONG).show();
	}

	// ----------------------------------------------------
	// Download PDF
	// ----------------------------------------------------

	@UiThread
	@Override
	public void onDownloadCompleted(Epaper epaper) {
		// Hides the bar, informs the fragment, dismisses the dialog, then opens the reader; the
		// title is "" when nothing was stored for the issue.
		setABProgress(100);
		if (gfrag != null && gfrag instanceof PDFDownloadTask.PDFDownloadListener)
			gfrag.onDownloadCompleted(epaper);
		hideProgress();
		String title =
				PreferenceManager.getDefaultSharedPreferences(this).getString(
						EpaperHelper.getSha1(appId, epaper.uid), "");
		openPDF(title, epaper.product_id, EpaperHelper.getEPaperPath(appId,
				epaper.uid));
	}

	@UiThread
	@Override
	public void onDownloadFailed() {
		if (gfrag != null && gfrag instanceof PDFDownloadTask.PDFDownloadListener)
			gfrag.onDownloadFailed();
		Toast.makeText(this, R.string.error_download, Toast.LENGTH_LONG).show();
		// -1 hides the progress bar the same way an error does.
		setABProgress(-1);
		hideProgress();
	}

	@UiThread
	@Override
	public void onDownloadCanceled() {
		if (gfrag != null && gfrag instanceof PDFDownloadTask.PDFDownloadListener)
			gfrag.onDownloadCanceled();
		Toast.makeText(this, R.string.canceled_download, Toast.LENGTH_SHORT).show();
		setABProgress(-1);
		hideProgress();
	}

	/**
	 * Zeigt den Fortschritt in der ActionBar an (nur auf kleinen Bildschirmen)
	 *
	 * @param percent
	 *            0: Anfang, 100: fertig, -1: Fehler, sonst: läuft
	 */
	public void setABProgress(int percent) {
		// Window progress runs from 0 to 10000, so percent is scaled by 100: 42 becomes 4200. 0
		// shows the bar and resets it, 100 and -1 hide it, and large screens ignore all of it.
		if (!KioskApp.isLarge()) {
			if (percent == 0) {
				setProgressBarVisibility(true);
				setProgress(percent * 100);
			} else if (percent == 100 || percent == -1) {
				setProgressBarVisibility(false);
			} else {
				setProgress(percent * 100);
			}
		}
	}

	@UiThread
	@Override
	public void onDownloadProgress(String uid, int percent) {
		if (gfrag != null && gfrag instanceof PDFDownloadTask.PDFDownloadListener)
			gfrag.onDownloadProgress(uid, percent);
		// The fragment is told first, then the window bar is moved.
		setABProgress(percent);
	}

	@Override
	public boolean downloadOrStopPDF(Epaper epaper) {
		boolean start = true;
		// Only one download runs at a time; while one runs the user is asked whether to stop it,
		// and false tells the caller that no new download started.
		if (pdfTask.isRunning()) {
			start = false;
			showStopDlg();
		} else {
			startDownloadOfPDF(epaper);
		}
		return start;
	}

	public void startDownloadOfPDF(String sku) {
		// Does nothing until a feed has been loaded.
		if (feed != null) {
			startDownloadOfPDF(feed.findEpaperBySKU(sku));
		}
	}

	public void startDownloadOfPDF(final Epaper epaper) {
		String pdfUrl = EpaperHelper.getPDFUrl(appId, epaper.uid);
		File destFile = EpaperHelper.getFileForUrl(pdfUrl);

		// The dialog is tagged DLG_PROG so hideProgress can find it; on large screens none is
		// shown and hideProgress finds nothing.
		if (!KioskApp.isLarge()) {
			ProgressDialogFragment progress = ProgressDialogFragment.newInstance(this, R.string.dialog_issue_download);
			progress.show(getSupportFragmentManager(), "DLG_PROG");
		}

		// This activity receives the progress, completion, failure and cancel callbacks.
		pdfTask.downloadPDF(epaper, pdfUrl, destFile, this);
	}

	private void hideProgress() {
		ProgressDialogFragment progress =
				(ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("DLG_PROG");
		if (progress != null)
			progress.dismiss();
	}

	public void showStopDlg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Position 1 is the downloaded-papers tab; the other tab restores the last current-issues
		// mode, and the options menu is invalidated to suit the new tab.
		if (tab.getPosition() == 1)
			switchTo(VIEWMODE.LOADED_GRID);
		else
			switchTo(lastcurrentviewmode);
		invalidateOptionsMenu();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}

	public void onClickDel(final View view) {
		YesNoDialogFragment.newInstance(null, getString(R.string.dialog_delete_msg),
				getString(R.string.dialog_delete_delete), getString(R.string.dialog_delete_cancle),
				new YesNoDialogFragment.YesNoDialogListener() {
					public void OnYesClicked(DialogInterface dialog) {
						// The clicked view's tag holds the PDF path; the list is refreshed after
						// the file is deleted.
						String filename = (String) view.getTag();
						File pdf = new File(filename);
						pdf.delete();
						if (lfrag != null)
							lfrag.updateAdapter();
					}

					public void OnNoClicked(DialogInterface dialog) {
						dialog.dismiss();
					}
				}).show(getSupportFragmentManager(),
				"DLG_DEL");
	}

	@Override
	public void openPDF(String title, String sku, String filename) {
		// The sku is not passed to the reader.
		ReaderActivity_.intent(this).title(title).pathToPDF(filename).start();
	}

	public void reload() {
		// Shows the spinner and fetches the feed again; onFeedCompleted or onFeedFailed hides it.
		setProgressBarIndeterminateVisibility(true);
		feedTask.downloadFeed(appId, feedId);
	}
}
