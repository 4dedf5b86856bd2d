/*
 * Shows the premium upgrade screen and runs the purchase through the IAP client. onCreate
 * initializes Settings2, binds the IapClient and installs PremiumContentView, which wraps a
 * PremiumView built with this activity and the optional "message" extra from createIntent.
 * onUpgrade records an analytics event and requests a purchase intent; on success the returned
 * status is launched under request code 4002, and onActivityResult parses that outcome, reloading
 * the inventory on success or when the product is already owned. onClose sets closeRequested so
 * that onStop records the cancel event.
 */
package com.brirolia.mindly.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.common.Logger2;
import app.purchase.IapCallback;
import app.purchase.PremiumView;
import app.purchase.PurchaseIntentFailureHandler;
import app.purchase.PurchaseIntentSuccessHandler;
import app.ui.AnalyticsTracker;
import app.ui.Settings2;
import app.text.Strings;
import app.view.compat.ViewCompatHelpers;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.base.MindlyHMSApplication;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

import java.util.Map;

/**
 * Activity specifying what appears when purchasing is attempted
 *
 */

public class PremiumHMSActivity extends Activity implements PremiumView.PremiumViewListener {

    /**
     * Boolean indicating if the close was requested
     */
    public boolean closeRequested;

    /**
     * View seen when the user is trying to purchase Premium
     */
    public PremiumView premiumView;

    /**
     * Root view installed by onCreate; its constructor also assigns premiumView, so both fields
     * stay null until onCreate has run.
     */
    public PremiumContentView contentView;

    /**
     * Static method, returning the requested intent
     */
    public static Intent createIntent(final String message) {
        // Built from the shared Settings2.context rather than a caller's activity, so Settings2
        // must already hold a context when this is called.
        Intent intent = new Intent(Settings2.context, PremiumHMSActivity.class);
        // A null message adds no extra, so getStringExtra("message") in PremiumContentView then
        // yields null.
        if(message!=null)
            intent.putExtra("message",message);
        return intent;
    }

