/*
 * Builds a PDF of an idea tree. The first page holds a date line, the root's text and the whole
 * tree scaled to fit. When notes are included, further pages list each noted idea's number, title
 * and note text in three columns. The constructor does all drawing through beginPage and
 * finishCurrentPage, which open and close currentPage, while cursorY and columnIndex track the
 * write position that ensureRoom moves across columns and pages. writePdfFile saves the finished
 * document, and the static renderIdeaToPage is also called by the print adapter.
 */
package app.sharing;

import app.ui.PlanetDrawable;
import app.ui.Settings2;
import app.layout.RadialLayout;
import app.layout.NodeTree;
import app.layout.TreeRenderer;
import app.model.Idea;
import app.common.DateUtils;
import app.common.Logger2;
import app.view.compat.ViewCompatHelpers;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Build;

import com.brirolia.mindly.util.CustomFont;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class PdfCreator {


    public PdfDocument document = new PdfDocument();

    /**
     * Every page shares this 949 x 1345 size.
     */
    public PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(949, 1345, 1).create();

    public Rect pageBounds;
    public Rect bodyRect;

    /**
     * Vertical offset within bodyRect in the current column, reset to 0 on each new column or
     * page.
     */
    public int cursorY;

    public int columnCount;
    public int columnWidth;
    public int columnIndex;

    public int textIndent;

    public Paint titlePaint;
    public Paint bodyPaint;
    public Paint headerPaint;
    public Paint footerPaint;

    public PdfDocument.Page currentPage;


    public enum PageType {
        MAP, NOTE
    }


    public PdfCreator(Idea idea, Date date, boolean includeNotes) throws IOException {

        int margin = 42;
        // With a 42 margin the page bounds are (42, 42, 907, 1303). bodyRect starts 58 lower at
        // 100, leaving 865 x 1203, and each of the three columns is 865 / 3 = 288 wide.
        pageBounds = new Rect(margin, margin, 949-margin, 1345-margin);

        bodyRect = new Rect(pageBounds.left, pageBounds.top+58, pageBounds.right, pageBounds.bottom);
        columnCount = 3;
        columnWidth = bodyRect.width() / columnCount;
        textIndent = 48;

        {
            Paint p = new Paint();
            titlePaint = p;
            p.setTextAlign(Paint.Align.LEFT);
            p.setColor(Color.BLACK);
            p.setTypeface(CustomFont.AVENIR_HEAVY.b);
            p.setAntiAlias(true);

            p.setTextSize(14);
        }

        {
            Paint p = new Paint();
            headerPaint = p;
            p.setTextAlign(Paint.Align.LEFT);
            p.setColor(Color.BLACK);
            p.setTypeface(CustomFont.AVENIR_MEDIUM.b);
            p.setAntiAlias(true);

            p.setTextSize(16);
        }

        {
            Paint p = new Paint();
            bodyPaint = p;
            p.setTextAlign(Paint.Align.LEFT);
            p.setColor(Color.BLACK);
            p.setTypeface(CustomFont.AVENIR_MEDIUM.b);
            p.setAntiAlias(true);

            p.setTextSize(12);
        }

        {
            Paint p = new Paint();
            footerPaint = p;
            p.setTextAlign(Paint.Align.LEFT);
            p.setColor(Color.BLACK);
            p.setTypeface(CustomFont.AVENIR_HEAVY.b);
            p.setAntiAlias(true);

            p.setTextSize(8);
        }


        {
            PageType pageType = PageType.MAP;
            // No page is open yet, so this call does nothing; beginPage then opens the map page.
            finishCurrentPage();
            beginPage(pageType);


            String text = idea.getText();
            String formatted = DateUtils.INSTANCE.dateTimeFormat.format(date);

            currentPage.getCanvas().drawText(formatted, pageBounds.left, pageBounds.top+8, footerPaint);

            if(text!=null && !text.isEmpty()) {


                // The title sits 14 below the top of the page bounds, under the date line.
                Rect textRect = shiftRect(pageBounds, 0, 14);
                ViewCompatHelpers.drawAlignedText(currentPage.getCanvas(), textRect, text, headerPaint, 1);
            }

            // The includeNotes flag also turns on number markers in the map.
            renderIdeaToPage(idea, includeNotes, currentPage, bodyRect);

            finishCurrentPage();

        }


        // Then all contents notes
        if(includeNotes) {
            PageType pageType = PageType.NOTE;

            finishCurrentPage();
            beginPage(pageType);
            // Numbering starts at 1, so the first noted idea is printed as 001.
            renderIdeaTree(idea, 1);
            finishCurrentPage();
        }

    }


    public static void writePdfFile(Idea idea, Date date, boolean includeNotes, File file) throws IOException {
        Logger2.buffer.write("PDFCreator", ">>createPDFFromIdea");

        PdfCreator pc = new PdfCreator(idea, date, includeNotes);
        PdfDocument pdfDoc = pc.document;


        // Finish
        FileOutputStream fos = null;

        try {

            fos = new FileOutputStream(file);


            pdfDoc.writeTo(fos);

            // flush and the descriptor sync push the bytes to storage before the finally block
            // closes the stream.
            pdfDoc.close();

            fos.flush();
            fos.getFD().sync();

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }


        Logger2.buffer.write("PDFCreator", "<<createPDFFromIdea");
    }


    public static void renderIdeaToPage(Idea idea, boolean renderMarkers, PdfDocument.Page page, Rect bounds) throws IOException {

        int canvasW = bounds.width();
        int canvasH = bounds.height();

        String m = ">>renderIdeaToPDFPage: w=" + canvasW + " h=" + canvasH +
                " from pageW=" + page.getInfo().getPageWidth() + " pageH=" + page.getInfo().getPageHeight();
        Logger2.buffer.write("PDFCreator", m);

        // Render the tree
        NodeTree tree = new NodeTree(idea);

        new RadialLayout(tree);

        TreeRenderer renderer = new TreeRenderer(tree, canvasW, canvasH);
        if(renderMarkers) {
            renderer.highlight = PlanetDrawable.Indicator.Number;
        } else {
            renderer.highlight = PlanetDrawable.Indicator.None;
        }
        renderer.centered = true;

        // Takes the smaller scale so the whole tree fits in both directions. A 1000 x 800 tree in
        // an 865 x 1203 area gets 0.865 from the width and 1.50 from the height, so 0.865 is used.
        float scaleX = (float) canvasW / renderer.getDataWidth();
        float scaleY = (float) canvasH / renderer.getDataHeight();
        float pageScale = Math.min(scaleX, scaleY);
        renderer.setTransform(pageScale, renderer.centerX, renderer.centerY);


        Canvas c = page.getCanvas();

        // Save and restore keep the translation from shifting anything drawn on the page
        // afterwards.
        c.save();
        c.translate(bounds.left, bounds.top);
        renderer.drawTree(c);
        c.restore();
    }

    public final Rect currentColumnRect() {
        Rect bounds = bodyRect;

        // For columnIndex 2 in the default layout this gives left 42 + 576 = 618 and right 906,
        // spanning the full body height.
        Rect columnRect = new Rect(    bounds.left + (columnIndex*columnWidth),                bounds.top,
                                        bounds.left + (columnIndex*columnWidth) + columnWidth,  bounds.bottom  );

        return columnRect;
    }

    public final void finishCurrentPage() {

        if(currentPage!=null) {
            document.finishPage(currentPage);

            currentPage = null;

            // Reset cursor
            columnIndex = 0;
            cursorY = 0;
        }
    }

    public final void beginPage(PageType pageType) {

        // Does nothing while a page is open, so callers can call it before each note without
        // creating extra pages.
        if(currentPage==null) {
            currentPage = document.startPage(pageInfo);
            currentPage.getCanvas().drawARGB(255, 255, 255, 255);

            if(pageType==PageType.NOTE) {

                Rect contentRect = pageBounds;
                int productVersion = Settings2.productVersion;
                ViewCompatHelpers.drawAlignedText(currentPage.getCanvas(), contentRect, "NOTES", footerPaint, 1);
            }
        }
    }

    public final void ensureRoom(int height) {

        int remaining = bodyRect.height()-cursorY;

        // Needs strictly more room than requested. At cursorY 1150 with height 60, the remaining
        // 53 is too little, so writing moves to the next column, or after the third column to a
        // fresh notes page.
        if(remaining>height) return;

        if(columnIndex<columnCount-1) {
            columnIndex++;
            cursorY = 0;

        } else {
            PageType pageType = PageType.NOTE;
            finishCurrentPage();
            beginPage(pageType);

        }
    }

    public final Rect shiftRect(Rect rect, int x, int y) {

        // Only left and top move while right and bottom stay put, so the rectangle shrinks rather
        // than slides.
        return new Rect(rect.left+x, rect.top+y, rect.right, rect.bottom);
    }


    public final int renderIdeaTree(Idea tree, int markIndex) {


        Idea idea = tree;

        // A hidden idea skips its whole subtree, so its descendants' notes get no numbers.
        if(idea.isHidden()) return markIndex;

        if(idea.hasNote()) {
            markIndex++;


            String text = idea.getText();
            String notes = idea.getNote();

            PageType pageType = PageType.NOTE;
            beginPage(pageType);

            ensureRoom(100);

            // Puts a 40 gap between notes, except at the top of a column.
            if(cursorY>0) cursorY+=40;


            Rect columnRect = currentColumnRect();

            // Numbered with the index before it was advanced
            String numberText = String.format("%03d", markIndex - 1);
            Rect numberRect = shiftRect(columnRect, 8, cursorY+2);
            Rect headingRect = shiftRect(columnRect, textIndent, cursorY);

            ViewCompatHelpers.drawAlignedText(currentPage.getCanvas(), numberRect, numberText, titlePaint, 1);
            ViewCompatHelpers.drawAlignedText(currentPage.getCanvas(), headingRect, text, headerPaint, 1);


            int bytesDrawn = 0;
            // Moves below the heading: 14 for the header line plus 20 of spacing.
            cursorY += 14+20;


            String pender = notes;
            // bytesDrawn is the count that drawWrappedText returned for the previous remainder.
            // Each pass cuts that many characters off the front, and the loop ends when the count
            // reaches the remainder's length.
            while(bytesDrawn < pender.length()) {
                ensureRoom(60);


                pender = pender.substring(bytesDrawn);
                columnRect = shiftRect(currentColumnRect(), textIndent, cursorY);
                bytesDrawn = ViewCompatHelpers.drawWrappedText(currentPage.getCanvas(), columnRect,  6, pender, bodyPaint, 1);

                // Each pass advances 6 + 12 = 18 with the 12-point body paint.
                cursorY += ( 6 + (int)bodyPaint.getTextSize() ) * 1;
            }
        }

        for(int i=0; i<idea.children.size(); i++) {
            // Children are numbered after their parent in depth-first order, and the returned
            // index carries the count on to the next sibling.
            markIndex = renderIdeaTree(idea.children.get(i), markIndex);
        }

        return markIndex;
    }

}
