/*
 * Dialog fragment that cannot be cancelled by the user and shows a horizontal progress bar from 0
 * to 100, with an optional title and message. Each newInstance overload turns string resources
 * into text and passes it to the (title, message) version, which stores both strings in the
 * arguments. onCreateDialog reads them back and keeps the dialog in a field so that updateProgress
 * can move the bar. removeDialog dismisses whatever DialogFragment is registered under the tag
 * DLG_WAIT.
 */
package com.selvivex.taepaper.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class ProgressBarDialogFragment extends DialogFragment {
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_MESSAGE = "extra_message";
    private static final String EXTRA_STYLE = "extra_style";

    public static final ProgressBarDialogFragment newInstance(final Context ctx,
                                                              final int messageRes) {
        // A null title means onCreateDialog sets no title.
        return ProgressBarDialogFragment.newInstance(
                null, ctx.getString(messageRes));
    }

    public static final ProgressBarDialogFragment newInstance(
            final Context ctx, final int titleRes, final int messageRes) {
        return ProgressBarDialogFragment.newInstance(ctx.getString(titleRes),
                ctx.getString(messageRes));
    }

    public static final ProgressBarDialogFragment newInstance(
            final String message) {
        return ProgressBarDialogFragment.newInstance(null, message);
    }

    public static final ProgressBarDialogFragment newInstance(
            final String title, final String message) {

        final ProgressBarDialogFragment f = new ProgressBarDialogFragment();

        // The 2 is only an initial capacity hint for the two strings.
        final Bundle bdl = new Bundle(2);
        bdl.putString(EXTRA_TITLE, title);
        bdl.putString(EXTRA_MESSAGE, message);

        f.setArguments(bdl);
        return f;
    }

    /**
     * Null until onCreateDialog runs; updateProgress ignores calls made before then.
     */
    ProgressDialog progressDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity());

        final String title = getArguments().getString(EXTRA_TITLE);
        if (title != null) {
            progressDialog.setTitle(title);
        }

        final String msg = getArguments().getString(EXTRA_MESSAGE);
        if (msg != null) {
            progressDialog.setMessage(msg);
        }

        // Set progressbar to horizontal
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Determinate with a maximum of 100, so setProgress(42) fills 42 percent of the bar.
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);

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
        // The tag must match the one used when the dialog was shown; ProgressDialogFragment looks
        // up the same tag, so either kind is dismissed here.
        DialogFragment dialog = (DialogFragment) manager.
                findFragmentByTag("DLG_WAIT");

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Expects a value from 0 to 100 to match setMax(100) above.
     */
    public void updateProgress(int percent) {
        if (progressDialog != null) {
            progressDialog.setProgress(percent);
        }
    }
}
