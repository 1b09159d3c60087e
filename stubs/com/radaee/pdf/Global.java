// Plain stand-in for the Radaee PDF SDK (a commercial renderer not served by any registry);
// parsing is handed on to Apache PDFBox.
package com.radaee.pdf;

import android.content.Context;

/** Library-wide settings. Nothing needs initialising or cleaning up in the stand-in. */
public class Global {
    /** Upper zoom bound used by the reader's double tap. */
    public static float zoomLevel = 3;
    /** Zoom added by each double tap. */
    public static float zoomStep = 1;

    public static void Init(Context context) {
    }

    public static void RemoveTmp() {
    }
}
