/*
 * Writes test PDFs with PDFBox and starts the publisher server over a folder of them. pdf writes
 * one A4 page of text for each string. readerPdf calls pdf first, then reopens that file to add
 * two link annotations to the first page and a nested outline, and saves over the same file. serve
 * binds the server to PORT, which VIDEO_URI also names, so links in the reader PDF reach the same
 * server.
 */
package com.selvivex.taepaper;

import com.selvivex.taepaper.stub.PublisherServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.File;
import java.io.IOException;

/** PDFs made for the tests, and the publisher's stand-in server on them. */
public final class Fixtures {

	public static final int PORT = 8765;
	/** Link areas on page 1 of {@link #readerPdf}, in page points (x, y upward, w, h). */
	public static final float[] PAGE_LINK = { 100, 600, 200, 100 };
	/**
	 * PDRectangle takes the lower-left x and y, then width and height, so URI_LINK covers y 300 to
	 * 400 and PAGE_LINK covers y 600 to 700 on the same page. The two areas never overlap.
	 */
	public static final float[] URI_LINK = { 100, 300, 200, 100 };
	public static final String VIDEO_URI = "http://localhost:8765/video.mp4";

	/** One A4 page per text. */
	public static File pdf(File dir, String name, String... pageTexts) throws IOException {
		// Try-with-resources closes the document once it is saved, and also closes it when any
		// page write throws.
		try (PDDocument doc = new PDDocument()) {
			for (String text : pageTexts) {
				PDPage page = new PDPage(PDRectangle.A4);
				doc.addPage(page);
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					cs.beginText();
					cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
					// The text starts one inch (72 points) from the left edge and at y 760, near
					// the top of an A4 page, which is about 842 points tall.
					cs.newLineAtOffset(72, 760);
					cs.showText(text);
					cs.endText();
				}
			}
			File file = new File(dir, name);
			doc.save(file);
			return file;
		}
	}

	/**
	 * Four pages with words to find; the outline Kapitel 1 (page 1) > Abschnitt 1.1 (page 2) >
	 * Detail 1.1.1 (page 3), Kapitel 2 (page 4); page 1 links to page 3 and to {@link #VIDEO_URI}.
	 */
	public static File readerPdf(File dir, String name) throws IOException {
		// "Apfel" appears on pages 1, 2 and 4 but not on page 3, which gives searches both hits
		// and a gap.
		File file = pdf(dir, name, "Titel Apfel", "Birne und Apfel", "Kirsche", "Apfel zuletzt");
		try (PDDocument doc = org.apache.pdfbox.Loader.loadPDF(file)) {
			PDPageFitDestination toPage3 = new PDPageFitDestination();
			// getPage is zero-based, so index 2 is the third page, the target of the page link.
			toPage3.setPage(doc.getPage(2));
			PDAnnotationLink pageLink = new PDAnnotationLink();
			pageLink.setRectangle(new PDRectangle(PAGE_LINK[0], PAGE_LINK[1], PAGE_LINK[2], PAGE_LINK[3]));
			pageLink.setDestination(toPage3);
			PDActionURI uri = new PDActionURI();
			uri.setURI(VIDEO_URI);
			PDAnnotationLink uriLink = new PDAnnotationLink();
			uriLink.setRectangle(new PDRectangle(URI_LINK[0], URI_LINK[1], URI_LINK[2], URI_LINK[3]));
			uriLink.setAction(uri);
			doc.getPage(0).getAnnotations().add(pageLink);
			doc.getPage(0).getAnnotations().add(uriLink);

			PDDocumentOutline outline = new PDDocumentOutline();
			PDOutlineItem chapter1 = item(doc, "Kapitel 1", 0);
			PDOutlineItem section = item(doc, "Abschnitt 1.1", 1);
			// The detail is attached to the section before the section joins chapter 1, which
			// gives the outline three levels. The order of the addLast calls sets the order of
			// siblings.
			section.addLast(item(doc, "Detail 1.1.1", 2));
			chapter1.addLast(section);
			outline.addLast(chapter1);
			outline.addLast(item(doc, "Kapitel 2", 3));
			doc.getDocumentCatalog().setDocumentOutline(outline);
			doc.save(file);
		}
		return file;
	}

	/**
	 * Builds one outline entry whose destination fits the page at the given zero-based index to
	 * the view.
	 */
	private static PDOutlineItem item(PDDocument doc, String title, int page) {
		PDOutlineItem item = new PDOutlineItem();
		item.setTitle(title);
		PDPageFitDestination dest = new PDPageFitDestination();
		dest.setPage(doc.getPage(page));
		item.setDestination(dest);
		return item;
	}

	/** Starts the stand-in server on a folder, at the port that url_base_live names. */
	public static PublisherServer serve(File dir) throws IOException {
		// The server is started before it is returned, so callers can launch the kiosk straight
		// away.
		PublisherServer server = new PublisherServer(dir, PORT);
		server.start();
		return server;
	}
}
