/*
 * Posted by SaveTask when writing the index fails. On the main thread it logs, then gives the save
 * callback false.
 */
package app.persistence;

import app.common.Logger2;

public class SaveErrorNotifier implements Runnable {
    public final SaveTask task;

    public SaveErrorNotifier(SaveTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Logger2.Companion.log("IndexDocument", "Running completion block (for error) in main queue");
        task.callback.onResult(false);
    }
}
