// Plain stand-in for the Radaee PDF SDK (a commercial renderer not served by any registry);
// parsing is handed on to Apache PDFBox.
package com.radaee.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;

/**
 * One page. Page coordinates are PDF user space (points, y upward). Nothing of the page's
 * content is rendered: RenderToBmp only paints the page area white.
 */
public class Page {
    /** A link annotation. */
    public static class Annotation {
        private final PDDocument doc;
        private final PDAnnotationLink link;

        Annotation(PDDocument doc, PDAnnotationLink link) {
            this.doc = doc;
            this.link = link;
        }

        /** 0-based target page of the link's destination or GoTo action, -1 when none. */
        public int GetDest() {
            try {
                PDDestination dest = link.getDestination();
                PDAction action = link.getAction();
                if (dest == null && action instanceof PDActionGoTo) {
                    dest = ((PDActionGoTo) action).getDestination();
                }
                if (dest instanceof PDNamedDestination) {
                    dest = doc.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) dest);
                }
                if (dest instanceof PDPageDestination) {
                    return ((PDPageDestination) dest).retrievePageNumber();
                }
            } catch (IOException e) {
                // treated as no destination
            }
            return -1;
        }

        /** The URI of the link's URI action, null when none. */
        public String GetURI() {
            PDAction action = link.getAction();
            return action instanceof PDActionURI ? ((PDActionURI) action).getURI() : null;
        }
    }

    private final PDDocument m_doc;
    private final PDPage m_page;

    Page(PDDocument doc, PDPage page) {
        m_doc = doc;
        m_page = page;
    }

    /** The link annotation whose rectangle holds (x, y), null when there is none. */
    public Annotation GetAnnotFromPoint(float x, float y) {
        try {
            for (PDAnnotation annot : m_page.getAnnotations()) {
                if (annot instanceof PDAnnotationLink) {
                    PDRectangle rect = annot.getRectangle();
                    if (rect != null && rect.contains(x, y)) {
                        return new Annotation(m_doc, (PDAnnotationLink) annot);
                    }
                }
            }
        } catch (IOException e) {
            // treated as no annotation
        }
        return null;
    }

    /** There are no embedded thumbnails. */
    public boolean RenderThumb(Bitmap bmp) {
        return false;
    }

    /** Paints the page area given by mat (x from dx to dx+sx*w, y from dy+sy*h to dy) white. */
    public boolean RenderToBmp(Bitmap bmp, Matrix mat) {
        float w = m_page.getCropBox().getWidth();
        float h = m_page.getCropBox().getHeight();
        float x0 = mat.dx;
        float x1 = mat.dx + mat.sx * w;
        float y0 = mat.dy + mat.sy * h;
        float y1 = mat.dy;
        Paint paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        new Canvas(bmp).drawRect(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), paint);
        return true;
    }

    public boolean RenderIsFinished() {
        return true;
    }
}
