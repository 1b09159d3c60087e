/*
 * Builds the cover and PDF download URLs for an edition from string resources, and maps each
 * edition to a local file in the app's epaper directory. A file name is the SHA-1-based name of
 * the full PDF URL, token included, so the file-lookup helpers all go through getPDFUrl. Base URL
 * and token are read from resources on each call.
 */
package com.selvivex.taepaper.util;

import android.content.res.Resources;

import com.selvivex.taepaper.KioskApp;
import com.selvivex.taepaper.R;
import com.selvivex.taepaper.Utils;

import java.io.File;
import java.io.IOException;

public class EpaperHelper {

    /**
     * The URL template is filled with the base URL, app id and uid, then the token parameter is
     * appended.
     */
    public static String getCoverUrl(Integer appId, String uid) {
        return KioskApp.getAppResources().getString(R.string.url_cover, getBaseUrl(), appId, uid) + getSecurityTokenParam();
    }

    public static String getPDFUrl(Integer appId, String uid) {
        // Same template scheme as the cover URL, using the PDF template.
        return KioskApp.getAppResources().getString(R.string.url_pdf, getBaseUrl(), appId, uid) + getSecurityTokenParam();
    }


    public static File getFileForUrl(String url) {
        // The file name is derived only from the URL, so the same URL always maps to the same file
        // in the epaper directory.
        return new File(KioskApp.getEpaperDir(), Utils.getSha1Filename(url));
    }

    public static File getFileForUid(Integer appId, String uid) {
        // Matches getFileForUrl(getPDFUrl(appId, uid)), so a PDF saved under its download URL is
        // found here.
        return new File(KioskApp.getEpaperDir(), Utils.getSha1Filename(getPDFUrl(appId, uid)));
    }

    public static String getSha1(Integer appId, String uid) {
        return Utils.getSha1Filename(getPDFUrl(appId, uid));
    }

    public static boolean isEPaperDownloaded(Integer appId, String uid) {
        return getFileForUid(appId, uid).exists();
    }

    public static String getEPaperPath(Integer appId, String uid) {
        // Stays null if resolving the canonical path throws, so callers get null instead of an
        // exception.
        String path = null;
        try {
            path = getFileForUid(appId, uid).getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

     public static String getBaseUrl() {
         Resources res = KioskApp.getContext().getResources();
         // The staging flag in resources picks the staging or the live base URL.
         return (res.getBoolean(R.bool.staging)) ? res.getString(R.string.url_base_staging) : res.getString(R.string.url_base_live);
    }

    public static String getSecurityTokenParam() {
        Resources res = KioskApp.getContext().getResources();
        String token = res.getString(R.string.security_token);
        // An empty or null token adds no query parameter; otherwise the token is formatted into
        // the url_token template.
        return (token != null && token.length() > 0) ? res.getString(R.string.url_token, token) : "";
    }
}
