package com.brirolia.mindly.passcode;

/**
 * Tablet variant of PasscodeActivity.
 */
public class PasscodeActivityForTablet extends PasscodeActivity {
}
