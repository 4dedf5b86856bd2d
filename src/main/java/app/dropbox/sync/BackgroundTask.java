/*
 * Base for one-shot tasks that are run from the main-thread queue and hand a typed result to an
 * optional callback. execute may be called once; run happens later, when the posted runnable is
 * taken from the queue.
 */
package app.dropbox.sync;

import app.common.Consumer;
import app.common.ThreadQueue;

public abstract class BackgroundTask<ResponseType> implements Runnable {

  private boolean executed;
  protected Consumer<ResponseType> callback;

  public BackgroundTask<ResponseType> execute() {
    if (executed) {
      throw new IllegalStateException("Execute can be called only once");
    }
    executed = true;
    ThreadQueue.postToMain(new Runnable() {
      @Override
      public void run() {
        // Entering and leaving the monitor at once makes run wait until any thread holding this
        // task's lock has released it.
        synchronized (BackgroundTask.this) { // Force anybody else waiting to finish first
        }
        BackgroundTask.this.run();
      }
    });
    return this;
  }

  /**
   * Does nothing when no callback has been set.
   */
  public void deliverResult(ResponseType result) {
    if (callback != null) {
      callback.accept(result);
    }
  }

}
