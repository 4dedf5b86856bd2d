// Stand-in for the platform's PDF renderer behind android.graphics.pdf.PdfDocument (and so
// android.print.pdf.PrintedPdfDocument), which Robolectric does not implement: its native document
// is never created, so startPage throws "document is closed!". A Robolectric shadow, compiled with
// the tests and registered for every run in src/test/resources/robolectric.properties. Each page's
// Canvas draws onto a Bitmap of the page's size, clipped to and translated into the page's content
// rect; writeTo writes a minimal PDF with each finished page as one RGB image.
package shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;

import dalvik.system.CloseGuard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    @RealObject
    private PdfDocument real;
    private final List<Bitmap> pages = new ArrayList<>();
    private Bitmap current;
    private boolean closed;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        if (closed) throw new IllegalStateException("document is closed!");
        if (current != null) throw new IllegalStateException("Previous page not finished!");
        current = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(current);
        Rect content = info.getContentRect();
        canvas.clipRect(content);
        canvas.translate(content.left, content.top);
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        // The page argument is read only for its info: it is not compared with the open page and a
        // closed document is not checked, where the platform's finishPage throws for a foreign
        // page or a closed document. The returned Page's own finish is never called here.
        if (current == null) throw new IllegalStateException("invalid page");
        pages.add(current);
        current = null;
        ReflectionHelpers.<List<PdfDocument.PageInfo>>getField(real, "mPages").add(page.getInfo());
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        if (closed) throw new IllegalStateException("document is closed!");
        // A page that was started but not finished is left out of the output here, whereas the
        // platform's writeTo throws until the current page is finished.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        pdf.write("%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) kids.append(3 + 3 * i).append(" 0 R ");
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>", null);
        object(pdf, offsets, "<< /Type /Pages /Kids [ " + kids + "] /Count " + pages.size() + " >>", null);
        for (Bitmap page : pages) {
            int w = page.getWidth(), h = page.getHeight(), n = offsets.size() + 1;
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im "
                    + (n + 2) + " 0 R >> >> /Contents " + (n + 1) + " 0 R >>", null);
            byte[] draw = ("q " + w + " 0 0 " + h + " 0 0 cm /Im Do Q").getBytes(StandardCharsets.US_ASCII);
            object(pdf, offsets, "<< /Length " + draw.length + " >>", draw);
            byte[] image = rgb(page);
            object(pdf, offsets, "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + image.length + " >>", image);
        }
        int xref = pdf.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) tail.append(String.format("%010d 00000 n \n", offset));
        tail.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        pdf.write(tail.toString().getBytes(StandardCharsets.US_ASCII));
        pdf.writeTo(out);
    }

    @Implementation
    protected void close() {
        pages.clear();
        current = null;
        closed = true;
        ReflectionHelpers.<CloseGuard>getField(real, "mCloseGuard").close();
    }

    /** Writes object number offsets.size() + 1, with its stream when there is one. */
    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String dictionary, byte[] stream) throws IOException {
        offsets.add(pdf.size());
        pdf.write((offsets.size() + " 0 obj\n" + dictionary + "\n").getBytes(StandardCharsets.US_ASCII));
        if (stream != null) {
            pdf.write("stream\n".getBytes(StandardCharsets.US_ASCII));
            pdf.write(stream);
            pdf.write("\nendstream\n".getBytes(StandardCharsets.US_ASCII));
        }
        pdf.write("endobj\n".getBytes(StandardCharsets.US_ASCII));
    }

    /** The page's pixels over white, as deflated RGB rows from the top. */
    private static byte[] rgb(Bitmap page) throws IOException {
        int[] argb = new int[page.getWidth() * page.getHeight()];
        page.getPixels(argb, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        byte[] rgb = new byte[argb.length * 3];
        for (int i = 0; i < argb.length; i++) {
            int alpha = argb[i] >>> 24;
            for (int c = 0; c < 3; c++) rgb[3 * i + c] = (byte) (255 - (255 - (argb[i] >> (16 - 8 * c) & 255)) * alpha / 255);
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(packed)) {
            deflater.write(rgb);
        }
        return packed.toByteArray();
    }
}
