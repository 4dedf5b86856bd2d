/*
 * Posted by ReadTask after a successful read, it hands the task's filled document to the task's
 * listener.
 */
package app.persistence;

public class ReadCompletionNotifier implements Runnable {
    public final ReadTask task;

    public ReadCompletionNotifier(ReadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.listener.onStrings(this.task.document);
    }
}
