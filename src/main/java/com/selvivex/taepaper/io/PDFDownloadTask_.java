/*
 * Supplies the threading for PDFDownloadTask. The downloadPDFBg body runs as a BackgroundExecutor
 * task, and setRunning is posted to the main looper. getInstance_ builds an instance with its
 * context bound as activity, and rebind swaps that context.
 */
package com.selvivex.taepaper.io;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvivex.taepaper.model.Epaper;

import java.io.File;

import org.androidannotations.api.BackgroundExecutor;

public final class PDFDownloadTask_ extends PDFDownloadTask {

    private Context context_;

    private PDFDownloadTask_(Context context) {
        context_ = context;
        init_();
    }

    public static PDFDownloadTask_ getInstance_(Context context) {
        return new PDFDownloadTask_(context);
    }

    private void init_() {
        activity = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * A main-looper handler, one per instance. setRunning updates are queued through it after work
     * already pending on the main thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void setRunning(final boolean b) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                PDFDownloadTask_.super.setRunning(b);
            }
        });
    }

    @Override
    public void downloadPDFBg(final Epaper epaper, final String urlStr, final File destFile) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // Uses super because the parent's downloadPDF calls downloadPDFBg, which lands
                    // in this override first. Calling it again here would only resubmit the task.
                    PDFDownloadTask_.super.downloadPDFBg(epaper, urlStr, destFile);
                } catch (Throwable e) {
                    // A Throwable escaping the body goes to the default uncaught handler. No
                    // completion or failure is reported, and running stays true.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
