/*
 * Callbacks kiosk content uses to start or stop a PDF download and open a PDF.
 */
package com.selvivex.taepaper;

import com.selvivex.taepaper.model.Epaper;

public interface KioskListener {
	public boolean downloadOrStopPDF(Epaper epaper);
	
	public void openPDF(String title, String sku, String filename);
}
