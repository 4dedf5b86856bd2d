/*
 * Sync states for an attachment: pending, failed, listing, download and upload steps, and in sync.
 */
package com.brirolia.mindly.dropbox;

public enum AttachmentSyncState {
	NeedsSync,
	SyncFailed,
	ListingDropbox,
	CheckDownloadNeed,
	Downloading,
	CheckUploadNeed,
	Uploading,
	InSync,
}
