// Plain stand-in for the Radaee PDF SDK (a commercial renderer not served by any registry);
// parsing is handed on to Apache PDFBox.
package com.radaee.view;

import android.content.Context;

/** PDFView taking a page-pair layout; the layout is stored but pages are still shown one at a time. */
public class PDFViewDual extends PDFView {
    protected int[] m_verts;
    protected boolean[] m_horzs;
    protected boolean m_rtol;

    public PDFViewDual(Context context) {
        super(context);
    }

    public void vSetLayoutPara(int[] verts, boolean[] horzs, boolean rtol) {
        m_verts = verts;
        m_horzs = horzs;
        m_rtol = rtol;
    }
}
