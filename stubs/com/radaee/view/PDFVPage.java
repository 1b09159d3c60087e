// Plain stand-in for the Radaee PDF SDK (a commercial renderer not served by any registry);
// parsing is handed on to Apache PDFBox.
package com.radaee.view;

import com.radaee.pdf.Page;

/** A page as shown by PDFView. */
public class PDFVPage {
    private final Page m_page;

    PDFVPage(Page page) {
        m_page = page;
    }

    /** The page, null when it could not be loaded. */
    public Page GetPage() {
        return m_page;
    }
}
