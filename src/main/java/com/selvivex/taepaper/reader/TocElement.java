/*
 * Pairs an outline node with its depth in the tree and an optional replacement title.
 */
package com.selvivex.taepaper.reader;

import com.radaee.pdf.Document;

public class TocElement {

    protected Document.Outline outline;
    protected int level;
    protected String alternateTitle;

    public TocElement(Document.Outline outline, int level) {
        super();
        this.outline = outline;
        this.level = level;
    }

    public String toString() {
        // ArrayAdapter shows this text; a null outline yields an empty string.
        return outline != null ? outline.GetTitle() : "";
    }

    public Document.Outline getOutline() {
        return outline;
    }

    public String getAlternateTitle() {
        return alternateTitle;
    }

    public void setAlternateTitle(String alternateTitle) {
        this.alternateTitle = alternateTitle;
    }
}
