package app.events;

/**
 * Posted when the image a viewer waits for has been loaded; it carries nothing.
 */
public class RefreshEvent {
}
