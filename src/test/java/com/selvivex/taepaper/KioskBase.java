package com.selvivex.taepaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.selvivex.taepaper.reader.ReaderActivity_;
import com.selvivex.taepaper.stub.PublisherServer;
import com.selvivex.taepaper.util.EpaperHelper;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Kiosk on the stand-in server: issues 2026-01 (uid 1), 2026-02 (2), free-sample (3, free). */
@RunWith(RobolectricTestRunner.class)
public abstract class KioskBase {

	/**
	 * Records the activity's indeterminate spinner, which the action-bar decor cannot show; set for
	 * all tests in robolectric.properties, as one sandbox serves them all.
	 */
	@Implements(Activity.class)
	public static class Spinner extends ShadowActivity {
		static boolean on;

		@Implementation
		public void setProgressBarIndeterminateVisibility(boolean visible) {
			on = visible;
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	PublisherServer server;
	File pdfs;
	ActivityController<StartActivity_> controller;
	StartActivity_ act;
	final List<Runnable> held = new ArrayList<>();

	@After
	public void stop() {
		BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
		if (server != null)
			server.stop();
	}

	void serve() throws Exception {
		pdfs = tmp.newFolder();
		// 40 pages of random text (~140 KB), so downloads report progress.
		java.util.Random r = new java.util.Random(1);
		String[] pages = new String[40];
		for (int i = 0; i < pages.length; i++) {
			char[] c = new char[4000];
			for (int j = 0; j < c.length; j++)
				c[j] = (char) ('!' + r.nextInt(90));
			pages[i] = new String(c);
		}
		Fixtures.pdf(pdfs, "2026-01.pdf", pages);
		Fixtures.pdf(pdfs, "2026-02.pdf", pages);
		Fixtures.pdf(pdfs, "free-sample.pdf", "Probe");
		server = Fixtures.serve(pdfs);
	}

	StartActivity_ start() throws Exception {
		serve();
		return launch();
	}

	StartActivity_ launch() throws Exception {
		return launch(() -> act.feed != null);
	}

	StartActivity_ launch(BooleanSupplier done) throws Exception {
		controller = Robolectric.buildActivity(StartActivity_.class).setup();
		act = controller.get();
		until(done);
		return act;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		idle();
	}

	/** Background tasks started from now on wait for {@link #release}. */
	void hold() {
		BackgroundExecutor.setExecutor(held::add);
	}

	void release() throws InterruptedException {
		for (Runnable r : held) {
			Thread t = new Thread(r);
			t.start();
			t.join();
		}
		held.clear();
		idle();
	}

	/** The row's view; rows below the screen are made by the adapter. */
	static View row(AdapterView<?> v, int pos) {
		View row = v.getChildAt(pos - v.getFirstVisiblePosition());
		return row != null ? row : v.getAdapter().getView(pos, null, v);
	}

	static void tap(AdapterView<?> v, int pos) {
		v.performItemClick(row(v, pos), pos, v.getItemIdAtPosition(pos));
		idle();
	}

	static File file(String uid) {
		return EpaperHelper.getFileForUid(1, uid);
	}

	/** Puts issue uid into the store as if it had been downloaded. */
	void downloaded(String uid) throws Exception {
		File[] all = pdfs.listFiles();
		java.util.Arrays.sort(all);
		Files.copy(all[Integer.parseInt(uid) - 1].toPath(), file(uid).toPath());
	}

	static String str(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void yes() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The next started activity must be the reader on issue uid with the given title. */
	void assertReader(String title, String uid) throws Exception {
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(ReaderActivity_.class.getName(), i.getComponent().getClassName());
		assertEquals(title, i.getStringExtra("title"));
		assertEquals(file(uid).getCanonicalPath(), i.getStringExtra("pathToPDF"));
	}
}
