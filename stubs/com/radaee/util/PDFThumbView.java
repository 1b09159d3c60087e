// Plain stand-in for the Radaee PDF SDK (a commercial renderer not served by any registry);
// parsing is handed on to Apache PDFBox.
package com.radaee.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.view.PDFViewThumb;

/**
 * Thumbnail strip: the pages share the width evenly, each drawn as a box, the current one
 * highlighted. A tap at x picks page x * count / width.
 */
public class PDFThumbView extends View {
    private Document m_doc;
    private PDFViewThumb.PDFThumbListener m_listener;
    /** The marked (current) page. */
    private int m_pageno;
    private final Paint m_paint = new Paint();

    public PDFThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void thumbOpen(Document doc, PDFViewThumb.PDFThumbListener listener) {
        m_doc = doc;
        m_listener = listener;
        m_pageno = 0;
        invalidate();
    }

    public void thumbGotoPage(int pageno) {
        m_pageno = pageno;
        invalidate();
    }

    public void thumbClose() {
        m_doc = null;
        m_listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (m_doc == null) return;
        int count = m_doc.GetPageCount();
        if (count == 0) return;
        float slot = (float) getWidth() / count;
        for (int i = 0; i < count; i++) {
            m_paint.setColor(i == m_pageno ? 0xFF3366CC : 0xFFFFFFFF);
            canvas.drawRect(i * slot + 2, 2, (i + 1) * slot - 2, getHeight() - 2, m_paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (m_doc == null) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int count = m_doc.GetPageCount();
            if (count > 0 && getWidth() > 0 && m_listener != null) {
                int page = (int) (event.getX() * count / getWidth());
                page = Math.max(0, Math.min(count - 1, page));
                m_listener.OnPageClicked(page);
            }
        }
        return true;
    }
}
