package com.selvivex.taepaper.reader;

import com.radaee.pdf.Document;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A Document.PDFStream over the bytes of an InputStream (e.g. a raw resource), read whole and
 * closed by open.
 */
public class PDFInputStreamStream implements Document.PDFStream {
    private byte[] m_data;

    /** Reads the stream; false when it cannot be read. path is not used (its caller passes null). */
    public boolean open(InputStream in, String path) {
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
