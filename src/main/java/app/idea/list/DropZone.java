/*
 * Four drop-zone kinds; the enum has no behavior beyond its constants.
 */
package app.idea.list;

public enum DropZone {
    satellite,
    central,
    listItem,
    dragView;

}
