/*
 * A serializable feed holding groups and e-papers, with linear first-match searches over those
 * arrays.
 */
package com.selvivex.taepaper.model;

import java.io.Serializable;
import java.util.HashSet;

public class Feed implements Serializable {
    
    public String name;
    public Integer uid;
    public Groups[] groups;
    public Epaper[] epapers;

    /**
     * Returns the first e-paper whose uid equals findUid, or null if none does. findUid and
     * epapers must be non-null, while a null uid in the array simply never matches.
     */
    public Epaper findEpaperByUid(String findUid) {
        for (Epaper epaper : epapers) {
            if (findUid.equals(epaper.uid)) {
                return epaper;
            }
        }
        return null;
    }

    /**
     * Same search as findEpaperByUid, matched on product_id.
     */
    public Epaper findEpaperBySKU(String sku) {
        for (Epaper epaper : epapers) {
            if (sku.equals(epaper.product_id)) {
                return epaper;
            }
        }
        return null;
    }

    /**
     * Treats two null uids as equal. Returns the first matching group's own document set, or null
     * when no group matches.
     */
    public HashSet<Integer> getGroupDocuments(Integer groupUid) {
        for (Groups g : groups) {
            if (g.getUid() == null ? groupUid == null : g.getUid().equals(groupUid)) {
                return g.getDocuments();
            }
        }
        return null;
    }
}
