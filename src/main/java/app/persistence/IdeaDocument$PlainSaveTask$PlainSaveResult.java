/*
 * Main-thread runnable that logs and then hands one plain save outcome to the task's callback. The
 * task posts it without a null check, so that callback must be non-null.
 */
package app.persistence;

import app.common.Logger2;

public class IdeaDocument$PlainSaveTask$PlainSaveResult implements Runnable {

    public final IdeaDocument$PlainSaveTask task;
    public final boolean success;

    public IdeaDocument$PlainSaveTask$PlainSaveResult(IdeaDocument$PlainSaveTask task, boolean success) {
        this.task = task;
        this.success = success;
    }

    @Override
    public void run() {
        Logger2.writer.logInfo("IdeaDocument", "--saveOrCreateLocally: Now running completion block in main queue");
        this.task.callback.onResult(this.success);
    }
}
