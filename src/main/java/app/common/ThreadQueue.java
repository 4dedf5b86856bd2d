/*
 * Runs Runnables in order on a named background HandlerThread, and posts to the main thread
 * through a shared static Handler. Two process-wide queues, one for file work and one for Dropbox
 * work, are created on first request under the class lock. Each instance starts its thread in the
 * constructor and builds its Handler on the first post, so work from different callers on the same
 * queue runs one at a time.
 */
package app.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ThreadQueue {
    public static ThreadQueue dropboxQueueInstance;
    public static ThreadQueue fileQueueInstance;
    public static Handler mainHandler;
    public HandlerThread thread;
    public Handler handler;

    public static synchronized void postToMain(Runnable r) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }

    public static synchronized void postToMainDelayed(int delay, Runnable r) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(r, delay);
    }

    public static synchronized ThreadQueue getDropboxQueue() {
        if (dropboxQueueInstance == null) {
            dropboxQueueInstance = new ThreadQueue("shared_dropbox_queue");
        }
        return dropboxQueueInstance;
    }

    public static synchronized ThreadQueue getFileQueue() {
        if (fileQueueInstance == null) {
            fileQueueInstance = new ThreadQueue("shared_file_queue");
        }
        return fileQueueInstance;
    }

    public ThreadQueue(String name) {
        this.thread = new HandlerThread(name);
        thread.start();
    }

    public void post(final Runnable r) {
        if (handler == null) {
            // getLooper blocks until the started thread has prepared its looper, so the first post
            // may wait briefly.
            handler = new Handler(thread.getLooper());
        }
        handler.post(r);
    }

    /**
     * The argument order is the reverse of postToMainDelayed; delay is in milliseconds.
     */
    public void postDelayed(final Runnable r, int delay) {
        if (handler == null) {
            handler = new Handler(thread.getLooper());
        }
        handler.postDelayed(r, delay);
    }

    /**
     * Ends the thread; runnables still queued are dropped.
     */
    public void quit() {
        thread.quit();
    }
}
