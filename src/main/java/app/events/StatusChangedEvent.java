package app.events;

/**
 * Posted when the storage sync status changes; it carries nothing, subscribers read the status.
 */
public class StatusChangedEvent {
}
