/*
 * Single-pane variant of the kiosk content fragment; its constructor only clears the inherited
 * DUALPANE flag.
 */
package com.selvivex.taepaper.fragment;

import com.selvivex.taepaper.io.PDFDownloadTask;

import org.androidannotations.annotations.EFragment;

@EFragment(resName = "current_list_single_pane")
public class CurrentListSinglePaneFragment extends KioskContentFragment implements PDFDownloadTask.PDFDownloadListener
{

	public CurrentListSinglePaneFragment()
	{
		DUALPANE = false;
	}
}
