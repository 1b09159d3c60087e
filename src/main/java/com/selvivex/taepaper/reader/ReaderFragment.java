/*
 * Shows one PDF document in a fragment: onCreate opens it from a file path, a raw resource or an
 * asset, and onCreateView wires it into the page view and thumbnail strip, builds a two-level
 * table of contents for the host activity and restores the last page. The options menu drives
 * fullscreen, thumbnails, the TOC, text search, export and a page grid. The grid needs thumbnails
 * that render() produces on a background thread into KioskApp's shared list. A progress dialog
 * covers the wait, and finishedRendering() opens the grid if the user is still waiting. The host
 * activity must implement CallbackInterface, and its application object must implement
 * GAPDFTrackCallback.
 */
package com.selvivex.taepaper.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.Toast;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.radaee.util.PDFAssetStream;
import com.radaee.util.PDFThumbView;
import com.radaee.view.PDFVPage;
import com.radaee.view.PDFViewThumb;
import com.selvivex.taepaper.KioskApp;
import com.selvivex.taepaper.R;
import com.selvivex.taepaper.util.SystemUiHider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsMenu;

/**
 * The listener interfaces feed view taps, thumbnail clicks, page changes and annotation clicks
 * back into this class, which moves the page view, the thumbnail strip and the system UI in step.
 */
