/*
 * Handles the result of downloading a folder's index file: it marks the folder state not ready,
 * records the downloaded rev as the index input on success or drops the input otherwise, and then
 * saves the local status.
 */
package app.dropbox.sync;

import app.common.Consumer;
import app.common.Logger2;

import java.io.File;

public class IndexDownloadCallback implements Consumer<DropboxResponses.DownloadResponse> {

    public final DropboxFolderManager manager;
    public final File indexFile;

    public IndexDownloadCallback(DropboxFolderManager manager, File indexFile) {
        this.manager = manager;
        this.indexFile = indexFile;
    }


    @Override
    public void accept(DropboxResponses.DownloadResponse rsp) {
        String myTag = "DropboxFolderManager";

        Logger2.LogWriter.logError(myTag, "--action_downloadIndexFileFromDropbox: downloadFileFromDropbox rsp=" + rsp);
        // Cleared for either outcome; nothing in this callback sets it back.
        manager.folderState.ready = false;

        // Only a successful download with a rev replaces the index input. The previous current and
        // output are kept.
        if ((DropboxResponses.ResponseResult.OK == rsp.result) && (null != rsp.rev)) {
            // The previous index must be non-null, since its current and output values are read
            // here.
            DocumentInfo docInfo = manager.folderState.index;
            FileInfo fileInfo = new FileInfo(indexFile.getName(), rsp.rev);
            manager.folderState.index = new DocumentInfo(fileInfo, docInfo.current, docInfo.output);
            Logger2.LogWriter.logError(myTag, "--action_downloadIndexFileFromDropbox: new index file downloaded and resulting info = " + manager.folderState.index);
        } else {
            Logger2.logWarning(myTag, "--action_downloadIndexFileFromDropbox: downloadFileFromDropbox FAILED for index file. Can happen legally.");
            manager.folderState.index = manager.folderState.index.withoutInput(null);
        }

        // Runs after both branches so the updated index is persisted either way.
        manager.saveLocalStatus(null);
    }
}
