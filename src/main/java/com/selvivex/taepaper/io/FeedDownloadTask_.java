/*
 * Supplies the threading for FeedDownloadTask. The downloadFeed body runs as a BackgroundExecutor
 * task, and updateUI is posted to the main looper, so network work stays off the main thread while
 * callbacks run on it. getInstance_ builds an instance and binds its context as the root context;
 * rebind swaps that context later.
 */
package com.selvivex.taepaper.io;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvivex.taepaper.model.Feed;

import org.androidannotations.api.BackgroundExecutor;

public final class FeedDownloadTask_ extends FeedDownloadTask {

    private Context context_;

    private FeedDownloadTask_(Context context) {
        context_ = context;
        init_();
    }

    public static FeedDownloadTask_ getInstance_(Context context) {
        return new FeedDownloadTask_(context);
    }

    private void init_() {
        act = context_;
    }

    /**
     * Replaces the bound context and reassigns act. Later null-listener downloads then report to
     * the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * A main-looper handler, one per instance, used to move callbacks back to the main thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void updateUI(final Feed feed, final FeedDownloadTask.FeedDownloadListener listener) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                FeedDownloadTask_.super.updateUI(feed, listener);
            }
        });
    }

    @Override
    public void downloadFeed(final int appid, final int feedid, final FeedDownloadTask.FeedDownloadListener listener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // Calls the parent body through super; calling downloadFeed would re-enter
                    // this override and dispatch again. The parent body's call to updateUI still
                    // reaches the posting override.
                    FeedDownloadTask_.super.downloadFeed(appid, feedid, listener);
                } catch (Throwable e) {
                    // A Throwable escaping the body goes to the default uncaught handler. In that
                    // case updateUI is never called, so the listener hears nothing.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
