/*
 * Application subclass whose only addition is a public zero-valued constant.
 */
package app.animation;

import android.app.Application;

public class MindlyApplication extends Application {
	public static final int DEFAULT_VALUE = 0;
}
