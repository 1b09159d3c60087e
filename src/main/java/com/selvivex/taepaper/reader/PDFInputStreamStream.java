package com.selvivex.taepaper.reader;

import com.radaee.util.PDFAssetStream;

import java.io.InputStream;

/**
 * A Document.PDFStream over the bytes of an InputStream (e.g. a raw resource), read whole and
 * closed by open, the same way PDFAssetStream reads an asset.
 */
public class PDFInputStreamStream extends PDFAssetStream {

    /** Reads the stream; false when it cannot be read. path is not used (its caller passes null). */
    public boolean open(InputStream in, String path) {
        return read(in);
    }
}
