package com.selvivex.taepaper;

import android.app.AlertDialog;
import android.util.Log;

import com.selvivex.taepaper.fragment.KioskContentFragment;

import org.androidannotations.annotations.EActivity;

/**
 * The kiosk as the launcher starts it. Tracking is a plain stand-in that only logs: no analytics
 * service is part of the app.
 */
@EActivity(resName = "activity_kiosk")
public class StartActivity extends KioskActivity implements KioskContentFragment.KioskContentCallbacks {

	@Override
	public void trackOpenPDF(String title) {
		Log.d("TAePaper", "trackOpenPDF " + title);
	}

	@Override
	public void trackStartPDFDownload(String title) {
		Log.d("TAePaper", "trackStartPDFDownload " + title);
	}

	@Override
	public void showRegisterDialog() {
		showMessage(R.string.register_msg);
	}

	@Override
	public void showEvidenceDialog() {
		showMessage(R.string.evidence_msg);
	}

	private void showMessage(int msgRes) {
		new AlertDialog.Builder(this).setMessage(msgRes).setPositiveButton(android.R.string.ok, null).show();
	}
}
