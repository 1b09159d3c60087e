/*
 * Callbacks the reader activity implements to switch between reader and grid views and to drive
 * the contents list.
 */
package com.selvivex.taepaper.reader;

import android.widget.ListView;

public interface CallbackInterface {

    void gridClicked();

    void initTOC(TocExpandableAdapter tocAdapter);

    void handleMenuTocClick();

    ListView getTOC();

    void gridEntryClicked(int page);

    void readerClicked();
}
