/*
 * Activity that shows a credits page: a close bar with a localized title above a WebView that
 * loads a bundled HTML asset. CreditsView stacks the two during measurement, and closing the bar
 * finishes the activity.
 */
package com.brirolia.mindly.base;

import app.animation.CloseBar;
import app.common.Logger2;
import app.ui.Settings2;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class CreditsViewActivity extends Activity implements CloseBar.CloseBarDelegate {

	/**
	 * Inner (non-static) class, so it can register the enclosing activity as the close bar's
	 * delegate.
	 */
	public class CreditsView extends CompositeView {

        public CloseBar titleBar;
        public WebView webView;

        public CreditsView() {
			super(Settings2.context);


			setBackground(Settings2.getBackgroundDrawable());

            titleBar = new CloseBar();
            titleBar.setDelegate(CreditsViewActivity.this);
            String txtOverview = Settings2.localize("Choice.Credits", "Credits");
            titleBar.setTitle(txtOverview);
            addView(titleBar);

            webView = new WebView(getContext());
            String fileName = "credits.html";
            webView.loadUrl("file:///android_asset/" + fileName);
            addView(webView);
            // The title bar is drawn over the web view.
            bringChildToFront(titleBar);
		}
		
	    @Override
	    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    	
	    	int w = 1000, h = 1000;
	    	
			if (MeasureSpec.getMode(widthMeasureSpec)!=MeasureSpec.UNSPECIFIED)
	    		w = MeasureSpec.getSize(widthMeasureSpec);

			if (MeasureSpec.getMode(heightMeasureSpec)!=MeasureSpec.UNSPECIFIED)
	    		h = MeasureSpec.getSize(heightMeasureSpec);
			
	        // Full width exactly and an unspecified height, so the bar takes its natural height.
	        measureChild(titleBar, w, 0);
	        setChildPosition(titleBar, 0, 0);
	        // The web view gets the remaining height exactly; with h 1280 and a 120-pixel bar it
	        // is 1160 tall and placed at y 120.
	        measureChild(webView, w, h-titleBar.getMeasuredHeight());
	        setChildPosition(webView, 0, getChildBottom(titleBar));
			Logger2.buffer.add("CreditsViewActivity", "Measured width "+w+" height "+h);
	        setMeasuredDimension(w, h);
	    }
	}

    private static final String TAG = "CreditsViewActivity";
    public CreditsView contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        // Settings2 is initialized before anything else, because CreditsView's constructor reads
        // Settings2.context and the background drawable.
        Settings2.initialize(getApplicationContext());
    	super.onCreate(savedInstanceState);

        Logger2.buffer.add(TAG, ">>onCreate");

        Settings2.prefsHelper.trackScreen("Credits");

        contentView = new CreditsView();
        setContentView(contentView);
    }

    @Override public void onCloseRequested() {
        Logger2.buffer.add(TAG, ">>pleaseCloseTheView");
        // Closing the bar ends the activity.
        finish();
    }
}
