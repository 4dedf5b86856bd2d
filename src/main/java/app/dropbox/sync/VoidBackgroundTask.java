package app.dropbox.sync;

/**Base for background tasks without a result value. */
public abstract class VoidBackgroundTask extends BackgroundTask<Void> {

}
