/*
 * Builds a confirmation dialog from a title, message and two button labels kept in the fragment's
 * arguments, and forwards button clicks to a listener held in a field. The shorter newInstance
 * overloads take the labels from the yes and no string resources, and the shortest leaves the
 * title null.
 */
package com.selvivex.taepaper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class YesNoDialogFragment extends DialogFragment
{

	public interface YesNoDialogListener
	{
		void OnYesClicked(DialogInterface dialog);
		void OnNoClicked(DialogInterface dialog);
	}

	/**
	 * Set only through setListener and not kept in the arguments, so it is not restored when the
	 * fragment is recreated from saved state.
	 */
	YesNoDialogListener listener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Assumes arguments were set, as every newInstance overload does.
		final Bundle bundle = this.getArguments();
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(bundle.getString("msg"));

		String pos = bundle.getString("pos");
		// A null or empty label leaves that button out, so passing "" for negativ gives a
		// one-button dialog.
		if (pos != null && pos.length() > 0) {
			builder.setPositiveButton(pos, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					listener.OnYesClicked(dialog);
				}
			});
		}

		String neg = bundle.getString("neg");
		if (neg != null && neg.length() > 0) {
			builder.setNegativeButton(neg, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					listener.OnNoClicked(dialog);
				}
			});
		}

		String title = bundle.getString("title");
		// Only a null title is skipped; an empty string still sets an empty title.
		if (title != null) {
			builder.setTitle(title);
		}

		return builder.create();
	}

	public static YesNoDialogFragment newInstance(String title, String msg, String positiv, String negativ,
			YesNoDialogListener listener)
	{
		YesNoDialogFragment myFragment = new YesNoDialogFragment();
		myFragment.setListener(listener);

		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("msg", msg);
		args.putString("pos", positiv);
		args.putString("neg", negativ);
		myFragment.setArguments(args);

		return myFragment;
	}

	public static YesNoDialogFragment newInstance(Context ctx, String title, String msg,
			YesNoDialogListener listener)
	{
		return newInstance(title, msg, ctx.getString(R.string.yes), ctx.getString(R.string.no), listener);
	}

	public static YesNoDialogFragment newInstance(Context ctx, String msg, YesNoDialogListener listener)
	{
		return newInstance(null, msg, ctx.getString(R.string.yes), ctx.getString(R.string.no), listener);
	}

	public void setListener(YesNoDialogListener listener)
	{
		this.listener = listener;
	}

}
