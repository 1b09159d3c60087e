// Plain stand-in for the Radaee PDF SDK (a commercial renderer not served by any registry);
// parsing is handed on to Apache PDFBox.
package com.radaee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.radaee.pdf.Document;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows one page at a time, fitted into the window (whole page visible, centred) and then
 * multiplied by the scale. Touches go through a GestureDetector: a confirmed single tap, a double
 * tap, a long press and a show press are passed to the listener, a horizontal fling turns the page.
 */
public class PDFView {
    /** A page and a point on it in page coordinates (points, y upward). */
    public static class PDFPos {
        public int pageno;
        public float x;
        public float y;
    }

    public interface PDFViewListener {
        void OnPDFPageDisplayed(Canvas canvas, PDFVPage vpage);
        boolean OnPDFSingleTapped(float x, float y);
        void OnPDFShowPressed(float x, float y);
        void OnPDFLongPressed(float x, float y);
        boolean OnPDFDoubleTapped(float x, float y);
        void OnPDFFound(boolean found);
        void OnPDFInvalidate(boolean post);
        void OnPDFSelectEnd();
        void OnPDFSelecting(Canvas canvas, int[] start, int[] finish);
        void OnPDFPageChanged(int pageno);
    }

    protected Document m_doc;
    protected PDFViewListener m_listener;
    protected int m_w;
    protected int m_h;
    protected int m_pageno;
    protected float m_scale = 1;
    /** Shift of the page from its centred place, in view pixels (used when zoomed in). */
    protected float m_offx;
    protected float m_offy;
    protected int m_back_color;

    private String m_find_text;
    private boolean m_find_case;
    private boolean m_find_whole;
    /** Page of the last search hit, -1 before the first hit. */
    private int m_find_page = -1;

    private final Paint m_paint = new Paint();
    private final GestureDetector m_gesture;

    public PDFView(Context context) {
        m_paint.setColor(0xFFFFFFFF);
        m_gesture = new GestureDetector(context, new Gestures(), new Handler(Looper.getMainLooper()));
    }

    /** gap is not used. */
    public void vOpen(Document doc, int gap, int back_color, PDFViewListener listener) {
        m_doc = doc;
        m_back_color = back_color;
        m_listener = listener;
        m_pageno = 0;
        m_scale = 1;
        m_offx = 0;
        m_offy = 0;
        m_find_text = null;
        m_find_page = -1;
    }

    /** Forgets document and listener; the document itself stays open. */
    public void vClose() {
        m_doc = null;
        m_listener = null;
    }

    public void vResize(int w, int h) {
        m_w = w;
        m_h = h;
    }

    public int vGetWinW() {
        return m_w;
    }

    public int vGetWinH() {
        return m_h;
    }

    /** Makes pageno the current page, centred; a new page is told through OnPDFPageChanged. */
    public void vGotoPage(int pageno) {
        if (m_doc == null || pageno < 0 || pageno >= m_doc.GetPageCount()) return;
        boolean changed = pageno != m_pageno;
        m_pageno = pageno;
        m_offx = 0;
        m_offy = 0;
        if (changed && m_listener != null) m_listener.OnPDFPageChanged(pageno);
    }

    public void vCenterPage(int pageno) {
        vGotoPage(pageno);
    }

    /**
     * The current page and the page coordinates under view point (x, y). With k = fit * scale,
     * fit = min(winW / pageW, winH / pageH), the page's top left in the view is
     * left = (winW - pageW * k) / 2 + offx, top = (winH - pageH * k) / 2 + offy, and
     * pos.x = (x - left) / k, pos.y = pageH - (y - top) / k. Without a window size or pages
     * pos.x and pos.y are 0.
     */
    public PDFPos vGetPos(int x, int y) {
        PDFPos pos = new PDFPos();
        pos.pageno = m_pageno;
        float k = fit() * m_scale;
        if (k > 0) {
            float pw = m_doc.GetPageWidth(m_pageno);
            float ph = m_doc.GetPageHeight(m_pageno);
            pos.x = (x - left(pw, k)) / k;
            pos.y = ph - (y - top(ph, k)) / k;
        }
        return pos;
    }

    /**
     * Goes to pos.pageno; when zoomed in (scale above the minimum) also shifts the page so that
     * the point pos.x, pos.y lies under view point (x, y).
     */
    public void vSetPos(PDFPos pos, int x, int y) {
        vGotoPage(pos.pageno);
        if (m_scale > vGetMinScale()) place(pos.x, pos.y, x, y);
    }

    public PDFVPage vGetPage(int pageno) {
        return new PDFVPage(m_doc == null ? null : m_doc.GetPage(pageno));
    }

    public float vGetScale() {
        return m_scale;
    }

    public float vGetMinScale() {
        return 1;
    }

