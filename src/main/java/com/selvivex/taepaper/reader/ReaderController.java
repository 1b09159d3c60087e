/*
 * Custom view that renders a PDF through a dual-page PDFView and relays its drawing, scrolling,
 * touches and callbacks. PDFOpen closes any earlier view, builds a layout with the first page
 * alone and later pages paired, opens the document and sizes it to this view; draw, scroll and
 * touch calls are forwarded to it afterwards. A page jump asked for before the view has a size is
 * kept in m_goto_pageno and applied by PDFOpen or onSizeChanged. Confirmed single taps toggle the
 * surrounding UI, while annotation taps and page changes reach the PDFReaderListener. Search and
 * page jumps need PDFOpen to have run.
 */
package com.selvivex.taepaper.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.view.PDFVPage;
import com.radaee.view.PDFView;
import com.radaee.view.PDFViewDual;

public class ReaderController extends View implements PDFView.PDFViewListener {
    public boolean m_lock_resize = false;

    PDFView m_pdv;
    /**
     * Last page reported to the listener; starting at 0, a first change to page 0 is not reported.
     */
    private int m_pageno = 0;
    /**
     * Negative means no pending jump.
     */
    private int m_goto_pageno = -1;
    private GestureDetector m_gestureDetector;
    private ToggleListener toggleListener;
    private PDFReaderListener m_listener;
    int SWIPE_MIN_DISTANCE;
    int SWIPE_THRESHOLD_VELOCITY;
    ViewConfiguration vc;

    /**
     * Of these callbacks, this class itself calls only OnAnnotClicked and OnPageChanged.
     */
    public interface PDFReaderListener {
        void OnOpenURI(String uri);
        void OnOpen3D(String path);
        void OnOpenMovie(String path);
        void OnOpenSound(int[] para, String path);
        void OnOpenAttachment(String path);
        void OnAnnotClicked(PDFVPage page, Page.Annotation annot);
        void OnSelectEnd(String str);
        void OnPageChanged(int pageno);
    }

    public ReaderController(Context context) {
        super(context);
        init();
    }