    /**
     * Overridden method in the PremiumViewListener interface
     */
    @Override
    public void onUpgrade() {
        // Send an event indicating that the user is performing a purchase
        AnalyticsTracker tracker = Settings2.prefsHelper;
        // The event carries only the tracker's base properties, converted to event parameters.
        Map<String, Object> properties = tracker.baseProperties();
        tracker.analytics.onEvent("did_initiate_purchase", tracker.toEventParams(properties));
        // Set in onCreate; if onUpgrade ran before onCreate, the createPurchaseIntent call below
        // would hit a null client.
        IapClient iapClient = this.iapClient;

        int returnCode = Settings2.trialState;
        IapCallback callback = new IapCallback() {

            @Override
            public void fail(Exception e) {
                // Stays 0 for every status except already-owned, so the follow-up block at the end
                // runs only for that case.
                int bubbleCode = 0;
                if (e instanceof IapApiException) {
                    IapApiException exception = (IapApiException)e;
                    Logger2.buffer.log("ExceptionHandle", Strings.startBuilder("returnCode: ").append(exception.getStatusCode()).toString());
                    // Each known status code gets its own short toast; 60050 instead starts a
                    // resolution, and any unlisted code falls to the generic toast.
                    switch (exception.getStatusCode()){
                        case 60000:
                            Toast.makeText(PremiumHMSActivity.this, "Order has been canceled!", Toast.LENGTH_SHORT).show();
                            break;
                        case 60051:
                            Toast.makeText(PremiumHMSActivity.this, "Product already owned error!", Toast.LENGTH_SHORT).show();
                            bubbleCode = 60051;
                            break;
                        case 60052:
                            Toast.makeText(PremiumHMSActivity.this, "Product not owned error!", Toast.LENGTH_SHORT).show();
                            break;
                        case 60053:
                            Toast.makeText(PremiumHMSActivity.this, "Product consumed error!", Toast.LENGTH_SHORT).show();
                            break;
                        case 60001:
                            Toast.makeText(PremiumHMSActivity.this, "Order state param error!", Toast.LENGTH_SHORT).show();
                            break;
                        case 60054:
                            Toast.makeText(PremiumHMSActivity.this, "Order account area not supported error!", Toast.LENGTH_SHORT).show();
                            break;
                        case 60055:
                            Toast.makeText(PremiumHMSActivity.this, "User does not agree the agreement", Toast.LENGTH_SHORT).show();
                            break;
                        case 60020:
                            Toast.makeText(PremiumHMSActivity.this, "Order vr uninstall error!", Toast.LENGTH_SHORT).show();
                            break;
                        case 60005:
                            Toast.makeText(PremiumHMSActivity.this, "Order state net error!", Toast.LENGTH_SHORT).show();
                            break;
                        case 60050:
                            // Starts the resolution carried by the exception's status under
                            // request code 2001.
                            ViewCompatHelpers.startIapResolution(PremiumHMSActivity.this, exception.getStatus(), 2001);
                            break;
                        default:
                            Toast.makeText(PremiumHMSActivity.this, "Order unknown error!", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }else{
                    // Errors that are not IapApiException get a generic toast, and their message
                    // goes to the error log.
                    Toast.makeText(PremiumHMSActivity.this, "external error", Toast.LENGTH_SHORT).show();
                    Logger2.logError("ExceptionHandle", e.getMessage());
                }

                if(bubbleCode!=0){
                    String errorMsg = Strings.concatInt("createPurchaseIntent, returnCode: ", bubbleCode);
                    Logger2.buffer.log("PremiumHMSActivity", errorMsg);

                    // An already-owned product reloads the inventory instead of being bought
                    // again.
                    if(bubbleCode==60051) {
                        MindlyHMSApplication.instance.reloadInventory();
                    }
                }


            }

            @Override
            public void onSuccess(Object result) {
                // The success handler passes an Object, which is cast here to the purchase intent
                // result; a null result is only logged.
                final PurchaseIntentResult productPurchaseResp = (PurchaseIntentResult) result;
                if (productPurchaseResp == null) {
                    Logger2.logError("PremiumHMSActivity", "result is null");
                } else {
                    // Launches the purchase screen under request code 4002, the code
                    // onActivityResult matches in order to parse the result.
                    ViewCompatHelpers.startIapResolution(PremiumHMSActivity.this, productPurchaseResp.getStatus(), 4002);
                }
            }
        };

        Log.i("IapRequestHelper", "call createPurchaseIntent");
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setPriceType(1);
        req.setProductId("mindly_full_version");
        req.setDeveloperPayload("testPurchase");
        // The request runs asynchronously; both handlers wrap the same callback, so the outcome
        // arrives either at its onSuccess or at its fail.
        iapClient.createPurchaseIntent(req)
                .addOnSuccessListener(new PurchaseIntentSuccessHandler(callback))
                .addOnFailureListener(new PurchaseIntentFailureHandler(callback));
    }

    /**
     * Assigned in onCreate and read by onUpgrade.
     */
    public IapClient iapClient;

    /**
     * Overridden method in the PremiumViewListener interface
     */
    @Override
    public void onClose() {
        // Send an event indicating that the user closed/cancelled a purchase
        Logger2.buffer.log("PremiumHMSActivity", ">>pleaseClosePremiumView");
        // The cancel event is sent once, by onStop.

        closeRequested = true;
        finish();
    }

    /**
     * Indicates what should happen when the PremiumHMSActivity is closed
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.buffer.log("PremiumHMSActivity", ">>onActivityResult");
        // Only the purchase launched with 4002 is handled; any other request code returns after
        // the log line.
        if (requestCode == 4002) {
            if (data == null) {
                Logger2.logError("PremiumHMSActivity", "data is null");
                return;
            }

            // Extracts the purchase outcome, including its return code, from the intent the
            // purchase screen returned.
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
            int returnCode = purchaseResultInfo.getReturnCode();
            String resultDesc = Strings.concatInt("Received returnCode ", returnCode);
            Logger2.buffer.log("PremiumHMSActivity", resultDesc);

            // For example, 0 records the full-version order and reloads the inventory, 60000 shows
            // the cancel toast, 60051 only reloads, and any other code records a purchase problem
            // and shows a toast.
            switch (returnCode){
                case 0:
                    Settings2.prefsHelper.trackFullVersionOrder();
                    MindlyHMSApplication.instance.reloadInventory();
                    break;
                case 60000:
                    // User cancel payment.
                    Toast.makeText(this, "Order has been canceled!", Toast.LENGTH_SHORT).show();
                    break;
                case 60051:
                    // The product is already owned.
                    MindlyHMSApplication.instance.reloadInventory();
                    break;
                default:
                    Settings2.prefsHelper.trackPurchaseProblem();
                    Settings2.showToast("Problem with the purchase");
                    break;
            }
            return;
        }
    }

    /**
     * Overridden Activity method
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Settings2.initialize(getApplicationContext());
        Logger2.buffer.log("PremiumHMSActivity", ">>onCreate: now calling super-class");
        super.onCreate(savedInstanceState);
        // The client is bound to this activity and kept in the field that onUpgrade uses.
        iapClient = Iap.getIapClient(PremiumHMSActivity.this);
        Logger2.buffer.log("PremiumHMSActivity", ">>onCreate");
        // The content view is built only after super.onCreate, so its constructor can read
        // getIntent and assign premiumView.
        setContentView(contentView = new PremiumContentView());
    }

    /**
     * Overridden Activity method
     */
    @Override
    public void onDestroy() {
        Logger2.buffer.log("PremiumHMSActivity", ">>onDestroy");
        super.onDestroy();
    }

    /**
     * Overridden Activity method
     */
    @Override
    public void onStop() {
        Logger2.buffer.log("PremiumHMSActivity", ">>onStop");
        // closeRequested is set only by onClose, so stops with other causes, such as leaving the
        // app, record no cancel event.
        if (closeRequested) {
            // Send an event indicating that the user closed/cancelled a purchase
            Settings2.prefsHelper.trackCancelPurchaseView();
        }
        super.onStop();
    }

    /**
     * The real content of the activity is here
     */
    public class PremiumContentView extends CompositeView {
        public PremiumContentView() {
            super(Settings2.context);
            // PremiumView receives this activity and the message extra, which may be null when
            // createIntent got no message.
            addView(premiumView = new PremiumView(PremiumHMSActivity.this, getIntent().getStringExtra("message")));
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // An UNSPECIFIED mode falls back to 1000; an EXACTLY spec of 1080 gives 1080, while an
            // unbounded spec gives 1000.
            int width = 1000;
            if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
                width = View.MeasureSpec.getSize(widthMeasureSpec);
            }

            int height = 1000;
            if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
                height = View.MeasureSpec.getSize(heightMeasureSpec);
            }

            // The single child gets the full chosen size and sits at the top-left corner.
            measureChild(premiumView, width, height);
            setChildPosition(premiumView, 0, 0);

            Logger2.buffer.log("PremiumHMSActivity", "Measured width " + width + " height " + height);

            // Reports the same width and height that were given to the child.
            setMeasuredDimension(width, height);
        }
    }
}
