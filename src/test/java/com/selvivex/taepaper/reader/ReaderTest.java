/*
 * Robolectric tests, with native graphics, of the PDF reader activity working on a fixture PDF of
 * A4 pages, four of which the grid test counts. The activity is built from the generated intent
 * builder, and bind() caches the reader fragment, the page view and the thumbnail strip for
 * helpers that page, search, tap and read state. Touch helpers synthesise events on one clock that
 * only moves forward, so separate gestures never overlap. AndroidAnnotations background jobs are
 * held in a list, so tests can check the waiting state before render() runs them and flushes the
 * main looper.
 */
package com.selvivex.taepaper.reader;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.radaee.util.PDFThumbView;
import com.selvivex.taepaper.Fixtures;
import com.selvivex.taepaper.KioskApp;
import com.selvivex.taepaper.R;

import org.androidannotations.api.BackgroundExecutor;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
	/**
	 * The title flows into the action bar, table-of-contents group 0, the tracking log and the
	 * export file name.
	 */
	static final String T = "Heft 7";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/** Background tasks (the grid render) wait here until render() runs them. */
	final List<Runnable> jobs = new ArrayList<>();
	ActivityController<ReaderActivity_> ctl;
	ReaderActivity_ act;
	ReaderFragment frag;
	ReaderController pdf;
	PDFThumbView strip;
	/**
	 * The gesture clock only ever grows; a double tap needs two consecutive gestures within the
	 * double-tap timeout.
	 */
	long t = SystemClock.uptimeMillis();

	@Before
	public void holdBackground() {
		// Background work is only queued until render(); @After restores the default executor so
		// later tests run normally.
		BackgroundExecutor.setExecutor(jobs::add);
	}

	@After
	public void releaseBackground() {
		BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
	}

	Intent intent(String path) {
		return ReaderActivity_.intent(RuntimeEnvironment.getApplication()).title(T).pathToPDF(path).get();
	}

	void open(String path) {
		// setup() drives the activity through to visible, so the page view is laid out with a real
		// width.
		bind(Robolectric.buildActivity(ReaderActivity_.class, intent(path)).setup());
	}

	File openReader() throws Exception {
		File f = Fixtures.readerPdf(tmp.getRoot(), "r.pdf");
		open(f.getPath());
		return f;
	}

	void bind(ActivityController<ReaderActivity_> c) {
		ctl = c;
		act = c.get();
		frag = (ReaderFragment) fm().findFragmentByTag("ReaderFragment");
		pdf = (ReaderController) act.findViewById(R.id.PDFView);
		strip = (PDFThumbView) act.findViewById(R.id.PDFThumb);
	}

	FragmentManager fm() {
		return act.getFragmentManager();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void menu(int id) {
		shadowOf(act).clickMenuItem(id);
		idle();
	}

	int page() {
		return pdf.getCur_page();
	}

	/** DOWN at the first point, MOVEs, UP at the last. */
	void gesture(View v, float... xy) {
		// Each gesture starts 100 ms after the last event and advances 10 ms per point; for
		// example, two points give DOWN then UP, and three give DOWN, MOVE, UP.
		long d = t += 100;
		for (int i = 0; i < xy.length; i += 2, t += 10) {
			// A single point would yield only DOWN, so callers pass at least two.
			int a = i == 0 ? ACTION_DOWN : i == xy.length - 2 ? ACTION_UP : ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(d, t, a, xy[i], xy[i + 1], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	void tap(View v, float x, float y) {
		gesture(v, x, y, x, y);
		// Waiting past the double-tap timeout lets the single tap be confirmed, so the next tap is
		// not read as a double tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
	}

	void tapMiddle() {
		tap(pdf, pdf.getWidth() / 2f, pdf.getHeight() / 2f);
	}

	/** Taps the middle of a rect given in page points on the (A4) current page, at scale 1. */
	void tapPage(float[] r) {
		float w = pdf.getWidth(), h = pdf.getHeight(), pw = PDRectangle.A4.getWidth(), ph = PDRectangle.A4.getHeight();
		// k fits the A4 page (about 595 by 842 points) inside the view, and the page is centred on
		// both axes.
		float k = Math.min(w / pw, h / ph);
		// r is {x, y, width, height} in points with y pointing up, so the centre's distance from
		// the top is ph - y - height / 2; for example, {100, 700, 50, 20} gives (125, 132) before
		// scaling by k and offsetting.
		tap(pdf, (w - pw * k) / 2 + (r[0] + r[2] / 2) * k, (h - ph * k) / 2 + (ph - r[1] - r[3] / 2) * k);
	}

	void tapStrip(int page) {
		// Assumes four thumbnails across the strip: page 3 is tapped at (3 + 0.5) / 4 = 87.5% of
		// its width.
		tap(strip, strip.getWidth() * (page + .5f) / 4, strip.getHeight() / 2f);
	}

	int marked() throws Exception {
		// The strip's marked page is only held in this private field, so it is read by reflection.
		Field f = PDFThumbView.class.getDeclaredField("m_pageno");
		f.setAccessible(true);
		return f.getInt(strip);
	}

	/** Runs the held background tasks on a thread of their own, then the main looper. */
	void render() throws Exception {
		// The jobs are copied and cleared first, so anything queued while they run waits for a
		// later render().
		List<Runnable> run = new ArrayList<>(jobs);
		jobs.clear();
		Thread th = new Thread(() -> run.forEach(Runnable::run));
		th.start();
		// The jobs run off the main thread, as in the app; idle() then delivers what they posted
		// back.
		th.join(20000);
		idle();
	}

	GridFragment grid() {
		return (GridFragment) fm().findFragmentByTag("GridFragment");
	}

	boolean uiShown() {
		boolean s = act.getActionBar().isShowing();
		// One boolean stands for three views because the action bar, strip and ad view must toggle
		// together.
		assertEquals(s, strip.getVisibility() == View.VISIBLE);
		assertEquals(s, act.findViewById(R.id.reader_adview).getVisibility() == View.VISIBLE);
		return s;
	}

	void clickToc(int flatPos) {
		act.tocList.performItemClick(new View(act), flatPos, flatPos);
		idle();
	}

	@Test
	public void opensByPathOrReportsMissingAndBrokenSource() throws Exception {
		openReader();
		assertFalse(act.isFinishing());
		assertEquals(T, act.getActionBar().getTitle());
		assertNotNull(pdf.getPDFView());
		assertTrue(pdf.getWidth() > 0);
		// A null path must show the error toast and finish the activity.
		open(null);
		assertEquals(act.getString(R.string.error_no_pdf_identifier_supplied), ShadowToast.getTextOfLatestToast());
		assertTrue(act.isFinishing());
		File bad = tmp.newFile("bad.pdf");
		Files.write(bad.toPath(), "kein PDF".getBytes());
		open(bad.getPath());
		// Bytes that are not a PDF give error code -3, and a missing asset gives -1.
		assertEquals(act.getString(R.string.error_open_pdf, -3), ShadowToast.getTextOfLatestToast());
		assertTrue(act.isFinishing());
		Intent asset = ReaderActivity_.intent(RuntimeEnvironment.getApplication()).pathToAssetPDF("fehlt.pdf").get();
		bind(Robolectric.buildActivity(ReaderActivity_.class, asset).setup());
		assertEquals(act.getString(R.string.error_open_pdf, -1), ShadowToast.getTextOfLatestToast());
		assertTrue(act.isFinishing());
	}

	@Test
	public void flingStripZoomAndUiToggles() throws Exception {
		openReader();
		assertTrue(uiShown());
		float w = pdf.getWidth(), y = pdf.getHeight() / 2f;
		// A right-to-left swipe across 60% of the width advances to page 1, and the strip follows.
		gesture(pdf, w * .8f, y, w * .5f, y, w * .2f, y);
		idle();
		assertEquals(1, page());
		assertEquals(1, marked());
		tapStrip(3);
		assertEquals(3, page());
		assertEquals(3, marked());
		float[] scales = new float[3];
		for (int i = 0; i < 3; i++) {
			gesture(pdf, w / 2, y, w / 2, y);
			gesture(pdf, w / 2, y, w / 2, y);
			idle();
			scales[i] = pdf.getPDFView().vGetScale();
		}
		// Each double tap adds one step up to the maximum of 3, then wraps back to 1: 1→2→3→1.
		assertArrayEquals(new float[] { 2, 3, 1 }, scales, 0.001f);
		tapMiddle();
		assertFalse(uiShown());
		tapMiddle();
		assertTrue(uiShown());
		menu(R.id.action_fullscreen);
		assertFalse(uiShown());
		menu(R.id.action_fullscreen);
		assertTrue(uiShown());
		menu(R.id.action_thumbs);
		// Only the strip hides here while the action bar stays, so uiShown() cannot be used
		// because its own checks would fail.
		assertEquals(View.GONE, strip.getVisibility());
		assertTrue(act.getActionBar().isShowing());
		menu(R.id.action_thumbs);
		assertEquals(View.VISIBLE, strip.getVisibility());
	}

	@Test
	public void contentsGroupOutlineAndChildJumps() throws Exception {
		openReader();
		ExpandableListView toc = act.tocList;
		ExpandableListAdapter a = toc.getExpandableListAdapter();
		assertEquals(3, a.getGroupCount());
		String[] heads = { "Kapitel 1", "Abschnitt 1.1", "Kapitel 2" };
		int[] kids = { 0, 1, 0 };
		for (int i = 0; i < 3; i++) {
			assertEquals(heads[i], a.getGroup(i).toString());
			assertEquals(kids[i], a.getChildrenCount(i));
		}
		assertEquals("Detail 1.1.1", a.getChild(1, 0).toString());
		// Group 0's row shows the document title rather than its outline heading, while the other
		// rows show their headings.
		assertEquals(T, ((TextView) a.getGroupView(0, false, null, toc).findViewById(R.id.title)).getText().toString());
		assertEquals(heads[1], ((TextView) a.getGroupView(1, false, null, toc).findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, toc.getVisibility());
		menu(R.id.action_toc);
		assertEquals(View.VISIBLE, toc.getVisibility());
		toc.expandGroup(1);
		// With group 1 expanded, flat position 2 is its child, whose target is page 2, and the
		// jump closes the list.
		clickToc(2);
		assertEquals(2, page());
		assertEquals(View.GONE, toc.getVisibility());
	}

	@Test
	public void searchFindsStepsAndReportsMiss() throws Exception {
		openReader();
		SearchView sv = frag.searchView;
		sv.setQuery("Kirsche", true);
		// A fresh query searches from the current page onward: "Kirsche" lands on 2, then "Apfel"
		// from page 2 lands on 3.
		assertEquals(2, page());
		sv.setQuery("Apfel", true);
		assertEquals(3, page());
		int[] steps = { R.id.action_back, R.id.action_back, R.id.action_next };
		int[] want = { 1, 0, 1 };
		for (int i = 0; i < 3; i++) {
			menu(steps[i]);
			assertEquals(want[i], page());
		}
		sv.setQuery("Banane", true);
		// A miss shows a toast and leaves the page where it was.
		assertEquals("No Results found", ShadowToast.getTextOfLatestToast());
		assertEquals(1, page());
	}

	@Test
	public void gridWaitsForRenderShowsNumberedPagesAndJumps() throws Exception {
		openReader();
		menu(R.id.action_grid);
		ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(act.getString(R.string.grid_load), shadowOf(d).getMessage().toString());
		// The grid fragment cannot exist until the held render job has run.
		assertNull(grid());
		render();
		List<Bitmap> pages = KioskApp.getPages();
		assertEquals(4, pages.size());
		// The rendered pages must differ from each other, so identical blank bitmaps would fail.
		assertFalse(pages.get(0).sameAs(pages.get(1)));
		assertFalse(d.isShowing());
		GridFragment g = grid();
		assertTrue(g.isVisible());
		assertTrue(frag.isHidden());
		assertEquals(4, g.grid.getAdapter().getCount());
		g.grid.performItemClick(null, 2, 2);
		idle();
		assertTrue(g.isHidden());
		assertFalse(frag.isHidden());
		assertEquals(2, page());
		menu(R.id.action_grid);
		// Opening the grid again replaces the old fragment instead of reusing it.
		assertNotSame(g, grid());
		assertFalse(g.isAdded());
		assertTrue(grid().isVisible());
		// Home hides the grid and returns to the reader without finishing the activity.
		menu(android.R.id.home);
		assertTrue(grid().isHidden());
		assertFalse(frag.isHidden());
		assertFalse(act.isFinishing());
	}

	@Test
	public void linksGoToPageOrStartVideo() throws Exception {
		openReader();
		tapPage(Fixtures.URI_LINK);
		Intent v = shadowOf(act).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), v.getComponent().getClassName());
		assertEquals(Fixtures.VIDEO_URI, v.getStringExtra("URL"));
		// Tapping a URI link starts video playback without moving the page, while a page link
		// jumps and starts nothing.
		assertEquals(0, page());
		tapPage(Fixtures.PAGE_LINK);
		assertEquals(2, page());
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void exportCopiesPdfAndTells() throws Exception {
		File f = openReader();
		menu(R.id.action_export);
		// The copy lands in a fixed folder under external storage, named after the title, and must
		// match the source byte for byte.
		File out = new File(Environment.getExternalStorageDirectory(), "HydroMagazin/" + T + ".pdf");
		assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(out.toPath()));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertTrue(shadowOf(d).getMessage().toString().endsWith(T + ".pdf"));
	}

	@Test
	public void tracksTitleOnOpen() throws Exception {
		openReader();
		assertTrue(ShadowLog.getLogsForTag("TAePaper").stream().anyMatch(l -> l.msg.equals("trackPDFScreen " + T)));
	}

	@Test
	public void tocGroupsWithChildrenExpandOthersJumpAndIndent() throws Exception {
		openReader();
		ExpandableListView toc = act.tocList;
		menu(R.id.action_toc);
		clickToc(1);
		// A group with children only expands: the list stays open and the page is unchanged.
		assertTrue(toc.isGroupExpanded(1));
		assertEquals(View.VISIBLE, toc.getVisibility());
		assertEquals(0, page());
		View child = toc.getExpandableListAdapter().getChildView(1, 0, true, null, toc);
		assertEquals(" ", ((TextView) child.findViewById(R.id.bullets)).getText().toString());
		// Group 2 has no children, and at flat position 3 it jumps straight to page 3 and closes
		// the list.
		clickToc(3);
		assertEquals(3, page());
		assertEquals(View.GONE, toc.getVisibility());
	}

	@Test
	public void searchRepeatsSubmittedQueryAndMenuStartsTypedOne() throws Exception {
		openReader();
		SearchView sv = frag.searchView;
		sv.setQuery("Apfel", true);
		assertEquals(0, page());
		sv.setQuery("Apfel", true);
		// Submitting the same query again moves on from the current page, so the page goes from 0
		// to 1.
		assertEquals(1, page());
		sv.setQuery("Kirsche", false);
		// The next and back menu items search with the typed but unsubmitted query.
		menu(R.id.action_next);
		assertEquals(2, page());
		sv.setQuery("Birne", false);
		menu(R.id.action_back);
		assertEquals(1, page());
	}

	@Test
	public void dismissedGridDialogKeepsReader() throws Exception {
		openReader();
		menu(R.id.action_grid);
		// Dismissing the waiting dialog cancels the grid: the pages still render, but the reader
		// stays shown.
		ShadowDialog.getLatestDialog().dismiss();
		idle();
		render();
		assertEquals(4, KioskApp.getPages().size());
		assertNull(grid());
		assertFalse(frag.isHidden());
	}

	@Test
	public void systemShowingBarsShowsUiAndTocStaysHidden() throws Exception {
		openReader();
		menu(R.id.action_toc);
		tapMiddle();
		assertFalse(uiShown());
		assertEquals(View.GONE, act.tocList.getVisibility());
		// Bars made visible by the system bring the reader UI back but must not reopen the table
		// of contents.
		pdf.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
		idle();
		assertTrue(uiShown());
		assertEquals(View.GONE, act.tocList.getVisibility());
		tapMiddle();
		assertFalse(uiShown());
	}

	@Test
	public void pageWaitsForLayoutAndSurvivesRecreation() throws Exception {
		File f = Fixtures.readerPdf(tmp.getRoot(), "r.pdf");
		// Stopping at resume leaves the view unlaid out with width 0, so the jump requested below
		// is deferred.
		bind(Robolectric.buildActivity(ReaderActivity_.class, intent(f.getPath())).create().start().resume());
		assertEquals(0, pdf.getWidth());
		act.tocList.expandGroup(1);
		clickToc(2);
		assertEquals(0, page());
		ctl.visible();
		idle();
		// Once the view is visible and laid out, the deferred jump to page 2 is applied.
		assertEquals(2, page());
		// The page survives activity recreation; bind() refreshes the cached views from the new
		// instance.
		bind(ctl.recreate());
		idle();
		assertTrue(pdf.getWidth() > 0);
		assertEquals(2, page());
	}
}
