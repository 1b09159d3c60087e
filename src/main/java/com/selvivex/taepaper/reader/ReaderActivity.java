/*
 * Hosts a fullscreen PDF reader whose container holds one reader fragment and, on demand, a page
 * grid fragment, with an expandable contents list beside them. On creation it looks up both
 * fragments by tag, so a recreated activity reuses the restored ones; it builds a reader from the
 * intent extras only when neither exists. gridClicked hides the reader under a fresh grid. Grid
 * entry clicks, reader clicks and contents clicks hide the grid and show the reader again, and the
 * first and last of these hand it a page through setGridPage first. initTOC must have run before
 * the contents list reacts to clicks.
 */
package com.selvivex.taepaper.reader;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.selvivex.taepaper.R;
import com.selvivex.taepaper.util.SystemUiHider;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ViewById;

@EActivity
@Fullscreen
public class ReaderActivity extends Activity implements CallbackInterface {

    /**
     * Both fragments are filled in onCreate from the fragment manager, and the grid is replaced on
     * each gridClicked.
     */
    private ReaderFragment readerFragment;
    private GridFragment gridFragment;
    /**
     * These tags let onCreate find the fragments again after the activity is recreated, so they
     * must match the tags used in add().
     */
    private static final String READER_FRAGMENT_TAG = "ReaderFragment";
    private static final String GRID_FRAGMENT_TAG = "GridFragment";

    /**
     * Bound by the generated subclass once the content view is set, so it is not usable earlier in
     * onCreate.
     */
    @ViewById
    ExpandableListView tocList;


    SystemUiHider mSystemUiHider;

    public final String KEY_PAGE_NR = "PAGE_NR";

    /**
     * Injected from the launching intent; the three PDF source extras go unchanged into the reader
     * fragment builder, and the title sets both the action bar and the fragment.
     */
    @Extra
    String title;

    @Extra
    String pathToPDF = null;

    @Extra
    Integer PDFResourceId = null;

    @Extra
    String pathToAssetPDF = null;

    /**
     * Activity.findViewById is generic since API 26; this plain form is the one the generated
     * class's HasViews asks for.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @AfterViews
    public void initUI() {
        // Runs after views are bound and sets the title again, in case it was not yet available
        // when onCreate set it.
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setTitle(title);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Must be requested before setContentView; the overlay lets the reader draw under the
        // action bar.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate(savedInstanceState);

            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setTitle(title);

            setContentView(R.layout.activity_reader_container);

            // After recreation the framework has already re-added these fragments, so reusing them
            // avoids stacking a second reader.
            readerFragment = (ReaderFragment) getFragmentManager().findFragmentByTag(READER_FRAGMENT_TAG);
            gridFragment = (GridFragment) getFragmentManager().findFragmentByTag(GRID_FRAGMENT_TAG);

            if (readerFragment == null && gridFragment == null) {
                readerFragment = ReaderFragment_.builder()
                        .pathToAssetPDF(pathToAssetPDF)
                        .pathToPDF(pathToPDF)
                        .PDFResourceId(PDFResourceId)
                        .title(title)
                        .build();

                getFragmentManager().beginTransaction()
                        .add(R.id.container,
                                readerFragment,
                                READER_FRAGMENT_TAG)
                        .commit();
            }
    }

    /**
     * Each call builds a new grid and adds it over the hidden reader, in place of the grid shown
     * before. commitAllowingStateLoss lets this run after state is saved, but then the change can
     * be lost on restore.
     */
    public void gridClicked() {

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Dropping the old grid keeps at most one grid in the container; the hidden reader stays
        // attached and keeps its state.
        if (gridFragment != null) {
            transaction.remove(gridFragment);
        }
        gridFragment = GridFragment_.builder().build();

        transaction
                .hide(readerFragment)
                .add(R.id.container,
                        gridFragment,
                        GRID_FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    public void gridEntryClicked(int page) {
        // The page is handed over before the reader becomes visible again.
        readerFragment.setGridPage(page);
        getFragmentManager().beginTransaction()
                .hide(gridFragment)
                .show(readerFragment)
                .commit();
    }

    public void readerClicked() {
        // Same swap as a grid entry click, but the reader keeps its current page.
        getFragmentManager().beginTransaction()
                .hide(gridFragment)
                .show(readerFragment)
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void initTOC(final TocExpandableAdapter tocAdapter) {
        tocList.setAdapter(tocAdapter);
        tocList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // A child with no outline is ignored, yet returning true still consumes the click.
                TocElement tocElement = (TocElement) tocAdapter.getChild(groupPosition, childPosition);

                if (tocElement != null && tocElement.outline != null) {
                    tocList.setVisibility(View.GONE);
                    handleTocClick(tocElement.outline.GetDest());
                }
                return true;
            }
        });
        tocList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Only leaf groups navigate; returning false for groups with children lets the
                // list expand or collapse them as usual.
                if (tocAdapter.getChildrenCount(groupPosition) == 0) {
                    TocElement tocElement = (TocElement) tocAdapter.getGroup(groupPosition);

                    if (tocElement != null && tocElement.outline != null) {
                        tocList.setVisibility(View.GONE);
                        handleTocClick(tocElement.outline.GetDest());
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public ListView getTOC() {
        return tocList;
    }

    public void handleMenuTocClick() {
        if (tocList.getVisibility() == View.VISIBLE) {
            tocList.setVisibility(View.GONE);
        } else {
            tocList.setVisibility(View.VISIBLE);
        }
    }

    private void handleTocClick(int page) {
        // The page is set first, the grid is hidden only if it exists and is showing, and goToPage
        // then moves the reader to the stored page.
        readerFragment.setGridPage(page);

        if (gridFragment != null && !gridFragment.isHidden()) {
            getFragmentManager().beginTransaction()
            .hide(gridFragment)
            .show(readerFragment)
            .commit();
        }

        readerFragment.goToPage();
    }

}
