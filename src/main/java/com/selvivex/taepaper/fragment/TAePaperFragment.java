/*
 * Base fragment that holds the feed, feedId and appId arguments, tracks the host activity as a
 * KioskListener and receives FeedDownloadTask results. A completed feed replaces the current one,
 * and each issue's title and cover URL are written to default shared preferences under
 * epaper.getSha1(appId). A failure hides the indicator and shows a toast. The feed is saved in
 * onSaveInstanceState and restored in onCreate. startWebUrl opens a URL resource either in
 * WebActivity_ or through an ACTION_VIEW intent, chosen by a boolean resource.
 */
package com.selvivex.taepaper.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.selvivex.taepaper.KioskApp;
import com.selvivex.taepaper.KioskListener;
import com.selvivex.taepaper.R;
import com.selvivex.taepaper.WebActivity_;
import com.selvivex.taepaper.io.FeedDownloadTask;
import com.selvivex.taepaper.model.Epaper;
import com.selvivex.taepaper.model.Feed;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;

@EFragment
public class TAePaperFragment extends Fragment implements FeedDownloadTask.FeedDownloadListener {
    /**
     * Set on attach only when the activity implements KioskListener, cleared on detach, and
     * otherwise settable through setKioskListener.
     */
    protected KioskListener kioskListener;

    @FragmentArg
    Integer feedId;
    @FragmentArg
    Integer appId;

    @FragmentArg
    Feed feed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restore the feed saved in onSaveInstanceState
        if (savedInstanceState != null) {
            // The saved value overrides any feed passed as an argument; if the state Bundle has no
            // "feed" entry, feed becomes null.
            feed = (Feed)savedInstanceState.getSerializable("feed");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // For an activity that does not implement the interface, the current listener is left as
        // it was.
        if (activity instanceof KioskListener) {
            kioskListener = (KioskListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        kioskListener = null;
    }

    public void setKioskListener(KioskListener listener) {
        kioskListener = listener;
    }

    @Override
    public void onFeedCompleted(Feed feed) {
        // hide task progress
        Activity activity = getActivity();
        // The callback may arrive when the fragment is no longer attached, and getActivity() then
        // returns null.
        if (activity != null) {
            activity.setProgressBarIndeterminateVisibility(false);
        }
        this.feed = feed;
        // remember title and cover url of each issue
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                KioskApp.getContext()).edit();

        for (Epaper epaper : feed.epapers) {
            // For a key K this writes K to the title and K plus "_img" to the cover URL, the same
            // key shape LoadedPapersFragment reads.
            editor.putString(epaper.getSha1(appId), epaper.title);
            editor.putString(epaper.getSha1(appId) + "_img", epaper.getCoverUrl(appId));
        }
        // commit writes synchronously, so the entries exist before this callback returns.
        editor.commit();
    }

    @Override
    public void onFeedFailed() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setProgressBarIndeterminateVisibility(false);
        }
        Toast.makeText(KioskApp.getContext(),
                "Ausgaben konnten nicht geladen werden",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null feed is not saved, which leads onCreate to restore null.
        if (feed != null)
            outState.putSerializable("feed", feed);
    }

    @OptionsItem
    public void menu_reload() {
        // Only switches on the activity's indeterminate progress indicator; onFeedCompleted or
        // onFeedFailed switches it off.
        Activity activity = getActivity();
        if (activity != null) {
            activity.setProgressBarIndeterminateVisibility(true);
        }
    }

    public void startWebUrl(final int urlRes, final int titleRes) {
        // The bool resource chooses between the in-app WebActivity_ and an external viewer.
        final boolean useWebActivity = getResources().getBoolean(R.bool.kiosk_use_web_activity);
        if (useWebActivity) {
            WebActivity_.intent(this).urlRes(urlRes).titleRes(titleRes).start();
        } else {
            // The string resource is parsed as a URI; startActivity throws
            // ActivityNotFoundException when no installed app handles it.
            final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(urlRes)));
            startActivity(i);
        }
    }
}
