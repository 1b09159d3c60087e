/*
 * Lists the files in the epaper directory as a grid and labels each one with a title, cover URL
 * and sku read from default shared preferences under the file name. A tap passes that item's
 * title, sku and path to the activity's openPDF. initUI runs once views are bound: it builds the
 * adapter and then sets the click listener. The reload menu item rebuilds the adapter from disk.
 */
package com.selvivex.taepaper.fragment;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvivex.taepaper.KioskApp;
import com.selvivex.taepaper.KioskListener;
import com.selvivex.taepaper.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "loaded")
@OptionsMenu(resName = "reload")
public class LoadedPapersFragment extends Fragment {
	@ViewById
	GridView gridView;

	@FragmentArg
	Integer appId;
	
	@AfterViews
	public void initUI() {
		updateAdapter();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row is the HashMap built in updateAdapter, so the keys read here match the
				// keys put there.
				HashMap<String, Object> map = (HashMap<String, Object>) parent
						.getAdapter().getItem(position);

				final String title = (String) map.get("title");
				final String file = (String) map.get("file");
				final String sku = (String) map.get("sku");

				((KioskListener) getActivity()).openPDF(title, sku, file);
			}

		});
	}

	public void updateAdapter() {
		List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		final File[] files = KioskApp.getEpaperDir().listFiles();
		for (final File child : files) {
			// Directories are skipped; only plain files become grid items.
			if (child.isFile()) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				// If anything in the block throws, for example getCanonicalPath, the item is still
				// added with whatever entries were already put.
				try {
					final SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					// Lookup keys are the file name for the title, name plus "_img" for the cover
					// and name plus "_sku" for the sku; missing entries give "".
					// TAePaperFragment.onFeedCompleted writes the title and "_img" entries under
					// epaper.getSha1(appId).
					final String title = prefs.getString(child.getName(), "");
					final String pic = prefs.getString(child.getName() + "_img",
							"");
					final String sku = prefs.getString(child.getName() + "_sku",
							"");
					item.put("pic", pic);
					item.put("title", title);
					item.put("file", child.getCanonicalPath());
					item.put("sku", sku);
				} catch (Exception e) {
					e.printStackTrace();
				}

				items.add(item);
			}
		}
		// Binds pic to preview_image, title to preview_title and file to issue_delete; sku stays
		// in the map only for the click handler.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), items,
				R.layout.loaded_item,
				new String[] { "pic", "title", "file" }, new int[] {
						R.id.preview_image, R.id.preview_title,
						R.id.issue_delete }) {
			@Override
			public void setViewImage(ImageView v, String value) {
				// Only a non-empty cover URL goes to ImageLoader; an empty one falls through to
				// the default handling.
				if (v.getId() == R.id.preview_image && value != null && value.length()>0) {
					// Load the cover image into the view
					ImageLoader.getInstance().displayImage(value, v);
				} else if(v.getId() == R.id.issue_delete) {
					// The delete view shows no image from the path; it keeps the canonical file
					// path as its tag.
					v.setTag(value);
				} else {
					super.setViewImage(v, value);
				}
			}
		};
		gridView.setAdapter(adapter);
	}

	@OptionsItem
	public void menu_reload() {
		updateAdapter();
	}
}
