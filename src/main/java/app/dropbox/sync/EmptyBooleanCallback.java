/*
 * BooleanCallback that ignores its result; the constructor argument is accepted but not stored.
 */
package app.dropbox.sync;

import app.common.BooleanCallback;

public class EmptyBooleanCallback implements BooleanCallback {
  public EmptyBooleanCallback(@SuppressWarnings("unused") UploadResultCallback uploadResultCallback) {}

  @Override
  public void onResult(boolean ok) {

  }
}