    /** Sets the scale keeping the page point under (x, y) in place; the minimum scale centres the page. */
    public void vSetScale(float scale, float x, float y) {
        PDFPos pos = vGetPos((int) x, (int) y);
        m_scale = scale;
        m_offx = 0;
        m_offy = 0;
        if (scale > vGetMinScale()) place(pos.x, pos.y, x, y);
        if (m_listener != null) m_listener.OnPDFInvalidate(false);
    }

    /** Nothing is animated. */
    public void vComputeScroll() {
    }

    /** The background, and the current page as a plain white sheet. */
    public void vDraw(Canvas canvas) {
        if (m_doc == null) return;
        canvas.drawColor(m_back_color);
        float k = fit() * m_scale;
        if (k <= 0) return;
        float pw = m_doc.GetPageWidth(m_pageno);
        float ph = m_doc.GetPageHeight(m_pageno);
        float l = left(pw, k);
        float t = top(ph, k);
        canvas.drawRect(l, t, l + pw * k, t + ph * k, m_paint);
        if (m_listener != null) m_listener.OnPDFPageDisplayed(canvas, vGetPage(m_pageno));
    }

    public boolean vTouchEvent(MotionEvent event) {
        if (m_doc == null) return false;
        m_gesture.onTouchEvent(event);
        return true;
    }

    public void vFindStart(String text, boolean match_case, boolean whole_word) {
        m_find_text = text;
        m_find_case = match_case;
        m_find_whole = whole_word;
        m_find_page = -1;
    }

    /**
     * Looks for the text page by page, one hit per page, from the current page (or, after a hit,
     * from the page after (dir 1) or before (dir -1) the hit) up to the last or first page, with
     * no wrap-around. A hit becomes the current page. OnPDFFound tells whether one was found.
     */
    public void vFind(int dir) {
        if (m_doc == null) return;
        int step = dir < 0 ? -1 : 1;
        int found = -1;
        if (m_find_text != null && m_find_text.length() > 0) {
            String quoted = Pattern.quote(m_find_text);
            if (m_find_whole) quoted = "(?<![\\p{L}\\p{N}])" + quoted + "(?![\\p{L}\\p{N}])";
            Pattern pattern = Pattern.compile(quoted,
                    m_find_case ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            int start = m_find_page >= 0 ? m_find_page + step : m_pageno;
            for (int p = start; p >= 0 && p < m_doc.GetPageCount(); p += step) {
                Matcher m = pattern.matcher(m_doc.pageText(p));
                if (m.find()) {
                    found = p;
                    break;
                }
            }
        }
        if (found >= 0) {
            m_find_page = found;
            vGotoPage(found);
        }
        if (m_listener != null) {
            m_listener.OnPDFFound(found >= 0);
            if (found >= 0) m_listener.OnPDFInvalidate(false);
        }
    }

    /** Points to pixels for the current page fitted into the window; 0 without size or pages. */
    private float fit() {
        if (m_doc == null || m_w <= 0 || m_h <= 0 || m_doc.GetPageCount() == 0) return 0;
        float pw = m_doc.GetPageWidth(m_pageno);
        float ph = m_doc.GetPageHeight(m_pageno);
        if (pw <= 0 || ph <= 0) return 0;
        return Math.min(m_w / pw, m_h / ph);
    }

    private float left(float pw, float k) {
        return (m_w - pw * k) / 2 + m_offx;
    }

    private float top(float ph, float k) {
        return (m_h - ph * k) / 2 + m_offy;
    }

    /** Shifts the page so that page point (px, py) is under view point (x, y). */
    private void place(float px, float py, float x, float y) {
        float k = fit() * m_scale;
        if (k <= 0) return;
        float pw = m_doc.GetPageWidth(m_pageno);
        float ph = m_doc.GetPageHeight(m_pageno);
        m_offx = x - px * k - (m_w - pw * k) / 2;
        m_offy = y - (ph - py) * k - (m_h - ph * k) / 2;
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return m_listener != null && m_listener.OnPDFSingleTapped(e.getX(), e.getY());
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return m_listener != null && m_listener.OnPDFDoubleTapped(e.getX(), e.getY());
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (m_listener != null) m_listener.OnPDFLongPressed(e.getX(), e.getY());
        }

        @Override
        public void onShowPress(MotionEvent e) {
            if (m_listener != null) m_listener.OnPDFShowPressed(e.getX(), e.getY());
        }

        /** A fling to the left shows the next page, to the right the previous one. */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            if (m_doc == null || Math.abs(vx) <= Math.abs(vy)) return false;
            int page = vx < 0 ? m_pageno + 1 : m_pageno - 1;
            if (page < 0 || page >= m_doc.GetPageCount()) return false;
            vGotoPage(page);
            if (m_listener != null) m_listener.OnPDFInvalidate(false);
            return true;
        }
    }
}
