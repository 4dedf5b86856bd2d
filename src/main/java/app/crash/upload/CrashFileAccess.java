/*
 * Holds the default CrashFileImpl; callers cast DEFAULT to reach its methods.
 */
package app.crash.upload;

public interface CrashFileAccess {
    CrashFileAccess DEFAULT = new CrashFileImpl();
}
