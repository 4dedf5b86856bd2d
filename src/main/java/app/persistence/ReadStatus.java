package app.persistence;

/**
 * Set when the stream ended before the length of a chunk could be read.
 */

public class ReadStatus {
    /**
     * readDataChunk clears this as soon as the length read returns any bytes.
     */
    public boolean endOfData;
}
