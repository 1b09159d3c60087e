// Plain stand-in for the Radaee PDF SDK (a commercial renderer not served by any registry);
// parsing is handed on to Apache PDFBox.
package com.radaee.pdf;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * A PDF document. Open and OpenStream return:
 *  0 success,
 * -1 file missing or unreadable (also a stream with no bytes),
 * -2 wrong or missing password,
 * -3 not a PDF (or damaged beyond what PDFBox can read).
 */
public class Document {
    /** Source of the document's bytes for OpenStream. */
    public interface PDFStream {
        /** All bytes of the document, or null when they could not be read. */
        byte[] ReadAll();
    }

    /** One outline (bookmark) entry. */
    public static class Outline {
        private final PDDocument doc;
        private final PDOutlineItem item;

        Outline(PDDocument doc, PDOutlineItem item) {
            this.doc = doc;
            this.item = item;
        }

        public String GetTitle() {
            return item.getTitle();
        }

        public Outline GetChild() {
            PDOutlineItem child = item.getFirstChild();
            return child == null ? null : new Outline(doc, child);
        }

        public Outline GetNext() {
            PDOutlineItem next = item.getNextSibling();
            return next == null ? null : new Outline(doc, next);
        }

        /** 0-based page of the entry's destination, -1 when it has none. */
        public int GetDest() {
            try {
                PDPage page = item.findDestinationPage(doc);
                return page == null ? -1 : doc.getPages().indexOf(page);
            } catch (IOException e) {
                return -1;
            }
        }
    }

    private PDDocument m_doc;

    public Document() {
    }

    public int Open(String path, String password) {
        Close();
        final File file = new File(path);
        if (!file.isFile() || !file.canRead()) return -1;
        return load(pw -> Loader.loadPDF(file, pw), password);
    }

    public int OpenStream(PDFStream stream, String password) {
        Close();
        final byte[] data = stream.ReadAll();
        if (data == null || data.length == 0) return -1;
        return load(pw -> Loader.loadPDF(data, pw), password);
    }

    private interface Loading {
        PDDocument load(String password) throws IOException;
    }

    /** 0 when PDFBox loads it, -2 for a wrong password, -3 for what it cannot read. */
    private int load(Loading loading, String password) {
        try {
            m_doc = loading.load(password == null ? "" : password);
            return 0;
        } catch (InvalidPasswordException e) {
            return -2;
        } catch (IOException e) {
            return -3;
        }
    }

    public void Close() {
        if (m_doc == null) return;
        try {
            m_doc.close();
        } catch (IOException e) {
            // nothing more to release
        }
        m_doc = null;
    }

    public int GetPageCount() {
        return m_doc == null ? 0 : m_doc.getNumberOfPages();
    }

    /** Page width in points. */
    public float GetPageWidth(int pageno) {
        return m_doc.getPage(pageno).getCropBox().getWidth();
    }

    /** Page height in points. */
    public float GetPageHeight(int pageno) {
        return m_doc.getPage(pageno).getCropBox().getHeight();
    }

    /** The page, or null when nothing is open or pageno is out of range. */
    public Page GetPage(int pageno) {
        if (m_doc == null || pageno < 0 || pageno >= m_doc.getNumberOfPages()) return null;
        return new Page(m_doc, m_doc.getPage(pageno));
    }

    /** The first top-level outline entry, null when the document has none. */
    public Outline GetOutlines() {
        if (m_doc == null) return null;
        PDDocumentOutline outline = m_doc.getDocumentCatalog().getDocumentOutline();
        if (outline == null || outline.getFirstChild() == null) return null;
        return new Outline(m_doc, outline.getFirstChild());
    }

    /** Stand-in helper for PDFView's search: the text of one page ("" when it cannot be read). */
    public String pageText(int pageno) {
        if (m_doc == null) return "";
        try {
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setStartPage(pageno + 1);
            stripper.setEndPage(pageno + 1);
            return stripper.getText(m_doc);
        } catch (IOException e) {
            return "";
        }
    }
}
