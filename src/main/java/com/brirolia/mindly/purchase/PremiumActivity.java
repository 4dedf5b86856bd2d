package com.brirolia.mindly.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.common.Logger2;
import app.config.BillingConfig;
import app.purchase.PremiumView;
import app.ui.AnalyticsTracker;
import app.ui.Settings2;

import java.util.Map;

/**
 * Activity specifying what appears when purchasing is attempted
 *
 */
public class PremiumActivity extends Activity implements PremiumView.PremiumViewListener {

    /**
     * Boolean indicating if the close was requested
     */
    public boolean closeRequested;

    // Construction always fails with a NullPointerException
    public PremiumActivity() {
        int billingMode = BillingConfig.mode;
        throw null;
    }

    /**
     * Overridden method in the PremiumViewListener interface
     */
    @Override
    public void onUpgrade() {

        // Send an event indicating that the user is performing a purchase
        AnalyticsTracker tracker = Settings2.prefsHelper;
        // The purchase-start event is sent before anything else happens in this method.
        Map<String, Object> properties = tracker.baseProperties();
        tracker.analytics.onEvent("did_initiate_purchase", tracker.toEventParams(properties));

        throw null;
    }

    /**
     * Overridden method in the PremiumViewListener interface
     */
    @Override
    public void onClose() {
        // Send an event indicating that the user closed/cancelled a purchase
        Logger2.buffer.log("PremiumActivity", ">>pleaseClosePremiumView");
        // The cancel event is sent right away. closeRequested also makes onStop send it when the
        // activity stops.
        Settings2.prefsHelper.trackCancelPurchaseView();

        // onStop checks this flag to decide whether to send the cancel event.
        closeRequested = true;
        finish();
    }

    /**
     * Indicates what should happen when the PremiumActivity is closed
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.buffer.log("PremiumActivity", ">>onActivityResult");

        try {
            throw null;
        } catch (Exception ex) {
            Logger2.logException("PremiumActivity", "onActivityResult - got exception", ex);

            // Send an event indicating that there was a problem during a performed purchase
            Settings2.prefsHelper.trackPurchaseProblem();
            Settings2.showToast("Problem with the purchase");
            return;
        }
    }

    /**
     * Overridden Activity method
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Settings2.initialize(getApplicationContext());
        Logger2.buffer.log("PremiumActivity", ">>onCreate: now calling super-class");
        super.onCreate(savedInstanceState);

        throw null;
    }

    /**
     * Overridden Activity method
     */
    @Override
    public void onDestroy() {
        Logger2.buffer.log("PremiumActivity", ">>onDestroy");

        throw null;
    }

    /**
     * Overridden Activity method
     */
    @Override
    public void onStop() {
        Logger2.buffer.log("PremiumActivity", ">>onStop");
        // This is true only after onClose. When the activity stops for any other reason, no cancel
        // event is sent.
        if (closeRequested) {
            // Send an event indicating that the user closed/cancelled a purchase
            Settings2.prefsHelper.trackCancelPurchaseView();
        }
        super.onStop();
    }
}
