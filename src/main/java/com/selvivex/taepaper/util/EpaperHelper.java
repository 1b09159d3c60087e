package com.selvivex.taepaper.util;

import android.content.res.Resources;

import com.selvivex.taepaper.KioskApp;
import com.selvivex.taepaper.R;
import com.selvivex.taepaper.Utils;

import java.io.File;
import java.io.IOException;

public class EpaperHelper {

    /**
     * The URL template is filled with the base URL, id and uid, then the token parameter is
     * appended.
     */
    public static String getCoverUrl(Integer id, String imageUid) {
        return KioskApp.getAppResources().getString(R.string.url_cover, getBaseUrl(), id, imageUid) + getSecurityTokenParam();
    }

    public static String getPDFUrl(Integer id, String imageUid) {
        return KioskApp.getAppResources().getString(R.string.url_pdf, getBaseUrl(), id, imageUid) + getSecurityTokenParam();
    }


    /**
     * The file name is derived from the full URL, including base and token. Changing the staging
     * flag or the token yields a different file, and earlier downloads are no longer found.
     */
    public static File getFileForUrl(String url) {
        return new File(KioskApp.getEpaperDir(), Utils.getSha1Filename(url));
    }

    public static File getFileForUid(Integer id, String imageUid) {
        return new File(KioskApp.getEpaperDir(), Utils.getSha1Filename(getPDFUrl(id, imageUid)));
    }

    public static String getSha1(Integer id, String imageUid) {
        return Utils.getSha1Filename(getPDFUrl(id, imageUid));
    }

    public static boolean isEPaperDownloadad(Integer id, String imageUid) {
        return getFileForUid(id, imageUid).exists();
    }

    /**
     * Returns null if the canonical path cannot be resolved.
     */
    public static String getEPaperPath(Integer id, String imageUid) {
        String path = null;
        try {
            path = getFileForUid(id, imageUid).getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

     public static String getBaseUrl() {
         Resources res = KioskApp.getContext().getResources();
         return (res.getBoolean(R.bool.staging)) ? res.getString(R.string.url_base_staging) : res.getString(R.string.url_base_live);
    }

    public static String getSecurityTokenParam() {
        Resources res = KioskApp.getContext().getResources();
        String token = res.getString(R.string.security_token);
        // An empty token adds no parameter at all.
        return (token != null && token.length() > 0) ? res.getString(R.string.url_token, token) : "";
    }
}
