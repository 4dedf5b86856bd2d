/*
 * Static logger that writes to Android Log, gated by Log.isLoggable for each tag and level, and
 * keeps a fixed-size ring of recent warnings and errors in memory. logWarning and logError both
 * log and record to the buffer; log and logException go only to Log. The many alias methods and
 * instance names all route to these four, and other code can also record straight into the buffer
 * with buffer.add.
 */
package app.common;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Logger2 {

    /**
     * Ring of parallel arrays indexed by position, which points at the most recently written slot.
     */
    public static class LogBuffer {
        public int capacity;
        public int position;
        public long[] timestamps;
        public String[] messages;
        public String[] tags;
        public Lock lock = new ReentrantLock(false);

        public LogBuffer(int capacity) {
            this.capacity = capacity;
            // Starting at -1 makes the first add land in slot 0; with capacity 100 the 101st add
            // wraps round and overwrites slot 0.
            position = -1;
            tags = new String[capacity];
            messages = new String[capacity];
            timestamps = new long[capacity];
        }

        public void add(String tag, String message) {
            // The lock keeps the index step and the three array writes together, so concurrent
            // adds do not share or tear a slot.
            lock.lock();
            position = (position + 1) % capacity;
            timestamps[position] = System.currentTimeMillis();
            tags[position] = tag;
            messages[position] = message;
            lock.unlock();
        }

        // The names callers use for a plain log line and for an error, on the buffer
        public void write(String tag, String message) {
            log(tag, message);
        }

        public void log(String tag, String message) {
            Logger2.log(tag, message);
        }

        public void logLine(String tag, String message) {
            Logger2.log(tag, message);
        }

        public void debug(String tag, String message) {
            Logger2.log(tag, message);
        }

        public void logError(String tag, String message) {
            Logger2.logError(tag, message);
        }
    }

    /**
     * The one logger, under the instance names that callers use; its methods are static.
     */
    public static final Logger2 INSTANCE = new Logger2();
    public static final Logger2 Companion = INSTANCE, instance = INSTANCE, shared = INSTANCE, writer = INSTANCE, LogWriter = INSTANCE;

    public static LogBuffer buffer = new LogBuffer(100);
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    public static void logWarning(String tag, String message) {
        if (Log.isLoggable(tag, Log.WARN)) {
            buffer.add(tag, message);
            Log.w(tag, message);
        }
    }

    /**
     * Unlike logError, the exception path does not record into the buffer.
     */
    public static void logException(String tag, String message, Throwable exception) {
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, message, exception);
        }
    }

    public static LogBuffer getBuffer() {
        return buffer;
    }

    /**
     * Plain log lines go only to Log, at debug level, and are not kept in the buffer.
     */
    public static void log(String tag, String message) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    public static void write(String tag, String message) {
        log(tag, message);
    }

    public static void d(String tag, String message) {
        log(tag, message);
    }

    public static void logInfo(String tag, String message) {
        log(tag, message);
    }

    public static void warning(String tag, String message) {
        logWarning(tag, message);
    }

    public static void warn(String tag, String message) {
        logWarning(tag, message);
    }

    public static void error(String tag, String message) {
        logError(tag, message);
    }

    public static void exception(String tag, String message, Throwable exception) {
        logException(tag, message, exception);
    }

    /**
     * Records into the buffer only when the tag is loggable at ERROR, so a filtered tag leaves no
     * trace in memory either.
     */
    public static void logError(String tag, String message) {
        if (Log.isLoggable(tag, Log.ERROR)) {
            buffer.add(tag, message);
            Log.e(tag, message);
        }
    }
}
