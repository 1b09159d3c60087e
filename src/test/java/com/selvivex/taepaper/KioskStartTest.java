package com.selvivex.taepaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivex.taepaper.stub.PublisherServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KioskStartTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private PublisherServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	@Test
	public void startListsTheFeedsIssues() throws Exception {
		File pdfs = tmp.newFolder();
		Fixtures.pdf(pdfs, "2026-01.pdf", "Januar");
		Fixtures.pdf(pdfs, "free-sample.pdf", "Probe");
		server = Fixtures.serve(pdfs);

		ActivityController<StartActivity_> controller = Robolectric.buildActivity(StartActivity_.class).setup();
		StartActivity_ activity = controller.get();
		for (int i = 0; i < 50 && activity.feed == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, activity.getActionBar().getTabCount());
		ListView list = (ListView) activity.findViewById(R.id.grid_list);
		assertEquals(2, list.getAdapter().getCount());
		System.out.println("tabs: " + activity.getActionBar().getTabAt(0).getText() + ", " + activity.getActionBar().getTabAt(1).getText());
	}
}
