/*
 * Robolectric tests that check several app parts one at a time, each building its own objects from
 * the shared application. They check that the manifest receiver resolves and logs, that both
 * progress dialog fragments ignore back and are removed by tag, and that badge options add a
 * post-processor which keeps the cover size. They also check that table-of-contents rows indent by
 * level and that the image view measures its height from the drawable's aspect. Asynchronous steps
 * (broadcasts, fragment commits) are flushed explicitly before each assertion.
 */
package com.selvivex.taepaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selvivex.taepaper.fragment.ProgressBarDialogFragment;
import com.selvivex.taepaper.fragment.ProgressDialogFragment;
import com.selvivex.taepaper.reader.TocAdapter;
import com.selvivex.taepaper.reader.TocElement;
import com.selvivex.taepaper.util.ImageOptionsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void manifestReceiverGetsBroadcast() {
		// Asking the package manager first proves that exactly one receiver is registered for this
		// action, and that it is MyReceiver, before the broadcast is sent at all.
		Intent intent = new Intent("com.selvivex.taepaper.ACTION");
		List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		assertEquals(1, found.size());
		assertEquals(MyReceiver.class.getName(), found.get(0).activityInfo.name);
		// ShadowLog keeps entries across calls, so clearing it means only what this broadcast logs
		// can satisfy the check below.
		ShadowLog.clear();
		app.sendBroadcast(intent);
		// The broadcast is delivered through the main looper; idling runs onReceive before the log
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAePaper"))
			logged |= "onReceive".equals(item.msg);
		assertTrue(logged);
	}

	@Test
	public void progressBarDialogIsFixedAndRemovedByTag() {
		FragmentManager fm = Robolectric.setupActivity(FragmentActivity.class).getSupportFragmentManager();
		ProgressBarDialogFragment f = ProgressBarDialogFragment.newInstance("Lade");
		f.show(fm, "DLG_WAIT");
		// show() only schedules the commit; without executing it, getDialog() would still be null.
		fm.executePendingTransactions();
		ProgressDialog d = (ProgressDialog) f.getDialog();
		// The progress scale is fixed at 0..100, and the value 45 arrives unchanged, so callers
		// pass percentages.
		f.updateProgress(45);
		assertEquals(100, d.getMax());
		assertEquals(45, d.getProgress());
		// The back press must not cancel the dialog, so it stays showing until the code removes
		// it.
		d.onBackPressed();
		assertTrue(d.isShowing());
		// removeDialog finds the fragment by the same "DLG_WAIT" tag given to show(), and its
		// removal is again committed asynchronously.
		ProgressBarDialogFragment.removeDialog(fm);
		fm.executePendingTransactions();
		assertFalse(d.isShowing());
		assertNull(fm.findFragmentByTag("DLG_WAIT"));
	}

	@Test
	public void progressDialogRemovedByTag() {
		FragmentManager fm = Robolectric.setupActivity(FragmentActivity.class).getSupportFragmentManager();
		ProgressDialogFragment f = ProgressDialogFragment.newInstance("Lade");
		f.show(fm, "DLG_WAIT");
		fm.executePendingTransactions();
		ProgressDialog d = (ProgressDialog) f.getDialog();
		d.onBackPressed();
		assertTrue(d.isShowing());
		ProgressDialogFragment.removeDialog(fm);
		fm.executePendingTransactions();
		assertFalse(d.isShowing());
		assertNull(fm.findFragmentByTag("DLG_WAIT"));
	}

	@Test
	public void badgesAddProcessorKeepingCoverSize() {
		// With neither badge flag set, no post-processor is configured at all.
		assertFalse(ImageOptionsHelper.generateImageOptions(false, false, app.getResources()).shouldPostProcess());
		Bitmap cover = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
		// true gives the flags (true, false) and false gives (false, true), so each badge is
		// checked on its own.
		for (boolean gratis : new boolean[] { true, false }) {
			DisplayImageOptions o = ImageOptionsHelper.generateImageOptions(gratis, !gratis, app.getResources());
			Bitmap out = o.getPostProcessor().process(cover);
			// The processor must draw into a new bitmap rather than onto the cover, yet keep its
			// 120 by 200 size.
			assertNotSame(cover, out);
			assertEquals(120, out.getWidth());
			assertEquals(200, out.getHeight());
		}
	}

	@Test
	public void tocRowsIndentByLevelPlusOne() {
		TocAdapter a = new TocAdapter(app, android.R.layout.simple_list_item_1);
		a.add(new TocElement(null, 0));
		a.add(new TocElement(null, 2));
		// Padding is (level + 1) * step, so level 0 gets one step and level 2 gets three.
		int step = app.getResources().getDimensionPixelSize(R.dimen.reader_toc_indent);
		FrameLayout parent = new FrameLayout(app);
		View top = a.getView(0, null, parent);
		assertEquals(step, top.getPaddingLeft());
		// A null title is shown as empty text, not as "null".
		assertEquals("", ((TextView) top).getText().toString());
		assertEquals(3 * step, a.getView(1, null, parent).getPaddingLeft());
	}

	@Test
	public void imageViewKeepsDrawableAspectAtFullWidth() {
		HeightAdjustingImageView v = new HeightAdjustingImageView(app);
		int w = MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST);
		// With no drawable, the view simply follows the specs: the exact width 600 and the at-most
		// height 300.
		v.measure(w, h);
		assertEquals(600, v.getMeasuredWidth());
		assertEquals(300, v.getMeasuredHeight());
		ShapeDrawable d = new ShapeDrawable();
		d.setIntrinsicWidth(300);
		d.setIntrinsicHeight(400);
		v.setImageDrawable(d);
		// The drawable is 300 by 400, so at width 600 the height is 600 * 400 / 300 = 800, which
		// exceeds the AT_MOST bound of 300.
		v.measure(w, h);
		assertEquals(600, v.getMeasuredWidth());
		assertEquals(800, v.getMeasuredHeight());
		// A drawable with no intrinsic size makes the measured height 0.
		v.setImageDrawable(new ColorDrawable());
		v.measure(w, h);
		assertEquals(0, v.getMeasuredHeight());
	}
}
