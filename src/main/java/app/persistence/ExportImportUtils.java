/*
 * Writes and reads the export format: a fixed four-byte signature, then chunks that each start
 * with a four-byte big-endian length. exportToFile writes the document chunk and then hands off to
 * StreamWriteCallback, which writes a key chunk and a content chunk for each local attachment as
 * the attachment files are supplied. readDataChunk reads those chunks back for import code.
 * writeFileToStream writes one content chunk, and peekContent lets a caller look at the start of a
 * stream without consuming it.
 */
package app.persistence;

import app.common.BooleanCallback;
import app.common.Placeholder;
import app.common.FileCallback;
import app.common.Logger2;
import app.model.Idea;
import app.model.ImageKey;
import app.view.compat.ViewCompatHelpers;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;

/**
 * Collection of methods to export and import data.
 * An export file holds a signature followed by length-prefixed chunks:
 * 1. The document
 * 2. For each attached file, its ImageKey
 * 3. followed by the content of that file
 */

public class ExportImportUtils {
    /**
     * Encodes value as four big-endian bytes, the length prefix readDataChunk decodes; e.g. 300
     * becomes 00 00 01 2C and -1 becomes FF FF FF FF.
     */
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (value >>> 24);
        bytes[1] = (byte) (value >>> 16);
        bytes[2] = (byte) (value >>> 8);
        bytes[3] = (byte) value;
        return bytes;
    }


    public static void exportToFile(final IdeaDocument idea, File file, final BooleanCallback onDone) {

        // A set, so an image used by several ideas is exported once; its iteration order, and so
        // the order of attachments in the file, is not fixed.
        final HashSet<ImageKey> pending = new HashSet<ImageKey>();

        idea.idea.walk(new Idea.Visitor() {

            @Override
            public boolean onIdea(Idea idea, int nestingLevel) {
                ImageKey key = idea == null ? null : idea.getImage();
                // Only local images are collected: note keys and remote keys are skipped.
                if (key != null && !key.isNote() && !key.isRemote()) {

                    pending.add(key);

                }
                return true;
            }
        }, 0);

        FileOutputStream output;
        try {
            output = new FileOutputStream(file);
        } catch (Exception ex) {
            Logger2.logException("Data", "ERROR: Could not create export file for streaming", ex);
            onDone.onResult(false);
            return;
        }


        try {
            final byte[] signature = new byte[]{(byte) 0x9c, (byte) 0x78, (byte) 0x78, (byte) 0x01};
            output.write(signature);

            {
                // The document is serialised to memory first because its length has to be written
                // before its bytes.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                idea.writeTo(buffer);
                byte[] bytes = buffer.toByteArray();
                output.write(intToBytes(bytes.length));
                output.write(bytes);
            }


        } catch (Exception ex) {
            // No attachment has been requested yet, so a write failure here closes the file and
            // reports false directly.
            Logger2.logException("Data", "ERROR: Could not write some data ", ex);
            try {
                output.close();
            } catch (Exception ex2) {
            }
            onDone.onResult(false);
            return;
        }

        final Placeholder listener = new Placeholder() {

        };

        // Every later outcome ends here, so the file is closed before onDone runs; close errors
        // are ignored.
        final BooleanCallback streamDone = new BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                try {
                    output.close();
                } catch (IOException e) {
                }
                onDone.onResult(result);
            }
        };


        try {
            // Starts the chain with one arbitrary key and removes it from the set so that no later
            // step writes it again; the key chunk holds the UTF-8 bytes of fullName.
            ImageKey key = pending.iterator().hasNext() ? ((ImageKey) pending.iterator().next()) : null;
            if (key != null) {

                pending.remove(key);

                byte[] keyBytes = key.fullName.getBytes(StandardCharsets.UTF_8);
                output.write(intToBytes(keyBytes.length));
                output.write(keyBytes);

                // false makes the callback write the file it receives as the content chunk before
                // it takes the next key.
                FileCallback writeCallback = new StreamWriteCallback(false, output, streamDone, pending, listener);
                PersistenceController.getInstance().mState.provideAttachment2(key, writeCallback);

            } else {
                // With no local attachments the file holds only the signature and the document
                // chunk.
                streamDone.onResult(true);
            }
        } catch (Exception ex) {
            Logger2.logException("Data", "ERROR: Could not write some data ", ex);
            streamDone.onResult(false);
        }
    }


    /**
     * Reads at most 250 characters from the start of the stream, decoded with the platform default
     * charset, then resets to the mark so the next reader starts again from the first byte. An
     * empty stream gives an empty string. The reader is left open because closing it would close
     * the buffer too.
     */
    public static String peekContent(BufferedInputStream buffer) throws Exception {
        String result = null;
        Logger2.buffer.write("ExportImport ", ">>peekPartialContentFromStream: Starting reading stream");
        final int amount = 1024;
        buffer.mark(amount);
        StringBuilder buf = new StringBuilder();
        InputStreamReader reader = new InputStreamReader(buffer);
        int limit = 250;
        while (limit > 0) {
            int ch = reader.read();
            if (ch != -1) {
                --limit;
                buf.append((char) ch);
            } else {
                break;
            }
        }
        buffer.reset();
        Logger2.buffer.write("ExportImport ", "<<peekPartialContentFromStream: Finished reading stream");
        result = buf.toString();
        return result;
    }


    // A chunk is a 4-byte big-endian length followed by that many bytes
    public static boolean readDataChunk(InputStream input, OutputStream output, ReadStatus status) {
        // Returns true only when the whole chunk was copied to output. endOfData is set only when
        // the stream ended before any length byte, which callers treat as a clean end. Exceptions
        // are logged and give false.
        boolean result = false;
        try {
            int bufferLen = 8192;
            int bytesRead;
            int dataLen;
            byte[] bytes;
            bytes = new byte[4];


            bytesRead = input.read(bytes, 0, bytes.length);
            if (bytesRead < 0) {
                status.endOfData = true;
                return false;
            }
            status.endOfData = false;


            // A short read of the length (a content:// pipe hands what it has) is retried.
            while (bytesRead < 4) {
                int more = input.read(bytes, bytesRead, 4 - bytesRead);
                if (more <= 0) break;
                bytesRead += more;
            }
            // A stream that ends partway through the length gives false with endOfData left false,
            // so it counts as corrupt rather than finished.
            if (bytesRead != 4) {
                Logger2.buffer.write("ExportImport ", "ERROR: Could not read datalen bytes");
                return false;
            }
            // E.g. the bytes 00 00 01 00 give 256; a first byte of 0x80 or more gives a negative
            // length, which is rejected below.
            dataLen = (bytes[3] & 255) << 0
                    | (bytes[2] & 255) << 8
                    | (bytes[1] & 255) << 16
                    | (bytes[0] & 255) << 24;
            String msg = "readDataChunk: dataLen " + dataLen;
            Logger2.buffer.write("ExportImport ", msg);
            status.endOfData = false;
            if (dataLen < 0) {
                Logger2.buffer.write("ExportImport ", "ERROR: invalid data format");
                return false;
            }
            // A 20000-byte chunk is copied as 8192, 8192 and 3616 bytes when each read returns all
            // it was asked for; a length of zero copies nothing and still succeeds.
            bytes = new byte[bufferLen];
            while (dataLen > 0) {

                // Copies in slices of at most 8192 bytes; a read returning fewer bytes than asked
                // goes on with the rest, only the end of the stream (-1) fails the chunk.
                int limit = Math.min(dataLen, bufferLen);
                bytesRead = input.read(bytes, 0, limit);
                // A read that returns 0 bytes also ends the chunk with false, since the loop would
                // otherwise make no progress.
                if (bytesRead == 0 && dataLen > 0) {
                    return false;
                }
                if (bytesRead < 0) {
                    return false;
                }
                dataLen -= bytesRead;
                // Bytes already written stay in output if a later read fails; the caller decides
                // what to do with them.
                output.write(bytes, 0, bytesRead);
            }


            result = true;
        } catch (Exception ex) {
            Logger2.logException("Data", "ERROR: Could not read import data ", ex);
            result = false;
        }
        return result;
    }


    /**
     * Writes one content chunk: the file length as the prefix, then the file bytes, leaving output
     * open for the next chunk. The file stream is closed on return, and errors propagate to the
     * caller.
     */
    public static void writeFileToStream(File file, OutputStream output) throws  Exception {
        output.write(intToBytes((int) file.length()));

        Logger2.buffer.write("FileUtil", ">>writeFileToStream");

        try (FileInputStream input = new FileInputStream(file)) {
            ViewCompatHelpers.copyStream(input, output);
        }


        Logger2.buffer.write("FileUtil", "<<writeFileToStream");
    }


}
