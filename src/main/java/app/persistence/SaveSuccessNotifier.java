/*
 * Posted by SaveTask after the index file has been written and closed. It logs, then gives the
 * save callback true.
 */
package app.persistence;

import app.common.Logger2;

public class SaveSuccessNotifier implements Runnable {
    public final SaveTask task;

    public SaveSuccessNotifier(SaveTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Logger2.Companion.log("IndexDocument", "Running completion block in main queue");
        task.callback.onResult(true);
    }
}
