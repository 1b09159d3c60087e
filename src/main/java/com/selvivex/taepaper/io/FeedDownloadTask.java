/*
 * Fetches a feed as JSON from a URL built from the base URL, app id and feed id, parses it with
 * Gson into a Feed and reports the result to a listener. The three-argument downloadFeed does the
 * work, and the two shorter overloads only reorder or default the listener. FeedDownloadTask_ runs
 * that body on a background thread and posts updateUI to the main thread, where a listener is
 * chosen and told of success or failure.
 */
package com.selvivex.taepaper.io;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selvivex.taepaper.R;
import com.selvivex.taepaper.model.Feed;
import com.selvivex.taepaper.util.EpaperHelper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public class FeedDownloadTask {

    /**
     * Callbacks for the outcome of one download. onFeedFailed carries no cause, because errors are
     * only printed.
     */
    public interface FeedDownloadListener {
        void onFeedCompleted(Feed feed);
        void onFeedFailed();
    }

    /**
     * Bound by FeedDownloadTask_. It resolves the url_feed string and can itself act as the
     * listener.
     */
    @RootContext
    Context act;

    String urlString = null;

    /**
     * Same as the three-argument form, with the listener passed first.
     */
    public void downloadFeed(FeedDownloadListener listener, int appid, int feedid) {
        downloadFeed(appid, feedid, listener);
    }

    /**
     * Passes a null listener, so updateUI falls back to the root context.
     */
    public void downloadFeed(int appid, int feedid) {
        downloadFeed(appid, feedid, null);
    }

    @Background
    public void downloadFeed(int appid, int feedid, FeedDownloadListener listener) {

        Feed feed = null;

        try {
            String base = EpaperHelper.getBaseUrl();
            // The url_feed resource is a format string, filled with base, appid and feedid in that
            // order.
            URL url = new URL(act.getString(R.string.url_feed, base, appid, feedid));
            Gson gson = new Gson();
            // Any parse, URL or I/O error leaves feed null, which is reported as a failure instead
            // of being thrown. The reader, and with it the connection, is closed either way.
            try (InputStreamReader reader = new InputStreamReader(url.openStream())) {
                feed = gson.fromJson(reader, Feed.class);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached on success and after every caught exception. In the second case feed is still
        // null.
        this.updateUI(feed, listener);
    }

    @UiThread
    void updateUI(Feed feed, FeedDownloadListener listener) {

        // Fall back to the root context when no explicit listener was given
        if (listener == null && act instanceof FeedDownloadListener) {
            listener = (FeedDownloadListener) act;
        }

        // Only a non-null feed counts as success.
        if (feed != null) {
            listener.onFeedCompleted(feed);
        } else {
            listener.onFeedFailed();
        }
    }
}
