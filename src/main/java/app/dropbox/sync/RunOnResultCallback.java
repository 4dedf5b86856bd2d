/*
 * Consumer that ignores the delivered result and runs the given Runnable. The task argument is not
 * stored.
 */
package app.dropbox.sync;

import app.common.Consumer;

public class RunOnResultCallback implements Consumer {

  private final Runnable runnable;

  public RunOnResultCallback(BackgroundTask task, Runnable runnable) {
    this.runnable = runnable;
  }


  @Override
  public void accept(Object result) {
    runnable.run();
  }
}