    public ReaderController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }
    public void init(){

        // Density-scaled platform thresholds, read once per construction.
        vc = ViewConfiguration.get(this.getContext());
        SWIPE_MIN_DISTANCE = vc.getScaledPagingTouchSlop();
        SWIPE_THRESHOLD_VELOCITY = vc.getScaledMinimumFlingVelocity();
    }

    public void setToggleListener(ToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing until PDFOpen has made a view.
        if( m_pdv != null ) m_pdv.vDraw(canvas);
    }

    public void PDFOpen( Document doc, boolean rtol, PDFReaderListener listener )
    {   Log.v("TAG", "PDFOPEN");
        // Closes any previous view so reopening never leaves two open at once.
        PDFClose();
        m_listener = listener;
        PDFViewDual pdf = new PDFViewDual(getContext());
        // first page is shown alone, all following pages as pairs
        boolean paras[] = new boolean[doc.GetPageCount()];
        // For 5 pages the flags become false, true, true, true, true; an empty document leaves an
        // empty array.
        if( paras.length > 0 )
        {
            paras[0] = false;
            for(int cur = 1; cur < paras.length; cur++)
                paras[cur] = true;
        }
        pdf.vSetLayoutPara(null, paras, rtol);
        m_pdv = pdf;
        int back_color = 0;
        m_gestureDetector = new GestureDetector(getContext(), new MyGestureListener());
        m_pdv.vOpen(doc, 4, back_color, this);
        // The position is read before the resize so it can be put back after it when no page jump
        // is pending.
        PDFView.PDFPos pos = m_pdv.vGetPos(0, 0);
        // Before layout the size is 0 by 0; onSizeChanged resizes again once the real size is
        // known.
        m_pdv.vResize(getWidth(), getHeight());
        // A pending jump wins over the saved position and is cleared so it runs once.
        if( m_goto_pageno >= 0 )
        {
            m_pdv.vGotoPage(m_goto_pageno);
            m_goto_pageno = -1;
        }
        else if( pos != null ) m_pdv.vSetPos(pos, 0, 0);
        invalidate();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh ) {
        super.onSizeChanged(w, h, oldw, oldh);
        if( m_pdv == null ) return;
        PDFView.PDFPos pos = m_pdv.vGetPos(0, 0);
        m_pdv.vResize(w, h);
        // Unlike PDFOpen, this path also centres the pending page.
        if( m_goto_pageno >= 0 )
        {
            m_pdv.vGotoPage(m_goto_pageno);
            m_pdv.vCenterPage(m_goto_pageno);
            m_goto_pageno = -1;
        }
        else if( pos != null ) m_pdv.vSetPos(pos, 0, 0);
    }

    public void PDFClose()
    {
        if( m_pdv != null ) m_pdv.vClose();
        m_pdv = null;
    }

    public void toggleUI() {
        if (toggleListener != null) {
            toggleListener.toggle();
        }
    }

    public void onInvalidate()
    {
        if( m_pdv != null )
            invalidate();
    }
    public int getCur_page()
    {
        return m_pageno;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the gesture detector reports as handled never reach the PDF view.
        if( m_gestureDetector.onTouchEvent(event))
            return true;
        if (m_pdv != null)
            return m_pdv.vTouchEvent(event);
        return false;
    }

    public PDFView getPDFView() {
        return m_pdv;
    }

    public void PDFFindStart( String text, boolean match_case, boolean whole_word )
    {
        // Needs an open view; calling this before PDFOpen would dereference null.
        m_pdv.vFindStart(text, match_case, whole_word);
    }
    public void PDFFind( int dir )
    {
        m_pdv.vFind( dir );
    }
    public void PDFGotoPage( int pageno )
    {
        // view not laid out yet: remember the page and go there on resize
        if( m_pdv.vGetWinH() <= 0 || m_pdv.vGetWinW() <= 0 )
        {
            // For example, PDFGotoPage(7) before layout stores 7, and the first onSizeChanged
            // jumps to and centres page 7.
            m_goto_pageno = pageno;
            return;
        }
        m_pdv.vGotoPage(pageno);
        m_pdv.vCenterPage(pageno);
        invalidate();
    }
    @Override
    public void OnPDFPageDisplayed(Canvas canvas, PDFVPage page) {
    }

    @Override
    public boolean OnPDFSingleTapped(float x, float y) {
        // Maps the tap into page coordinates and hit-tests annotations there.
        PDFView.PDFPos pos = m_pdv.vGetPos((int)x, (int)y);
        PDFVPage vpage = m_pdv.vGetPage(pos.pageno);
        Page page = vpage.GetPage();
        Page.Annotation annot = page == null ? null : page.GetAnnotFromPoint( pos.x, pos.y );
        // False tells the PDF view the tap was not used.
        if( annot == null ) return false;
        if( m_listener != null ) m_listener.OnAnnotClicked(vpage, annot);
        return true;
    }

    @Override
    public void OnPDFShowPressed(float x, float y) {
    }

    @Override
    public void OnPDFLongPressed(float x, float y) {
    }

    @Override
    public boolean OnPDFDoubleTapped(float x, float y) {
        // Zoom steps up until the next step would reach zoomLevel, then resets; with scale 1, step
        // 1 and level 3 a tap gives 2, and the next, since 3 is not below 3, returns to the
        // minimum scale.
        if (m_pdv.vGetScale() + Global.zoomStep < Global.zoomLevel) {
            m_pdv.vSetScale(m_pdv.vGetScale() + Global.zoomStep, x, y);
        } else {
            m_pdv.vSetScale(m_pdv.vGetMinScale(), x, y);
        }
        return true;
    }

    @Override
    public void OnPDFFound(boolean found) {
        // A toast is shown only for a miss; a hit gives no notice here.
        if( !found ) Toast.makeText(getContext(), "No Results found", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void OnPDFInvalidate(boolean post) {
        // postInvalidate may be called off the UI thread, while invalidate must run on it.
        if( post ) postInvalidate();
        else invalidate();
    }
    @Override
    public void OnPDFSelectEnd() {
    }

    @Override
    public void computeScroll(){
        // Forwarding lets the PDF view advance its scroll animation on each frame.
        if( m_pdv != null ) m_pdv.vComputeScroll();
    }

    @Override
    public void OnPDFSelecting(Canvas canvas, int[] start, int[] finish) {
    }

    @Override
    public void OnPDFPageChanged(int page) {
        // Only real changes are passed on; with no listener, m_pageno stays unchanged.
        if( m_listener != null && page != m_pageno )
        {
            m_pageno = page;
            m_listener.OnPageChanged(page);
        }
    }

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Fires only once a tap is known not to be part of a double tap, so double-tap zoom does
         * not also toggle the UI.
         */
        @Override public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleUI();
            return true;
        }
    }
}
