/*
 * Dialog fragment that cannot be cancelled by the user and shows an indeterminate spinner with an
 * optional title and message. The newInstance overloads turn string resources into text and pass
 * it to the (title, message) version, which stores both strings in the arguments for
 * onCreateDialog to read. It has no progress updates and stays up until it is dismissed, for
 * example through removeDialog.
 */
package com.selvivex.taepaper.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class ProgressDialogFragment extends DialogFragment {
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_MESSAGE = "extra_message";

    public static final ProgressDialogFragment newInstance(final Context ctx,
                                                           final int messageRes) {
        // Passing a null title means onCreateDialog skips setTitle.
        return ProgressDialogFragment.newInstance(
                null, ctx.getString(messageRes));
    }

    public static final ProgressDialogFragment newInstance(
            final Context ctx, final int titleRes, final int messageRes) {
        return ProgressDialogFragment.newInstance(ctx.getString(titleRes),
                ctx.getString(messageRes));
    }

    public static final ProgressDialogFragment newInstance(
            final String message) {
        return ProgressDialogFragment.newInstance(null, message);
    }

    public static final ProgressDialogFragment newInstance(
            final String title, final String message) {

        final ProgressDialogFragment f = new ProgressDialogFragment();

        final Bundle bdl = new Bundle(2);
        bdl.putString(EXTRA_TITLE, title);
        bdl.putString(EXTRA_MESSAGE, message);

        f.setArguments(bdl);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        final String title = getArguments().getString(EXTRA_TITLE);
        if (title != null) {
            progressDialog.setTitle(title);
        }

        final String msg = getArguments().getString(EXTRA_MESSAGE);
        // A null message leaves the spinner shown without any text.
        if (msg != null) {
            progressDialog.setMessage(msg);
        }

        // Indeterminate spinner, so no progress value is ever shown or needed.
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER);

        // Back and outside touches cannot dismiss it. Set on the fragment, whose flag the
        // DialogFragment applies to the dialog after this; the cancel listener runs only if
        // cancel() is called directly.
        setCancelable(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

        return progressDialog;
    }

    public static void removeDialog(FragmentManager manager) {
        // Same tag as ProgressBarDialogFragment.removeDialog, so this dismisses whichever of the
        // two was shown under DLG_WAIT, and does nothing when neither is present.
        DialogFragment dialog = (DialogFragment) manager.
                findFragmentByTag("DLG_WAIT");

        if (dialog != null) {
            dialog.dismiss();
        }
    }


}
