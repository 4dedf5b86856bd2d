/*
 * Holds a table of byte sizes for TIFF field formats and a parser that reads big-endian values
 * from a stream it neither opens nor closes.
 */
package app.animation;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reading helpers for the JPEG/EXIF headers that PictureCaptureUtility.readBitmap walks to find
 * the orientation tag.
 */
public class ImageHeaders {

    /**
     * Bytes per component of each TIFF field format code 1..12; index 0 is unused.
     */
    public static final int[] BYTES_PER_FORMAT = {0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8};

    public static class ImageHeaderParser {
        public final InputStream stream;

        public ImageHeaderParser(InputStream stream) {
            this.stream = stream;
        }

        /**
         * Two bytes, big-endian, as JPEG markers and segment lengths are stored.
         */
        public int readUnsignedShort() throws IOException {
            // Each read() gives 0..255, so the first byte is shifted into the high half and OR-ed
            // with the second: bytes 0xFF and 0xD8 give 0xFFD8. At end of stream both reads give
            // -1, which the masks turn into 0xFFFF.
            return (stream.read() << 8 & 0xFF00) | (stream.read() & 0xFF);
        }
    }
}
