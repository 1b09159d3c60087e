/*
 * Shows KioskApp's page bitmaps as a grid of image views and passes taps and the home button to
 * the hosting activity, which must implement CallbackInterface. A tap hands over the tapped
 * position, and the home item calls readerClicked.
 */
package com.selvivex.taepaper.reader;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.selvivex.taepaper.KioskApp;
import com.selvivex.taepaper.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

/**
 * Page grid over the reader: the page thumbnails rendered into KioskApp's page list; a tap goes
 * back to the reader at that page.
 */
@EFragment(R.layout.fragment_grid)
public class GridFragment extends Fragment {

    @ViewById
    GridView grid;

    @AfterViews
    void initGrid() {
        // Without this the fragment gets no options-menu callbacks, so the home handler below
        // would never run.
        setHasOptionsMenu(true);
        grid.setAdapter(new ArrayAdapter<Bitmap>(getActivity(), 0, KioskApp.getPages()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A layout resource of 0 is passed to the ArrayAdapter, so getView builds the row
                // itself. A recycled view is cast straight to ImageView because this adapter never
                // makes any other kind of view.
                ImageView page = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                page.setImageBitmap(getItem(position));
                return page;
            }
        });
    }

    @ItemClick
    void grid(int position) {
        ((CallbackInterface) getActivity()).gridEntryClicked(position);
    }

    @OptionsItem(android.R.id.home)
    void home() {
        ((CallbackInterface) getActivity()).readerClicked();
    }
}
