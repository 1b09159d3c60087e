/*
 * A serializable group with a title, a uid and a set of integer document ids, read through plain
 * getters.
 */
package com.selvivex.taepaper.model;

import java.io.Serializable;
import java.util.HashSet;

public class Groups implements Serializable {
    
    public String title;
    public Integer uid;
    public HashSet<Integer> documents;

    public Integer getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public HashSet<Integer> getDocuments() {
        return documents;
    }

}
