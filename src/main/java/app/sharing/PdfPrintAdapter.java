/*
 * Feeds a single page of the idea map to the Android print framework. The framework calls onLayout
 * first, which replaces pdfDocument with a fresh PrintedPdfDocument sized by the chosen print
 * attributes and records pageCount. onWrite then draws each requested page through
 * PdfCreator.renderIdeaToPage and writes the document to the destination descriptor. onFinish and
 * each new layout pass release the document through closePdfDocument.
 */
package app.sharing;

import app.model.Idea;
import app.persistence.IdeaDocument;

import app.common.Logger2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class PdfPrintAdapter extends PrintDocumentAdapter {

    /**
     * Context used to create the PrintedPdfDocument in onLayout.
     */
    public Activity activity;

	/**
	 * Null until the first onLayout, and null again after closePdfDocument.
	 */
	public PrintedPdfDocument pdfDocument;
    /**
     * Set by onLayout and read by onWrite to bound its page loop.
     */
    public int pageCount;

    public Idea idea;
    public Date date;


	public PdfPrintAdapter(Activity activity, IdeaDocument ideaDocument) {
        this.idea = ideaDocument.idea;
        this.date = ideaDocument.dateModified;
        this.activity = activity;
	}

	public final void closePdfDocument() {

        Logger2.buffer.write("MyPrintDocumentAdapter", ">>ensureThatPDFDocumentIsClosed: mPDFDocument==null ? " + (pdfDocument==null));

        if(pdfDocument!=null) {
            try {
                // Let's try to close file, ignore if fails
                pdfDocument.close();

            } catch (Exception e) {
                Logger2.logException("MyPrintDocumentAdapter",
                        "--ensureThatPDFDocumentIsClosed: Closing mPdfDocument generated exception (ignored)", e);
            }

            // Cleared even when close throws, so a later call does not try again.
            pdfDocument = null;
        }
	}

	@Override
	public void onFinish() {
        Logger2.buffer.write("MyPrintDocumentAdapter", ">>onFinish");
		closePdfDocument();
        Logger2.buffer.write("MyPrintDocumentAdapter", "<<onFinish");
	}

	@Override
	public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
						 CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {

        Logger2.buffer.write("MyPrintDocumentAdapter", ">>onLayout");
		// A layout pass can repeat with new attributes, so the previous document is released
		// before a new one is made for them.
		closePdfDocument();

        // Create a new PdfDocument with the requested page attributes
		pdfDocument = new PrintedPdfDocument(activity, newAttributes);

        // Respond to cancellation request
        if (cancellationSignal.isCanceled() ) {
            Logger2.buffer.write("MyPrintDocumentAdapter", "--onLayout: Will report onLayoutCancelled");
            callback.onLayoutCancelled();
            return;
        }

        // Compute the expected number of printed pages
        int pages = 1;
        pageCount = pages;

        // send the info on printing back
        PrintDocumentInfo info = new PrintDocumentInfo.Builder("mindly.pdf").setContentType(
                PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(pages).build();


        // Content layout reflow is complete
        Logger2.buffer.write("MyPrintDocumentAdapter", "--onLayout: Will report onLayoutFinished");
        // Passing true tells the framework the layout changed, so it asks for a new write.
        callback.onLayoutFinished(info, true);

	}

	@Override
	public void onWrite(final PageRange[] pageRanges, final ParcelFileDescriptor destination,
                        final CancellationSignal cancellationSignal,
                        final WriteResultCallback callback) {

        Logger2.buffer.write("MyPrintDocumentAdapter", ">>onWrite");


        // Reads the document created by the latest onLayout.
        PrintedPdfDocument pdfDocument = this.pdfDocument;


        // Write PDF page by page
        for (int page = 0; page < pageCount; page++) {

            // Only render when this is a page the user actually wants to get printed
            boolean containsPage = false;
            Logger2.buffer.write("MyPrintDocumentAdapter", ">>containsPage: pageRanges.lenght=" + pageRanges.length + " page=" + page);


            for (int i = 0; i < pageRanges.length; i++) {
                PageRange p = pageRanges[i];
                Logger2.buffer.write("MyPrintDocumentAdapter", "--containsPage: " + i + "th pageRange start=" + p.getStart() + " end=" + p.getEnd());

                // If ALL_PAGES has been requested, trust that a compatible value has been specified in
                // PrintedPdfDocument's constructor.

                if(p==PageRange.ALL_PAGES) {
                    containsPage = true;
                    break;
                }


                // Check if this is a page that the user actually requested
                if( (page>=p.getStart()) && (page<=p.getEnd()) ) {
                    containsPage = true;
                    break;
                }
            }

            if(!containsPage) {
                Logger2.buffer.write("MyPrintDocumentAdapter", "<<containsPage: will report false for page = " + page);
                // Pages outside every requested range are skipped without opening a page.
                continue;
            }




            // The page is opened before the cancellation check, so on cancel it is finished first
            // and the document closed before the callback is told.
            PdfDocument.Page pdfPage =  pdfDocument.startPage(page);

            // Check for cancellation
            if (cancellationSignal.isCanceled() ) {
                Logger2.buffer.write("MyPrintDocumentAdapter", "Received Print cancel signal");

                try {
                    pdfDocument.finishPage(pdfPage);
                } catch (Exception e) {
                    Logger2.logException("MyPrintDocumentAdapter", "ERROR: Problem during finishing page - ignoring" , e);
                }

                closePdfDocument();

                try {
                    callback.onWriteCancelled();
                } catch (Exception e) {
                    Logger2.logException("MyPrintDocumentAdapter", "ERROR: Callback onWriteCancelled generated exception - ignoring", e);
                }


                return;
            }


            // Render page
            try {

                Canvas canvas = pdfPage.getCanvas();
                // Fills the page white before drawing the map.
                canvas.drawARGB(255, 255, 255, 255);

                final float marginRatio = 0.025f;

                int pageWidth = pdfPage.getInfo().getPageWidth();
                int pageHeight = pdfPage.getInfo().getPageHeight();
                float pageSize = Math.min(pageWidth, pageHeight);
                // The margin is 2.5% of the shorter side, e.g. a 612 x 792 page gives round(15.3)
                // = 15, on every edge.
                int margin = Math.round(pageSize*marginRatio);

                Rect bounds = new Rect(margin, margin, pageWidth-margin, pageHeight-margin);

                // Draws the map without number markers, fitted inside the margins.
                PdfCreator.renderIdeaToPage(idea, false, pdfPage, bounds);

            } catch (IOException e) {
                Logger2.logException("MyPrintDocumentAdapter", "ERROR: Failed to render PDF page", e);
                callback.onWriteFailed("Failed to render PDF document");
                return;
            }

            pdfDocument.finishPage(pdfPage);


        }

        // Wraps the framework's descriptor; the finally block closes the stream whether or not
        // writing succeeds.
        FileOutputStream fos = new FileOutputStream(destination.getFileDescriptor());

        // Write the document content
        try {
            pdfDocument.writeTo(fos);

        } catch (IOException e) {
            Logger2.logException("MyPrintDocumentAdapter", "ERROR: Failed to write PDF document into output stream for printing", e);
            callback.onWriteFailed(e.toString());
            return;

        } finally {
            try {
                fos.close();
            } catch (Exception e) {
                // ignore
            }
        }


        // Signal the print framework the document is complete
        callback.onWriteFinished(new PageRange[]{new PageRange(0, 0)});

        Logger2.buffer.write("MyPrintDocumentAdapter", "<<onWrite");
	}
}
