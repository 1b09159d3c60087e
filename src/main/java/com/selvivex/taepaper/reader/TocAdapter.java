/*
 * Lists table-of-contents entries, with each entry's text indented by its outline depth.
 */
package com.selvivex.taepaper.reader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selvivex.taepaper.R;

public class TocAdapter extends ArrayAdapter<TocElement> {
    Context ctx;

    public TocAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        ctx = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        int pad = ctx.getResources().getDimensionPixelSize(R.dimen.reader_toc_indent);
        TocElement elem = getItem(position);
        // The indent is (level + 1) steps, so level 0 entries get one step; with a 16-pixel step,
        // a level 2 entry starts 48 pixels in.
        view.setPadding((elem.level + 1) * pad, 0, 0, 0);
        return view;
    }
}
