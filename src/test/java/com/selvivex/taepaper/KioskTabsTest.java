/*
 * Checks the downloaded tab, the options-menu actions, the bottom web buttons, and what survives
 * activity recreation. tab selects an action-bar navigation item and runs the main looper so the
 * tab's fragment is in place before the next lookup.
 */
package com.selvivex.taepaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

public class KioskTabsTest extends KioskBase {

	void tab(int i) {
		act.getActionBar().setSelectedNavigationItem(i);
		idle();
	}

	AdapterView<?> list(int id) {
		return (AdapterView<?>) act.findViewById(id);
	}

	@Test
	public void downloadedTabOpensDeletesAndReloads() throws Exception {
		start();
		downloaded("1");
		tab(1);
		GridView grid = (GridView) list(R.id.gridView);
		// The downloaded tab lists only stored files, here just the first issue. Its items are
		// maps with title, pic and file entries.
		assertEquals(1, grid.getCount());
		Map<?, ?> item = (Map<?, ?>) grid.getItemAtPosition(0);
		assertEquals("2026-01", item.get("title"));
		assertEquals("http://localhost:8765/cover/1/1.png", item.get("pic"));
		tap(grid, 0);
		assertReader("2026-01", "1");

		downloaded("2");
		// menu_reload rescans the store, so the issue stored afterwards appears too.
		shadowOf(act).clickMenuItem(R.id.menu_reload);
		idle();
		assertEquals(2, grid.getCount());
		// The first entry's path is kept before the delete, because the entry leaves the grid.
		String first = (String) ((Map<?, ?>) grid.getItemAtPosition(0)).get("file");
		grid.getChildAt(0).findViewById(R.id.issue_delete).performClick();
		idle();
		yes();
		assertFalse(new File(first).exists());
		assertEquals(1, grid.getCount());
	}

	@Test
	public void menuReloadsFeedAndSwitchesViewMode() throws Exception {
		start();
		assertEquals(VIEWMODE.CURRENT_3D, act.viewmode);
		Fixtures.pdf(pdfs, "2026-03.pdf", "Maerz");
		shadowOf(act).clickMenuItem(R.id.action_reload);
		assertTrue(Spinner.on);
		// The fourth file added to the served folder shows up after the reload, raising the count
		// to four.
		until(() -> act.feed.epapers.length == 4);
		assertFalse(Spinner.on);
		assertEquals(4, list(R.id.grid_list).getCount());
		shadowOf(act).clickMenuItem(R.id.action_grid);
		assertEquals(VIEWMODE.CURRENT_LIST, act.viewmode);
		tab(1);
		// Leaving tab 0 and coming back keeps the chosen view mode.
		tab(0);
		assertEquals(VIEWMODE.CURRENT_LIST, act.viewmode);
		shadowOf(act).clickMenuItem(R.id.action_carousel);
		assertEquals(VIEWMODE.CURRENT_3D, act.viewmode);
	}

	@Test
	public void bottomButtonsOpenWebPages() throws Exception {
		start();
		int[][] buttons = { { R.id.infoButton, R.string.url_info, R.string.url_info_title },
				{ R.id.kioskButton, R.string.url_kiosk, R.string.url_kiosk_title },
				{ R.id.logoButton, R.string.url_logo, R.string.url_logo_title } };
		for (int[] b : buttons) {
			act.findViewById(b[0]).performClick();
			Intent i = shadowOf(act).getNextStartedActivity();
			assertEquals(WebActivity_.class.getName(), i.getComponent().getClassName());
			// Each button starts WebActivity_ and passes its URL and title string ids as int
			// extras.
			assertEquals(b[1], i.getIntExtra("urlRes", 0));
			assertEquals(b[2], i.getIntExtra("titleRes", 0));
		}
	}

	@Test
	public void recreationKeepsTabModeFeedAndGroupWithoutFetching() throws Exception {
		start();
		shadowOf(act).clickMenuItem(R.id.action_grid);
		act.setGroupUid(5);
		tab(1);
		// The server is stopped and set to null so KioskBase's stop skips it. Any fetch after
		// recreation would then fail with a toast. Zero toasts and the spinner off show that the
		// feed came from saved state.
		server.stop();
		server = null;
		ShadowToast.reset();
		controller.recreate();
		act = controller.get();
		Thread.sleep(300);
		idle();
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(Spinner.on);
		assertEquals(1, act.getActionBar().getSelectedNavigationIndex());
		assertTrue(list(R.id.gridView) != null);
		assertEquals(3, act.feed.epapers.length);
		tab(0);
		assertEquals(VIEWMODE.CURRENT_LIST, act.viewmode);
		assertEquals(5, act.getGroupUid());
		// The feed has no group 5, so no filter applies and every issue is listed.
		assertEquals(3, list(R.id.grid_list).getCount());
	}
}