@EFragment
@OptionsMenu(R.menu.reader)
public class ReaderFragment extends Fragment implements ToggleListener, PDFViewThumb.PDFThumbListener,
        ReaderController.PDFReaderListener {

    /**
     * Bundle key under which onSaveInstanceState stores the current page; onCreateView reads it
     * back before currentPage is considered.
     */
    public static final String KEY_PAGE_NR = "PAGE_NR";
    private static final String TAG = "ReaderFragment";
    /**
     * Flags passed to the {@link SystemUiHider}.
     */
    private static final int HIDER_FLAGS = 0;
    /**
     * The instance of the {@link SystemUiHider} for this fragment.
     */
    SystemUiHider mSystemUiHider;
    private static final int STARTUP_HIDE_DELAY_MILLIS = 2000;
    ProgressDialog progressDialog;
    /**
     * True while the grid-loading dialog is wanted. The instance is retained, so the flag survives
     * view recreation and onCreateView shows the dialog again.
     */
    boolean dialog;
    /**
     * Set only in onDestroy when the activity is finishing; render() checks it before each page
     * and stops.
     */
    boolean cancelledTask;
    /**
     * True once render() has gone through every page without cancellation; cleared in onCreateView
     * when KioskApp holds no pages, so a new render starts.
     */
    boolean rendered;
    /**
     * Document source, checked in this order in onCreate: file path, raw resource id, asset path.
     * Only the file path makes export possible.
     */
    @FragmentArg
    String pathToPDF = null;
    @FragmentArg
    Integer PDFResourceId = null;
    @FragmentArg
    String pathToAssetPDF = null;

    @FragmentArg
    String title;

    /**
     * Page to show when the view is created or the fragment is shown again; set by setGridPage and
     * by onDetach, cleared when the fragment is hidden.
     */
    private Integer currentPage;
    private CallbackInterface callbackInterface;

    private Document doc;

    private ReaderController m_vPDF = null;
    private PDFThumbView m_vThumb = null;
    private View adView = null;

    boolean tocEmpty; // true => EmptyTOC
    boolean showToc; // true => showTocDrawer on firstStart
    private TocExpandableAdapter adapter;
    private ArrayList<TocElement> outlines;
    private List<TocElement> groupHeader;
    private HashMap<TocElement, List<TocElement>> childData;
    /**
     * Thumbnail width and height in pixels, taken from the first page rendered and then used for
     * every page.
     */
    int iw;
    int ih;

    /**
     * Result of opening the document: null when no source was supplied, 0 on success, any other
     * value is an error code shown in a toast.
     */
    Integer ret = null;
    boolean rendering; // async render currently running
    /**
     * Pending hides are cancelled when search opens or the grid dialog appears, so the bars do not
     * vanish while the user works with them.
     */
    Handler mHideHandler = new Handler();
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSystemUiHider != null) {
                mSystemUiHider.hide();
            }
        }
    };
    SearchView searchView;
    /**
     * Last query passed to PDFFindStart; submitting the same text again steps to the next hit
     * instead of restarting the search.
     */
    String str_find;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written only while the page view exists; after onDetach m_vPDF is null and nothing is
        // saved.
        if (m_vPDF != null) {
            outState.putInt(KEY_PAGE_NR, m_vPDF.getCur_page());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Retaining the instance keeps doc, the render flags and currentPage across configuration
        // changes, so the document is opened here only once.
        setRetainInstance(true);
        // Drops thumbnails left from an earlier document so the grid never mixes two files.
        KioskApp.clearPages();
		/* Initializing */
        Global.Init(getActivity());
        // Zoomlevel
        Global.zoomLevel = 4.0f;

        showToc = false;
        doc = new Document();
        doc.Close();
        // The first non-null source wins; if none is set, ret stays null and onCreateView reports
        // it.
        if (pathToPDF != null) {
            ret = doc.Open(pathToPDF, null);
        } else {

            if (PDFResourceId != null) {
                InputStream in_s = this.getResources().openRawResource(PDFResourceId);
                // Wraps the raw resource stream so the PDF library can read it through OpenStream.
                PDFInputStreamStream ms = new PDFInputStreamStream();
                ms.open(in_s, null);
                ret = doc.OpenStream(ms, null);
            } else {
                if (pathToAssetPDF != null) {
                    PDFAssetStream pas = new PDFAssetStream();
                    pas.open(getActivity().getAssets(), pathToAssetPDF);
                    ret = doc.OpenStream(pas, null);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        outlines = new ArrayList<TocElement>();

        // Outlines are flattened depth-first and regrouped into headers and children for the
        // expandable drawer. A document without outlines marks the TOC as empty and rebuilds the
        // menu so the TOC item is removed.
        if (doc.GetOutlines() != null) {
            extractOutline(doc.GetOutlines(), outlines, 0);
            createGroupData();
            adapter = new TocExpandableAdapter(getActivity(), groupHeader, childData);
            callbackInterface.initTOC(adapter);
        } else {
            tocEmpty = true;
            getActivity().invalidateOptionsMenu();
        }
        if (ret == null) {
            Toast.makeText(getActivity(),
                    getString(R.string.error_no_pdf_identifier_supplied), Toast.LENGTH_LONG).show();
            getActivity().finish();
        }

        // An empty shared page list means no finished thumbnail set exists, so the grid must be
        // rendered again.
        if(KioskApp.getPages().isEmpty()){
            rendered = false;
        }

        View view = inflater.inflate(R.layout.activity_reader, container, false);

        m_vPDF = (ReaderController) view.findViewById(R.id.PDFView);
        m_vPDF.setToggleListener(this); // Custom: EventListener from
        // ReaderController to toggle ui

        m_vThumb = (PDFThumbView) view.findViewById(R.id.PDFThumb);

        adView = view.findViewById(R.id.reader_adview);

        if (!tocEmpty) {
            callbackInterface.initTOC(adapter);
        }

        // showToc is a one-shot request: the drawer is opened once and the flag reset.
        if (showToc) {
            callbackInterface.handleMenuTocClick();
            showToc = false;
        }

        // A non-zero ret is an open error; only ret == 0 reaches the view setup below.
        if (ret != null && ret != 0) {
            Toast.makeText(getActivity(), getString(R.string.error_open_pdf, ret),
                    Toast.LENGTH_LONG).show();
            getActivity().finish();
        } else if (ret != null) {
            try {
                m_vPDF.PDFOpen(doc, false, this);
                m_vThumb.thumbOpen(doc, this);
                setSystemUiHider(getActivity());
                // A page saved in a recreated state takes precedence over currentPage.
                if (savedInstanceState != null) {
                    int pageNr = savedInstanceState.getInt(KEY_PAGE_NR);
                    if (m_vPDF != null) {
                        m_vPDF.PDFGotoPage(pageNr);
                    }
                }else if(currentPage!=null){
                    if (m_vPDF != null) {
                        m_vPDF.PDFGotoPage(currentPage);
                    }
                }
                // Thumbnails are rendered only when the grid feature is enabled and no render has
                // finished or is running.
                if (getResources().getBoolean(R.bool.kiosk_grid_enabled)) {
                    if (!rendered && !rendering) {
                        render(doc);
                    }
                }

            } catch (OutOfMemoryError e) {
                getActivity().finish();
            }
        }
        // Reopens the loading dialog if the grid was requested before the view was recreated.
        if (dialog) {
            showDialog();
        }
        // The application object must implement GAPDFTrackCallback, or this cast throws.
        GAPDFTrackCallback tracker = (GAPDFTrackCallback) getActivity().getApplication();
        tracker.trackPDFScreen(title);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (currentPage != null) {
                if (m_vPDF != null) {
                    m_vPDF.PDFGotoPage(currentPage);
                }
            }
        } else {
            currentPage = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Each item is dropped when its resource flag is off; the TOC item also goes when the
        // document has no outlines.
        if (!getResources().getBoolean(R.bool.reader_show_open_in)) {
            menu.removeItem(R.id.action_open);
        }
        if (!getResources().getBoolean(R.bool.reader_show_thumb_toggle)) {
            menu.removeItem(R.id.action_thumbs);
        }
        if (!getResources().getBoolean(R.bool.reader_show_fullscreen_toggle)) {
            menu.removeItem(R.id.action_fullscreen);
        }
        if (!getResources().getBoolean(R.bool.reader_show_toc_toggle)
                || tocEmpty) {
            menu.removeItem(R.id.action_toc);
        }
        if (!getResources().getBoolean(R.bool.reader_show_search_toggle)) {
            menu.removeItem(R.id.action_search);
        }
        if (!getResources().getBoolean(R.bool.kiosk_grid_enabled)) {
            menu.removeItem(R.id.action_grid);
        }
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = searchItem != null ? (SearchView) searchItem.getActionView() : null;
        if (searchView != null) {
            // Next and back stay visible only while the search field is open.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    menu.findItem(R.id.action_next).setVisible(false);
                    menu.findItem(R.id.action_back).setVisible(false);
                    return false;
                }
            });

            searchView.setOnSearchClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mHideHandler.removeCallbacks(mHideRunnable);
                    menu.findItem(R.id.action_next).setVisible(true);
                    menu.findItem(R.id.action_back).setVisible(true);

                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // The same query as before advances to the next hit; a new non-empty query
                    // starts a fresh search and jumps to its first hit. Returning true marks the
                    // submit as handled.
                    if (str_find != null && query != null && query.compareTo(str_find) == 0) {
                        m_vPDF.PDFFind(1);
                    } else if (query != null && query.length() > 0) {
                        m_vPDF.PDFFindStart(query, false, false);
                        m_vPDF.PDFFind(1);
                        str_find = query;
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Text changes are not acted on; searching happens only on submit.
                    return false;
                }
            });

        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * get SystemUiHider for this Fragment and set a OnVisibilityChangeListener
     *
     * @param act
     */
    public void setSystemUiHider(final Activity act) {
        mSystemUiHider = SystemUiHider.getInstance(act, m_vPDF, HIDER_FLAGS);
        mSystemUiHider.setup();
        mSystemUiHider
                .setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {

                    @Override
                    public void onVisibilityChange(boolean visible) {
                        // Hiding removes the thumbnails, ad, TOC drawer and action bar. Showing
                        // brings back the thumbnails, ad and action bar but leaves the TOC closed.
                        if (!visible) {
                            m_vThumb.setVisibility(View.GONE);
                            adView.setVisibility(View.GONE);
                            if (callbackInterface.getTOC() != null) {
                                callbackInterface.getTOC().setVisibility(View.GONE);
                            }
                            act.getActionBar().hide();
                        } else {
                            m_vThumb.setVisibility(View.VISIBLE);
                            adView.setVisibility(View.VISIBLE);
                            act.getActionBar().show();
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        if ((item.getItemId() == android.R.id.home)) {
            getActivity().finish();
        } else if (item.getItemId() == R.id.action_fullscreen) {
            m_vPDF.toggleUI();
        } else if (item.getItemId() == R.id.action_thumbs) {
            if (m_vThumb.getVisibility() == View.VISIBLE) {
                m_vThumb.setVisibility(View.GONE);
            } else {
                m_vThumb.setVisibility(View.VISIBLE);
            }
        } else if (item.getItemId() == R.id.action_toc) {
            callbackInterface.handleMenuTocClick();
        } else if (item.getItemId() == R.id.action_grid) {
            // The grid opens at once only when the thumbnail set is complete. Otherwise the
            // progress dialog is shown, and finishedRendering opens the grid later.
            if(callbackInterface != null && rendered){
                callbackInterface.gridClicked();
            }else {
                showDialog();
            }
        } else if ((item.getItemId() == R.id.action_back)) {
            // Back and next repeat the submit handler's search logic and differ only in direction:
            // -1 steps to the previous hit, 1 to the next.
            searchView.clearFocus();
            if (str_find != null && searchView.getQuery() != null
                    && searchView.getQuery().toString().compareTo(str_find) == 0) {
                m_vPDF.PDFFind(-1);
            } else if ((searchView.getQuery().toString() != null)
                    && searchView.getQuery().toString().length() > 0) {
                m_vPDF.PDFFindStart(searchView.getQuery().toString(), false, false);
                m_vPDF.PDFFind(-1);
                str_find = searchView.getQuery().toString();
            }
        } else if ((item.getItemId() == R.id.action_next)) {
            searchView.clearFocus();
            if (str_find != null && searchView.getQuery() != null
                    && searchView.getQuery().toString().compareTo(str_find) == 0) {
                m_vPDF.PDFFind(1);
            } else if ((searchView.getQuery().toString() != null)
                    && searchView.getQuery().toString().length() > 0) {
                m_vPDF.PDFFindStart(searchView.getQuery().toString(), false, false);
                m_vPDF.PDFFind(1);
                str_find = searchView.getQuery().toString();
            }
        } else if ((item.getItemId() == R.id.action_export)) {
            exportFile();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Appends the outline, then recurses into its first child one level deeper, then into its next
     * sibling at the same level, giving a pre-order list. Example: A with children A1 and A2,
     * followed by B, yields A(0), A1(1), A2(1), B(0).
     */
    public void extractOutline(Document.Outline outline,
                               ArrayList<TocElement> tableOfContent, int level) {
        if (tableOfContent == null) {
            tableOfContent = new ArrayList<TocElement>();
        }
        tableOfContent.add(new TocElement(outline, level));
        if (outline != null && outline.GetChild() != null) {
            this.extractOutline(outline.GetChild(), tableOfContent, level + 1);
        }
        if (outline != null && outline.GetNext() != null) {
            this.extractOutline(outline.GetNext(), tableOfContent, level);
        }

    }

    /**
     * Splits the flat outline list into groups: each level 0 or 1 entry starts a new header, and
     * deeper entries become children of the latest header. Example with levels 0,1,2,2,1,2: the
     * headers are entries 0, 1 and 4; entry 0 maps to an empty list, entry 1 to entries 2 and 3,
     * and entry 4 to entry 5.
     */
    private void createGroupData() {
        List<TocElement> childEntries = new ArrayList<TocElement>();
        this.childData = new HashMap<TocElement, List<TocElement>>();
        groupHeader = new ArrayList<TocElement>();

        for (int i = 0; i < outlines.size(); i++) {
            if (outlines.get(i).level == 0 || outlines.get(i).level == 1) {
                // When a new header starts, the children collected so far are stored under the
                // previous header.
                if (i > 0 && !groupHeader.isEmpty()) {
                    childData.put(groupHeader.get(groupHeader.size() - 1), childEntries);
                    childEntries = new ArrayList<TocElement>();
                }
                // The first entry shows the fragment's title argument as its alternate title.
                if (i == 0) {
                    outlines.get(i).setAlternateTitle(title);
                }
                groupHeader.add(outlines.get(i));
            } else {
                childEntries.add(outlines.get(i));
            }
            // The last element closes the final group.
            if (i == outlines.size() - 1) {
                childData
                        .put(groupHeader.get(groupHeader.size() - 1), childEntries);
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement CallbackInterface, or this cast throws.
        callbackInterface = (CallbackInterface) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Replaces any pending hide with one that runs after delayMillis.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    @Override
    public void toggle() {
        // Flips the bars through the hider, which onCreateView sets up only after the document
        // opened successfully.
        mSystemUiHider.toggle();
    }

    @Override
    public void OnPageClicked(int pageno) {
        m_vPDF.PDFGotoPage(pageno);

    }

    @Override
    public void OnPageChanged(int pageno) {
        // Keeps the thumbnail strip in step with the page shown.
        m_vThumb.thumbGotoPage(pageno);
    }

    @Override
    public void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot) {
        // A non-negative destination is a page index inside the document. Otherwise a URI, if
        // present, is passed to VideoActivity under the extra "URL".
        if (annot != null) {
            int dest = annot.GetDest();
            if (dest >= 0) {
                m_vPDF.PDFGotoPage(dest);
            } else {
                String uri = annot.GetURI();
                if (uri != null) {
                    Intent i = new Intent(getActivity(), VideoActivity.class);
                    i.putExtra("URL", uri);
                    startActivity(i);
                }
            }
        }

    }

    /**
     * Runs on a background thread through the annotation, creating one numbered thumbnail per page
     * and appending each to KioskApp's shared list in page order. The divider shrinks the page
     * size: 2 at extra-high density and above, 2.5 below. At divider 2, a 600 x 800 page gives a
     * 300 x 400 thumbnail. Cancellation leaves rendered and rendering as they were.
     */
    @Background
    public void render(Document doc) {

        Bitmap bitmap = null;
        rendering = true;
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        double divider = 2;
        if (density < DisplayMetrics.DENSITY_XHIGH) {
            divider = 2.5d;
        }
        Log.d(TAG, "Divider: " + divider);
        for (int i = 0; i < doc.GetPageCount(); i++) {
            if (cancelledTask) {
                break;
            }
            bitmap = null;
            Page page = doc.GetPage(i);

            float w = doc.GetPageWidth(i);
            float h = doc.GetPageHeight(i);

            // The size is fixed by the first page, so every grid cell is equal.
            if (iw == 0) {
                iw = (int) (w / divider);
                ih = (int) (h / divider);
            }
            try {
                Bitmap bmp = Bitmap.createBitmap(iw, ih, Bitmap.Config.ARGB_8888);
                bmp.eraseColor(Color.TRANSPARENT);
                // The smaller of the two scale factors keeps the whole page inside the bitmap.
                // Example: an 800 x 600 page in a 300 x 400 bitmap gives 0.375 and 0.667. The page
                // uses 0.375 and fills 300 x 225, starting 87.5 pixels from the top.
                float ratiox = (float) iw / w;
                float ratioy = (float) ih / h;
                if (ratiox > ratioy) {
                    ratiox = ratioy;
                }

                // If RenderThumb returns false, the page is rendered in full: a white box is
                // painted where the page lands, then the page is drawn into it.
                if (!page.RenderThumb(bmp)) {
                    Paint paint = new Paint();
                    Canvas canvas = new Canvas(bmp);

                    paint.setARGB(255, 255, 255, 255);
                    canvas.drawRect((iw - w * ratiox) / 2f, (ih - h * ratiox) / 2f, (iw + w * ratiox)
                            / 2f, (ih + h * ratiox) / 2f, paint);
                    // The negative y scale flips the page's upward y axis into the bitmap's
                    // downward one, with the origin at the lower-left corner of the centred box.
                    Matrix mat = new Matrix(ratiox, -ratiox, (iw - w * ratiox) / 2f,
                            (ih + h * ratiox) / 2f);
                    if (page.RenderToBmp(bmp, mat)) {
                        bitmap = bmp;
                    }
                    mat.Destroy();
                    // An unfinished render is discarded, so that page adds nothing to the list.
                    if (!page.RenderIsFinished()) {
                        bmp.recycle();
                        bitmap = null;
                    }
                } else {
                    bitmap = bmp;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                drawPageNumber(bitmap, i);
                KioskApp.addBitmap(bitmap);
            }
            Log.d(TAG, String.format("Created Bitmap for Page %s!", i + 1));
        }
        // A cancelled run neither marks the set as complete nor opens the grid.
        if (!cancelledTask) {
            rendered = true;
            rendering = false;
            Log.d(TAG, "Finished Rendering!");
            finishedRendering();
        }
    }

    /**
     * Draws the 1-based page number centred near the bottom, inside a translucent grey rounded
     * box. The text size is a tenth of the width, so a 300-pixel thumbnail gets 30-pixel text; the
     * row h sits at 90% of the height.
     */
    private void drawPageNumber(Bitmap bmp, int page) {
        if (!bmp.isRecycled()) {
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint();

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x80666666);
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);
            int w = bmp.getWidth();
            int h = (int) (bmp.getHeight() * .9f);

            paint.setTextSize(bmp.getWidth() / 10);
            Rect bounds = new Rect();

            String text = String.valueOf(page + 1);


            paint.getTextBounds(text, 0, text.length(),
                    bounds);

            int textheight = bounds.bottom - bounds.top;
            // The half-width is at least two thirds of the text height, so single digits still get
            // a wide box.
            int textwidth = (int) Math.max((bounds.right - bounds.left), (2f * textheight) / 3f);

            // The box spans textwidth on each side of the centre and textheight above and below h.
            RectF rect = new RectF(w / 2 - textwidth, h - textheight, w / 2
                    + textwidth, h + (textheight));

            canvas.drawRoundRect(rect, 8f, 8f, paint);

            paint.setColor(Color.WHITE);
            canvas.drawText(text, w / 2, (h + textheight / 2), paint);
        }
    }

    /**
     * Only stores the page; goToPage or showing the fragment again performs the jump.
     */
    public void setGridPage(int page) {
        currentPage = page;
    }

    /**
     * Expects setGridPage to have been called, since currentPage is unboxed for PDFGotoPage.
     */
    public void goToPage() {
        if (m_vPDF != null) {
            m_vPDF.PDFGotoPage(currentPage);
        }
    }

    /**
     * Called at the end of a full render. It opens the grid only if the dialog was still wanted,
     * and the user clears that by cancelling the dialog.
     */
    private void finishedRendering() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (dialog && callbackInterface != null) {
            callbackInterface.gridClicked();
        }

    }

    /**
     * The dialog is cancellable, and any dismissal clears dialog, so a render that finishes
     * afterwards will not open the grid.
     */
    private void showDialog() {
        mHideHandler.removeCallbacks(mHideRunnable);
        dialog = true;
        progressDialog = ProgressDialog.show(getActivity(), "",
                getResources().getString(R.string.grid_load));
        progressDialog.setCancelable(true);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                ReaderFragment.this.dialog = false;
            }
        });
    }

    /**
     * URIs, media, attachments, 3D content and text selections reported by the view are not acted
     * on by this fragment.
     */
    @Override
    public void OnOpenURI(String uri) {

    }

    @Override
    public void OnOpenMovie(String path) {

    }

    @Override
    public void OnOpenSound(int[] paras, String path) {

    }

    @Override
    public void OnOpenAttachment(String path) {

    }

    @Override
    public void OnOpen3D(String path) {

    }

    @Override
    public void OnSelectEnd(String text) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbackInterface = null;
        // Remembers the page so the view recreated on reattach returns to it.
        currentPage = m_vPDF.getCur_page();
        if (m_vThumb != null) {
            m_vThumb.thumbClose();
            m_vThumb = null;
        }
        if (m_vPDF != null) {
            m_vPDF.PDFClose();
            m_vPDF = null;
        }
        adView = null;
        mSystemUiHider = null;
        Global.RemoveTmp();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a finishing activity cancels the background render and empties the shared
        // thumbnails; otherwise both are kept.
        if (getActivity().isFinishing()) {
            cancelledTask = true;
            KioskApp.clearPages();
            Log.d(TAG, "Cancelling render task");
        }
        if (m_vThumb != null) {
            m_vThumb.thumbClose();
            m_vThumb = null;
        }
        if (m_vPDF != null) {
            m_vPDF.PDFClose();
        }
        // The document is closed last, after the views that use it.
        if (doc != null) {
            doc.Close();
            doc = null;
        }
        Global.RemoveTmp();
    }

    /**
     * Copies the file at pathToPDF to HydroMagazin/<title>.pdf on external storage, replacing any
     * existing file there; documents opened from resources or assets have no pathToPDF and get the
     * error toast.
     */
    void exportFile() {
        //Create a folder and copy file to a HydroMagazin folder on sdcard
        String root = Environment.getExternalStorageDirectory().toString();
        // The folder name is fixed, and mkdirs leaves an existing folder as it is.
        File myDir = new File(root + "/HydroMagazin");
        myDir.mkdirs();
        String fname = title + ".pdf";

        File newFile = new File(myDir, fname);
        if (newFile.exists()) {
            newFile.delete();
        }
        File oldFile = pathToPDF != null ? new File(pathToPDF) : null;
        if (oldFile != null && newFile != null) {

            try {

                copyFileUsingFileChannels(oldFile, newFile);
                // Success is reported in a dialog that names the target file.
                new AlertDialog.Builder(getActivity()).setTitle("PDF Export")
                        .setMessage("PDF File exported to \n[sdcard]/HydroMagazin/" + newFile.getName()).setPositiveButton("Ok", null)
                        .show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity().getApplicationContext(), "Error exporting File",
                        Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getActivity().getApplicationContext(), "Error exporting File",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies with one transferFrom over the source size. Each channel that was opened is closed in
     * finally, even when opening the output or copying throws.
     */
    private static void copyFileUsingFileChannels(File source, File dest) throws IOException {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inputChannel = new FileInputStream(source).getChannel();
            outputChannel = new FileOutputStream(dest).getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } finally {
            if (inputChannel != null) {
                inputChannel.close();
            }
            if (outputChannel != null) {
                outputChannel.close();
            }
        }
    }

    /**
     * Implemented by the application object; onCreateView reports the document title through it
     * each time the view is created.
     */
    public interface GAPDFTrackCallback {
        void trackPDFScreen(String screenName);
    }

}
