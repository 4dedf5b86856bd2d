package com.brirolia.mindly.sharing;

/**
 * Tablet variant of SharingActivity.
 */
public class SharingActivityForTablet extends SharingActivity {
}
