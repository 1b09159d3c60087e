// Plain stand-in for the Radaee PDF SDK (a commercial renderer not served by any registry);
// parsing is handed on to Apache PDFBox.
package com.radaee.util;

import android.content.res.AssetManager;

import com.radaee.pdf.Document;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** A Document.PDFStream over an asset, read whole by open. */
public class PDFAssetStream implements Document.PDFStream {
    private byte[] m_data;

    /** Reads the asset; false when it cannot be read. */
    public boolean open(AssetManager assets, String path) {
        try {
            return read(assets.open(path));
        } catch (IOException e) {
            return false;
        }
    }

    /** Reads the stream whole and closes it; false when it cannot be read. */
    protected boolean read(InputStream in) {
        m_data = null;
        try {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                m_data = out.toByteArray();
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public byte[] ReadAll() {
        return m_data;
    }
}
