package ext.compat.app;

import android.app.Activity;

/**
 * Base of the app's host activity: the platform Activity, whose screens are android.app
 * fragments. Back presses that the host does not handle go to Activity.onBackPressed.
 */
public class CompatActivity extends Activity {
}
