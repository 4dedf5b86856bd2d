package app.animation.model;

/**
 * Outcomes of a save, covering success, limits, errors and user cancellation.
 */
public enum SaveResult {
    ok,
    someError,
    docLimitReached,
    sizeLimitReached,
    logicError,
    userCancel
}
