/*
 * Shows the kiosk's e-paper issues in either a vertical ListView or a HorizontalListView,
 * whichever one the inflated layout contains, and can show the first filtered issue apart as the
 * current issue. After the views are bound, the feed is downloaded or, if already held, turned
 * into a SimpleAdapter by updateAdapter. Tapping an issue opens its PDF when the file exists, or
 * asks kioskListener to start or stop its download. Long-pressing a downloaded issue offers to
 * delete it. Download callbacks then move a single shared runningBar reference, found through the
 * uid stored as its tag, to show progress and hide it when the download ends.
 */
package com.selvivex.taepaper.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvivex.taepaper.HorizontalListView;
import com.selvivex.taepaper.KioskActivity;
import com.selvivex.taepaper.KioskApp;
import com.selvivex.taepaper.R;
import com.selvivex.taepaper.YesNoDialogFragment;
import com.selvivex.taepaper.io.FeedDownloadTask;
import com.selvivex.taepaper.io.FeedDownloadTask_;
import com.selvivex.taepaper.io.PDFDownloadTask;
import com.selvivex.taepaper.model.Epaper;
import com.selvivex.taepaper.model.Feed;
import com.selvivex.taepaper.util.EpaperHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment (resName = "fragment_kiosk_content")
@OptionsMenu(resName = "kiosk_fragment_current")
public class KioskContentFragment extends TAePaperFragment implements PDFDownloadTask.PDFDownloadListener {
	@ViewById
	ImageView currentIssueFreeState;
	@ViewById
	ImageView currentIssueCover;
	@ViewById
	TextView currentIssueTitle;
	@ViewById
	ImageView currentIssueDownloadState;
	// The layout is expected to hold only one of horizontalListView and grid_list; grid_list being
	// null is what selects horizontal mode everywhere in this class.
	@ViewById
	HorizontalListView horizontalListView;
	@ViewById
	ListView grid_list;

	// Optional current-issue header; its runningBar child becomes currentProgress.
	@ViewById
	View currentIssueContainer_ref;
	@ViewById
	View logoButton;
	@ViewById
	View infoButton;
	@ViewById
	View kioskButton;
	// Progress bar in the current-issue header, tagged with the current epaper's uid so progress
	// for that issue can be routed here.
	ProgressBar currentProgress;

	// The one bar now receiving download progress; it is replaced when progress arrives for a uid
	// it is not tagged with, and set to null when a download ends.
	ProgressBar runningBar;
	// When true, the first filtered epaper fills the current-issue header instead of becoming a
	// row, and rows use the list item layouts instead of current_item.
	protected boolean DUALPANE = true;

	private boolean isListView = true;

	Epaper currentEpaper;

	// Maps each listed uid to its 1-based row index, because the size is read after the add;
	// updateAdapter adds to it on every call without clearing it.
	HashMap<String, Integer> uidToPosition;
	FeedDownloadTask feedTask;

