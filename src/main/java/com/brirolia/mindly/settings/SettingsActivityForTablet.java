package com.brirolia.mindly.settings;

/**
 * Tablet variant of SettingsActivity.
 */
public class SettingsActivityForTablet extends SettingsActivity {
}
