/*
 * Hosts the intro screen. onCreate initializes Settings2 from the application context, records an
 * "Intro" tracking event, locks the orientation to portrait and installs a ContentView that wraps
 * one IntroView. The IntroView is given this activity, which implements IntroView.CloseListener,
 * and onClose finishes the activity. ContentView measures its own children, giving the intro view
 * and, when overlayView is non-null, the overlay the whole measured area.
 */
package com.brirolia.mindly.intro;

import app.common.Logger2;
import app.intro.IntroView;
import app.ui.Settings2;
import app.ui.OutlinedView;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.brirolia.mindly.base.CompositeView;

public class IntroActivity extends Activity implements IntroView.CloseListener {

	public ContentView contentView;

	public IntroView introView;

	public OutlinedView overlayView;
	private static final String TAG = "IntroActivity";

	@Override
	public void onClose() {
		Logger2.LogWriter.write(TAG, ">>pleaseCloseIntroview");
		finish();
		
	}

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		// Must run before super.onCreate and before anything below, since prefsHelper and
		// appContext (used by ContentView) come from Settings2.
		Settings2.initialize(getApplicationContext());
		
		Logger2.LogWriter.write(TAG, ">>onCreate: now calling super-class");
		super.onCreate(savedInstanceState);
		Logger2.LogWriter.write(TAG, ">>onCreate");
		
		Settings2.prefsHelper.track("Intro");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The ContentView constructor assigns introView, so introView is non-null once this line
		// returns.
		setContentView(contentView = new ContentView());

      }

	// Root view holding the intro view and, if present, the overlay view
	public class ContentView extends CompositeView {

		public ContentView() {
			super(Settings2.context);
			// The firstInstall intent extra defaults to false when absent. IntroActivity.this is
			// passed as the close listener whose onClose finishes the activity.
			addView(introView = new IntroView(IntroActivity.this, getIntent().getBooleanExtra("firstInstall", false)));
			int trialState = Settings2.trialState;
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// An UNSPECIFIED spec carries no usable size, so 1000 pixels is the fallback on that
			// axis. Otherwise the spec's size is used for both AT_MOST and EXACTLY.
			int widthSize = 1000;
			if(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
				widthSize = MeasureSpec.getSize(widthMeasureSpec);
			
			int heightSize = 1000;
			if(MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
				heightSize = MeasureSpec.getSize(heightMeasureSpec);
				
			measureChild(introView, widthSize, heightSize);
			setChildPosition(introView, 0, 0);

			if(overlayView != null)
			{
				// The overlay is measured to the same full size but is not positioned here.
				measureChild(overlayView, widthSize, heightSize);
			}
			
			String sizeString = "Measured width " + widthSize + " height " + heightSize;
			Logger2.LogWriter.write(TAG, sizeString);
			setMeasuredDimension(widthSize, heightSize);

		}	
	}

}