	@AfterViews
	public void initUI() {
		OverlayHelper.setViewVisibility(R.bool.kiosk_show_kiosk, kioskButton);
		OverlayHelper.setViewVisibility(R.bool.kiosk_show_info, infoButton);
		OverlayHelper.setViewVisibility(R.bool.kiosk_show_logo, logoButton);

		uidToPosition = new HashMap<String, Integer>();
		if (grid_list == null) {
			setupHorizontalListView();
		} else {
			setupListView();
		}

		if (currentIssueContainer_ref != null) {
			currentProgress = (ProgressBar) currentIssueContainer_ref.findViewById(R.id.runningBar);
		}

		// A feed already held, for example when the view is recreated, is re-bound without a new
		// download.
		if (feed == null) {
			loadData();
		} else {
			updateAdapter();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		boolean svShow = getResources().getBoolean(R.bool.kiosk_show_viewswitcher);
		// The carousel item needs both the view switcher flag and the 3D flag, while the grid item
		// needs only the view switcher flag.
		setViewItem(menu.findItem(R.id.action_carousel), svShow && getResources().getBoolean(R.bool.kiosk_3d_enabled));
		setViewItem(menu.findItem(R.id.action_grid), svShow);

		MenuItem miReload = menu.findItem(R.id.action_reload);
		setViewItem(miReload, getResources().getBoolean(R.bool.kiosk_show_reload));

	}

	@OptionsItem
	public void action_reload() {
		Activity act = getActivity();
		// A KioskActivity host does the reload itself; any other host gets the fragment's own
		// reset followed by a fresh feed download.
		if (act != null && act instanceof KioskActivity) {
			// navigation needs to perform reload
			((KioskActivity) act).reload();
		} else {
			// default implementation parent.menu_reload() and load data
			menu_reload();
			loadData();
		}
	}

	public void setViewItem(MenuItem item, boolean set) {
		if (item != null) {
			item.setVisible(set);
		}
	}

	/*
	 * base GUI functions
	 */
	private void setupListView() {
		isListView = true;
		if (getResources().getBoolean(R.bool.actionbarOverlay)) {
			// The count check stops a second spacer header being added when setupListView runs
			// again on a recreated view; the 9999 id lets the click handler skip it.
			if (grid_list.getHeaderViewsCount() < 1) {
				View header = getActivity().getLayoutInflater().inflate(R.layout.list_space_first, grid_list,
						false);
				header.setId(9999);
				grid_list.addHeaderView(header);
			}
		}
		grid_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			// TODO nice holo animations
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Goes on only on non-large devices, and only for position 0 or when the contact
				// preference is set; any other tap, including every tap on a large device, shows
				// the evidence dialog.
				if ((position == 0
						|| ((GetContactPref) KioskContentFragment.this.getActivity().getApplication())
								.isContactPrefSet()) && !KioskApp.isLarge()) {
					
					@SuppressWarnings("unchecked")
					HashMap<String, Object> itemData = (HashMap<String, Object>) parent.getAdapter().getItem(position);
					if (view.getId() == 9999) {
						// skip space item
						return;
					}
	
					String uid = (String) itemData.get("id");
					String title = (String) itemData.get("title");
					String sku = (String) itemData.get("sku");
	
					// A downloaded file opens at once. Otherwise only a download that
					// downloadOrStopPDF reports as started makes this row's bar the runningBar, so
					// later progress reaches it.
					if (EpaperHelper.isEPaperDownloaded(appId, uid)) {
	
						((KioskContentCallbacks) KioskContentFragment.this.getActivity()).trackOpenPDF(title);
						kioskListener.openPDF(title, sku, EpaperHelper.getEPaperPath(appId, uid));
	
					} else {
						boolean started = kioskListener.downloadOrStopPDF(feed.findEpaperByUid(uid));
						if (started) {
							((KioskContentCallbacks) KioskContentFragment.this.getActivity())
									.trackStartPDFDownload(title);
							KioskContentFragment.this.runningBar = (ProgressBar) view.findViewById(R.id.runningBar);
						}
					}
				} else {
					((KioskContentCallbacks) KioskContentFragment.this.getActivity()).showEvidenceDialog();
				}
			}
		});

		grid_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The handler returns true in every case, so a long press never also fires the
				// item click; the dialog appears only for a uid whose file exists.
				HashMap<String, Object> itemData = (HashMap<String, Object>) parent.getAdapter().getItem(position);
				if (itemData != null) {
					String uid = (String) itemData.get("id");
					File dFile = null;
					if (uid != null) {
						dFile = EpaperHelper.getFileForUid(appId, uid);
					}
					if (dFile != null && dFile.exists()) {
						showDelDialog(dFile);
					}
				}
				return true;
			}
		});
	}

	private void setupHorizontalListView() {
		isListView = false;

		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// TODO nice holo animations
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Same flow as the vertical list, but gated only by the contact preference, with
				// no large-screen or position-0 exception, and the spacer id checked is 99999.
				if (((GetContactPref) KioskContentFragment.this.getActivity().getApplication())
						.isContactPrefSet()) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> itemData = (HashMap<String, Object>) parent.getAdapter().getItem(position);
					if (view.getId() == 99999) {
						// skip space item
						return;
					}

					String uid = (String) itemData.get("id");
					String title = (String) itemData.get("title");
					String sku = (String) itemData.get("sku");
					if (EpaperHelper.isEPaperDownloaded(appId, uid)) {

						((KioskContentCallbacks) KioskContentFragment.this.getActivity())
								.trackOpenPDF(title);
						kioskListener.openPDF(title, sku, EpaperHelper.getEPaperPath(appId, uid));

					} else {

						boolean started = kioskListener.downloadOrStopPDF(feed.findEpaperByUid(uid));
						if (started) {
							((KioskContentCallbacks) KioskContentFragment.this.getActivity())
									.trackStartPDFDownload(title);
							KioskContentFragment.this.runningBar = (ProgressBar) view.findViewById(R.id.runningBar);
						}
					}
				} else {
					((KioskContentCallbacks) KioskContentFragment.this.getActivity()).showEvidenceDialog();
				}
			}
		});

		horizontalListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> itemData = (HashMap<String, Object>) parent.getAdapter().getItem(position);
				if (itemData != null) {
					String uid = (String) itemData.get("id");
					File dFile = null;
					if (uid != null) {
						dFile = EpaperHelper.getFileForUid(appId, uid);
					}
					if (dFile != null && dFile.exists()) {
						showDelDialog(dFile);
					}
				}
				return true;
			}
		});

	}

	private void showDelDialog(final File file) {
		YesNoDialogFragment.newInstance(
				null,
				getString(R.string.dialog_delete_msg),
				getString(R.string.dialog_delete_delete),
				getString(R.string.dialog_delete_cancle),
				new YesNoDialogFragment.YesNoDialogListener() {

					@Override
					public void OnYesClicked(DialogInterface dialog) {
						// The adapter is rebuilt after the delete so the row's download and gratis
						// badges match the missing file.
						file.delete();
						Toast.makeText(getActivity(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
						updateAdapter();
					}

					@Override
					public void OnNoClicked(DialogInterface dialog) {
						dialog.dismiss();

					}
				}).show(getChildFragmentManager(), "DLG_DEL");
	}

	public void updateAdapter() {
		updateAdapter(DUALPANE);
	}

	/**
	 * Update of Adapter on UI
	 * 
	 * @param twopane
	 *            if ListView is twopane Fragment
	 */
	@UiThread
	public void updateAdapter(boolean twopane) {
		// Rows are built from feed.epapers in order, optionally filtered by the host's customer
		// group. Each row is a map keyed by pic, title, free, id, sku and downloaded.
		List<HashMap<String, Object>> aList = new ArrayList<HashMap<String, Object>>();
		int i = 0;

		// filter epapers by group
		HashSet<Integer> epaperUids = null;
		// With no activity, epaperUids stays null, and a null set from getGroupDocuments also
		// turns filtering off.
		KioskActivity kioskActivity;
		if (getActivity() != null) {
			kioskActivity = (KioskActivity) getActivity();
			int groupUid = kioskActivity.getGroupUid();
			epaperUids = feed.getGroupDocuments(groupUid);
		}

		boolean filterByCustomerGroup = (epaperUids != null);

		try {
			if (feed != null) {
				for (Epaper epaper : feed.epapers) {

					// With a group set, only epapers whose uid parses as an int and appears in it
					// are shown; with no activity or no group set, every epaper is. A non-numeric
					// uid under a group set throws into the outer catch, which stops the loop but
					// keeps the items already added.
					if (!filterByCustomerGroup || epaperUids.contains(Integer.parseInt(epaper.getUid()))) {
						boolean gratis = false;
						// The gratis badge needs a free epaper and the badge flag, and it shows
						// only while the file is not yet downloaded.
						if (epaper.isFree() && KioskApp.getAppResources().getBoolean(R.bool.kiosk_show_gratis_badge)) {
							// only if file not downloaded
							gratis = !EpaperHelper.getFileForUid(appId, epaper.uid).exists();
						}
						// i counts only epapers that pass the filter. With twopane true and
						// epapers A, B, C, A fills the header and becomes currentEpaper, and B and
						// C become rows mapped to 1 and 2. With twopane false, all three are rows.
						if (i == 0 && twopane) {
							currentEpaper = epaper;
							// i = 0 -> this is the current one
							currentIssueTitle.setText(epaper.title);
							setVisibility(currentIssueFreeState, gratis);
							setVisibility(currentIssueDownloadState, EpaperHelper.getFileForUid(appId, epaper.uid).exists());
							ImageLoader.getInstance().displayImage(epaper.getCoverUrl(appId), currentIssueCover);
							currentIssueCover.setBackgroundResource(R.drawable.dropshadow);
							if (currentProgress != null) {
								// The uid tag lets onDownloadProgress pick this header bar for the
								// current issue.
								currentProgress.setTag(epaper.uid);
							}
						} else {
							HashMap<String, Object> item = new HashMap<String, Object>();
	
							item.put("pic", epaper.getCoverUrl(appId));
							item.put("title", epaper.title);
							item.put("free", gratis);
							item.put("id", epaper.uid);
							item.put("sku", epaper.product_id);
							// If the file check throws, the row keeps no downloaded entry and is
							// still added.
							try {
								File file = EpaperHelper.getFileForUid(appId, epaper.uid);
								if (file.exists()) {
									item.put("downloaded", true);
								} else {
									item.put("downloaded", false);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							aList.add(item);
							uidToPosition.put(epaper.uid, aList.size());
						}
						i++;
					}

				}
			}
		} catch (Exception e) {
			// An exception part way through keeps the rows already built, and the adapter below is
			// still created from them.
			Log.d("TAePaper", "updateAdapter" + e.getMessage());
		}
		// called on UI thread!
		int layout;
		// The layout follows the DUALPANE field, not the twopane parameter.
		if (isListView) {
			if (DUALPANE)
				layout = R.layout.list_item_epapers;
			else
				layout = R.layout.current_item;
		} else {
			if (DUALPANE)
				layout = R.layout.list_item_epaper_horizontal;
			else
				layout = R.layout.current_item;
		}
		// The uid under "id" is bound to the row's runningBar and becomes its tag through the
		// ViewBinder, which is what initRunningBar later searches for.
		SimpleAdapter adapter = new SimpleAdapter(KioskApp.getContext(), aList, layout, new String[] { "pic", "title", "id",
				"downloaded", "free" }, new int[] { R.id.preview_image, R.id.preview_title, R.id.runningBar,
				R.id.download_state, R.id.free_state }) {

			@Override
			public void setViewImage(ImageView v, String value) {
				// Non-empty cover URLs load asynchronously through ImageLoader; anything else gets
				// SimpleAdapter's default image handling.
				if (v.getId() == R.id.preview_image && value != null && value.length() > 0) {
					ImageLoader.getInstance().displayImage(value, v);
				} else
					super.setViewImage(v, value);
			}
		};

		SimpleAdapter.ViewBinder viewbinder = new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				// The downloaded badge uses INVISIBLE rather than GONE, so the row keeps its
				// layout space.
				if (view.getId() == R.id.download_state) {
					Boolean downl = (Boolean) data;
					if (downl) {
						view.setVisibility(View.VISIBLE);
					} else {
						view.setVisibility(View.INVISIBLE);
					}
					return true;
				} else if (view instanceof ProgressBar) {
					ProgressBar bar = (ProgressBar) view;
					bar.setTag(data);
					return true;
				} else if (view.getId() == R.id.free_state) {
					// The gratis badge checks the resource flag again; setVisibility removes it
					// with GONE.
					setVisibility(view, ((Boolean) data) && getResources().getBoolean(R.bool.kiosk_show_gratis_badge));
					return true;
				}
				return false;
			};
		};
		adapter.setViewBinder(viewbinder);
		if (grid_list == null) {
			horizontalListView.setAdapter(adapter);
		} else {
			grid_list.setAdapter(adapter);
		}
	}

	// A null flag counts as false, and hidden views are GONE, so they take no space.
	private void setVisibility(View view, Boolean aVisible) {
		if (view != null) {
			if (aVisible != null && aVisible) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}

	// Dropping the reference forces the next progress update to look the bar up again by tag.
	public void clearProgress() {
		if (runningBar != null) {
			runningBar.setVisibility(View.INVISIBLE);
			runningBar = null;
		}
	}

	/*
	 * UI Events
	 */
	@LongClick(resName = "currentIssueContainer")
	public void onCurrentIssueContainerLongClick(View v) {
		// Only a downloaded current issue offers deletion; a long press on any other does nothing.
		if (currentEpaper != null && currentEpaper.isDownloaded(appId)) {
			showDelDialog(EpaperHelper.getFileForUid(appId, currentEpaper.uid));
		}
	}

	@Click(resName = "currentIssueContainer")
	public void onCurrentIssueContainerClick(View v) {
		if (currentEpaper != null) {
			if (currentEpaper.isDownloaded(appId)) {
				((KioskContentCallbacks) getActivity()).trackOpenPDF(currentEpaper.title);
				kioskListener.openPDF(currentEpaper.title, currentEpaper.product_id, currentEpaper.getEPaperPath(appId));
			} else {
				// Same open-or-download rule as a list row, but a started download routes progress
				// to the header's currentProgress.
				boolean started = kioskListener.downloadOrStopPDF(currentEpaper);
				if (started) {
					((KioskContentCallbacks) getActivity()).trackStartPDFDownload(currentEpaper.title);
					runningBar = currentProgress;
				}
			}
		}
	}

	/*
	 * interface/callback implementations
	 */

	@Override
	@UiThread
	public void onDownloadCompleted(Epaper epaper) {
		// After a completed download the adapter is rebuilt, so the downloaded badge appears and
		// the gratis badge goes away.
		if (runningBar != null) {
			runningBar.setVisibility(View.INVISIBLE);
		}
		clearProgress();
		updateAdapter();
	}

	@Override
	public void onDownloadFailed() {
		// Failure and cancel only hide the bar; the rows are not rebuilt.
		if (runningBar != null) {
			runningBar.setVisibility(View.INVISIBLE);
		}
		clearProgress();
	}

	@Override
	@UiThread
	public void onDownloadCanceled() {
		if (runningBar != null) {
			runningBar.setVisibility(View.INVISIBLE);
		}
		clearProgress();
	}

	// update position of bar in listview
	@Override
	@UiThread
	public void onDownloadProgress(String uid, int progress) {
		// called on UI thread!
		if (isAdded()) {
			// A bar not tagged with this uid is swapped: first for the header bar if its tag
			// matches, otherwise for a row bar found by tag.
			if (runningBar == null || runningBar.getTag() == null || !runningBar.getTag().equals(uid)) {
				if (currentProgress != null && currentProgress.getTag() != null && currentProgress.getTag().equals(uid)) {
					runningBar = currentProgress;
				} else {
					initRunningBar(uid);
				}
			}
			updateProgress(uid, progress);
		}
	}

	/*
	 * Progressbar handling
	 */
	private void updateProgress(String uid, int progress) {
		// The first update makes a hidden bar visible. If no bar was found, this value is dropped
		// and the lookup is retried, so the bar catches up on a later call.
		if (runningBar != null) {
			if (runningBar.getVisibility() != View.VISIBLE) {
				runningBar.setVisibility(View.VISIBLE);
			}
			runningBar.setProgress(progress);
			Log.i("runningbar", "progressupdate: " + progress);
		} else {
			initRunningBar(uid);
		}
	}

	private void initRunningBar(String uid) {
		if (isListView) {
			// findViewWithTag searches only the views attached to the list, so an issue whose row
			// is off-screen gives null here.
			runningBar = (ProgressBar) grid_list.findViewWithTag(uid);
		} else {
			runningBar = (ProgressBar) horizontalListView.findViewWithTag(uid);
		}
	}

	// The hosting activity is cast to this interface for tracking events and dialogs.
	public interface KioskContentCallbacks {
		void trackOpenPDF(String title);

		void trackStartPDFDownload(String title);

		void showRegisterDialog();

		void showEvidenceDialog();
	}

	// The Application object is cast to this interface to gate taps on issues.
	public interface GetContactPref {
		boolean isContactPrefSet();
	}

	/*
	 * bottom nav buttons
	 */
	@Click
	public void infoButton() {
		// Each bottom button opens the web page whose URL and title come from its pair of string
		// resources.
		startWebUrl(R.string.url_info, R.string.url_info_title);
	}

	@Click
	public void kioskButton() {
		startWebUrl(R.string.url_kiosk, R.string.url_kiosk_title);
	}

	@Click
	public void logoButton() {
		startWebUrl(R.string.url_logo, R.string.url_logo_title);
	}

	/*
	 * load data
	 */
	@Override
	public void onFeedCompleted(Feed afeed) {
		// The superclass handles the feed first, and then the rows are rebuilt from it.
		super.onFeedCompleted(afeed);
		updateAdapter();
	}

	@Override
	public void onFeedFailed() {
		super.onFeedFailed();
	}

	public void loadData() {
		// The fragment passes itself as the listener, so the result arrives through
		// onFeedCompleted or onFeedFailed.
		feedTask = FeedDownloadTask_.getInstance_(KioskApp.getContext());
		feedTask.downloadFeed(appId, feedId, this);
	}

	// Builds rows from the files in the e-paper directory instead of the feed. Each file's title,
	// cover and sku are read from default SharedPreferences under its name, its name plus "_img"
	// and its name plus "_sku".
	private void updateAdapterWithStored() {
		List<HashMap<String, Object>> aList = new ArrayList<HashMap<String, Object>>();

		File files[] = KioskApp.getEpaperDir().listFiles();
		for (File file : files) {
			if (file.isFile()) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				try {
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
					// Missing entries become empty strings, and an empty pic falls through to the
					// default setViewImage handling.
					String title = settings.getString(file.getName(), "");
					String pic = settings.getString(file.getName() + "_img", "");
					String sku = settings.getString(file.getName() + "_sku", "");
					item.put("pic", pic);
					item.put("title", title);
					item.put("file", file.getCanonicalPath());
					item.put("sku", sku);

				} catch (Exception e) {
					e.printStackTrace();
				}

				aList.add(item);
			}

		}
		int layout;
		if (isListView) {
			layout = R.layout.list_item_epapers;
		} else {
			layout = R.layout.list_item_epaper_horizontal;
		}
		// The canonical file path is bound to issue_delete, and setViewImage stores it as that
		// view's tag instead of an image.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), aList, layout, new String[] { "pic", "title", "file" },
				new int[] { R.id.preview_image, R.id.preview_title, R.id.issue_delete }) {

			@Override
			public void setViewImage(ImageView v, String value) {
				if (v.getId() == R.id.preview_image && value != null && value.length() > 0) {
					ImageLoader.getInstance().displayImage(value, v);
				} else if (v.getId() == R.id.issue_delete) {
					v.setTag(value);
				} else
					super.setViewImage(v, value);
			}
		};
		if (grid_list == null) {
			horizontalListView.setAdapter(adapter);
		} else {
			grid_list.setAdapter(adapter);
		}

	}
}
