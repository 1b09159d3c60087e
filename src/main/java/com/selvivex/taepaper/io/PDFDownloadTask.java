/*
 * Streams a PDF from a URL into a temporary copy and moves it to the destination. Along the way it
 * reports progress, cancellation, completion or failure to a listener. downloadPDF stores the
 * listener, marks the task running and starts downloadPDFBg, which PDFDownloadTask_ runs on a
 * background thread. Cancellation is cooperative: setInterrupt sets a flag that the copy loop
 * checks after each chunk. The running flag is cleared through setRunning, which is posted to the
 * main thread, so isRunning can stay true briefly after the listener has been called.
 */
package com.selvivex.taepaper.io;

import android.content.Context;

import com.selvivex.taepaper.model.Epaper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public class PDFDownloadTask {

    public interface PDFDownloadListener {
        void onDownloadProgress(String uid, int p);
        void onDownloadCompleted(Epaper epaper);
        void onDownloadCanceled();
        void onDownloadFailed();
    }

    @RootContext
    Context activity;
    /**
     * One listener serves all callbacks. setListener can replace it mid-download, and the loop
     * reads the field again at each callback.
     */
    private PDFDownloadListener listener;

    /**
     * Set to true on the caller's thread, but cleared only through setRunning, which is posted to
     * the main thread.
     */
    boolean running = false;
    /**
     * Volatile because another thread writes it while the download loop reads it. The loop resets
     * it to false once it acts on it.
     */
    volatile boolean interrupt = false;

    /**
     * The listener must be non-null, since every outcome is reported through it without a check.
     */
    public void downloadPDF(Epaper epaper, String urlStr, File destFile, PDFDownloadListener l) {
        running = true;
        listener = l;
        downloadPDFBg(epaper, urlStr, destFile);
    }

    @Background
    public void downloadPDFBg(Epaper epaper, String urlStr, File destFile) {
        BufferedInputStream in = null;
        FileOutputStream fout = null;

        boolean completed = false;

        try {

            // Download into a tmp subfolder first and move the file once it is complete
            File dest = new File(destFile.getParent() + "/tmp");
            File tmp = new File(dest, destFile.getName());

            URL url = new URL(urlStr);
            URLConnection con = url.openConnection();

            // A float, so that read / length below divides fractionally instead of truncating as
            // integers.
            float length = con.getContentLength();

            in = new BufferedInputStream(con.getInputStream());
            fout = new FileOutputStream(tmp);

            byte[] data = new byte[4096];
            int read = 0;
            int rc = 0;

            // Progress is reported about every 100000 bytes instead of per 4096-byte chunk, to
            // limit callbacks, and only when the server sent the length (-1 when unknown).
            int interval = 100000;

            while ((rc = in.read(data)) != -1) {
                read += rc;
                interval -= rc;

                // Example: with full 4096-byte reads, the counter first drops below zero after 25
                // chunks (102400 bytes). For a 1000000-byte file that gives (int)(102400 /
                // 1000000f * 100) = 10.
                if (interval < 0 && length > 0) {
                    interval = 100000;
                    // This callback, like all the others in this method, runs on the background
                    // thread.
                    this.listener.onDownloadProgress(epaper.uid, (int) (read / length * 100f));
                }

                fout.write(data, 0, rc);

                // Checked after each chunk is written. The return skips the completed and failed
                // callbacks, but the finally block still closes both streams.
                if (interrupt) {
                    listener.onDownloadCanceled();
                    interrupt = false;
                    tmp.delete();
                    setRunning(false);
                    return;
                }
            }

            // Reached only once the stream reports its end.
            tmp.renameTo(destFile);
            completed = true;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block runs on every path, including the cancel return. Close errors are
            // only printed.
            if(fout != null) {
                try {
                    fout.flush();
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A MalformedURLException or IOException leaves completed false, and the download is
        // reported as failed.
        if (completed) {
            listener.onDownloadCompleted(epaper);
        } else {
            listener.onDownloadFailed();
        }

        setRunning(false);
    }

    @UiThread
    public void setRunning(boolean b) {
        running = b;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Callable from any thread, and the loop sees the new value after its next chunk. A flag set
     * while nothing is downloading stays set and cancels the next download after its first chunk.
     */
    public void setInterrupt(boolean interrupt) {
        this.interrupt = interrupt;
    }

    public void setListener(PDFDownloadListener l) {
        this.listener = l;
    }
}
