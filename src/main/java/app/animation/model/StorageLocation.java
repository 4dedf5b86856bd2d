/*
 * The five storage locations a document can use, as listed.
 */
package app.animation.model;

public enum StorageLocation {
   temp,
   local,
   iCloud,
   dropbox,
   sandbox;
}
