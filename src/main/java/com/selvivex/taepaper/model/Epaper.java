/*
 * A serializable record for one e-paper issue, with fields filled from the feed JSON. Its cover,
 * download-state, path and checksum lookups all delegate to EpaperHelper, keyed by app id and uid.
 */
package com.selvivex.taepaper.model;

import com.selvivex.taepaper.util.EpaperHelper;

import java.io.Serializable;

public class Epaper implements Serializable {

    public String title;
    public String product_id;
    public String uid;
    public String date;
    public String info;
    public String last_document_update_date;

    public String getCoverUrl(Integer appId) {
        return EpaperHelper.getCoverUrl(appId, uid);
    }

    public boolean isDownloaded(Integer appId) {
        return EpaperHelper.isEPaperDownloaded(appId, uid);
    }

    public String getEPaperPath(Integer appId) {
        return EpaperHelper.getEPaperPath(appId, uid);
    }

    public String getSha1(Integer appId) {
        return EpaperHelper.getSha1(appId, uid);
    }

    /**
     * True only when product_id is present but empty; a null product_id counts as not free.
     */
    public boolean isFree() {
        return product_id != null && product_id.length() == 0;
    }

    public String getUid() {
        return uid;
    }
}
