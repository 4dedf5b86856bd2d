/*
 * Callback that receives a File.
 */
package app.common;

import java.io.File;

public interface FileCallback {
    public void onFile(File file);
}
