/*
 * Main-thread runnable that passes one atomic save outcome to the originating task's callback. The
 * task posts it only after checking that the callback is non-null.
 */
package app.persistence;

public class IdeaDocument$AtomicSaveTask$AtomicSaveResult implements Runnable {

    public final IdeaDocument$AtomicSaveTask task;
    public final boolean success;

    public IdeaDocument$AtomicSaveTask$AtomicSaveResult(IdeaDocument$AtomicSaveTask task, boolean success) {
        this.task = task;
        this.success = success;
    }

    @Override
    public void run() {
        this.task.callback.onResult(this.success);
    }
}
