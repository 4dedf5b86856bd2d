/*
 * Application entry point that keeps a static instance, sets up shared settings and crash
 * handling, and checks owned in-app purchases on start. reloadInventory requests owned purchases
 * page by page, following each continuation token. Each page received goes to dataCallback, which
 * verifies every purchase's signature against an embedded RSA public key and, for a purchased
 * full-version product, starts StartupTracker and posts it on the EventBus. Failures at any step
 * are only logged.
 */
package com.brirolia.mindly.base;

import app.common.EventBus;
import app.crash.upload.CrashHandler;
import app.common.Logger2;
import app.events.StartupTracker;
import app.idea.list.NativeComponentRegistrarKt;
import app.purchase.IapCallback;
import app.purchase.OwnedPurchasesFailureHandler;
import app.purchase.OwnedPurchasesSuccessHandler;
import app.ui.Settings2;

import android.app.Application;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import org.json.JSONException;

/**
 * Custom application class that allows us to keep an instance reference.
 */
public class MindlyHMSApplication extends Application {

    /**
     * Runs before onCreate, so instance is set as soon as the application object exists.
     */
    public MindlyHMSApplication() {
        super();
        MindlyHMSApplication.instance = this;

        NativeComponentRegistrarKt.registerNativeComponents();
    }

    public static MindlyHMSApplication instance;
    /**
     * Created in onCreate before reloadInventory, which sends its requests through it.
     */
    public IapClient iapClient;

    @Override
    public void onCreate() {
        Logger2.buffer.write("MindlyHMSApplication", ">>onCreate");
        iapClient = Iap.getIapClient(this);
        Settings2.initialize(this.getApplicationContext());
        super.onCreate();
        CrashHandler.install(this);
        this.reloadInventory();
    }

    public void reloadInventory() {
        Logger2.buffer.write("MindlyHMSApplication", ">>reloadInventory");

        obtainOwnedPurchases(null);
    }

    /**
     * Requests one page of owned purchases; a null token asks for the first page. On success the
     * page is processed, then a non-empty continuation token requests the next page, so pages
     * arrive one at a time and in order.
     */
    public final void obtainOwnedPurchases(String continuationToken) {
        IapCallback callBack = new IapCallback() {
            @Override
            public void onSuccess(Object result){
                OwnedPurchasesResult ownedPurchasesResult = (OwnedPurchasesResult) result;
                Logger2.buffer.write("MindlyHMSApplication", "obtainOwnedPurchases, success");

                MindlyHMSApplication.this.dataCallback(ownedPurchasesResult);
                if (ownedPurchasesResult != null && !TextUtils.isEmpty(ownedPurchasesResult.getContinuationToken())) {
                    obtainOwnedPurchases(ownedPurchasesResult.getContinuationToken());
                }
            }

            @Override
            public void fail(Exception e) {
                // A failed page ends the chain; nothing is retried.
                Logger2.logError("MindlyHMSApplication", "obtainOwnedPurchases, type=1, " + e.getMessage());
            }
        };

        Log.i("IapRequestHelper", "call obtainOwnedPurchases");
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(1);
        req.setContinuationToken(continuationToken);
        this.iapClient.obtainOwnedPurchases(req)
                .addOnSuccessListener(new OwnedPurchasesSuccessHandler(callBack))
                .addOnFailureListener(new OwnedPurchasesFailureHandler(callBack));
    }

    /**
     * Purchase data and signatures are paired by index, so entry i is verified with signature i
     * before it is parsed.
     */
    private void dataCallback(Object result) {
        OwnedPurchasesResult ownedPurchasesResult = (OwnedPurchasesResult) result;
        if (ownedPurchasesResult != null && ownedPurchasesResult.getInAppPurchaseDataList() != null) {
            List<String> inAppPurchaseDataList = ownedPurchasesResult.getInAppPurchaseDataList();
            List<String> inAppSignature = ownedPurchasesResult.getInAppSignature();
            for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
                String inAppPurchaseData = inAppPurchaseDataList.get(i);
                String signature = inAppSignature.get(i);
                boolean doCheckResult = MindlyHMSApplication.this.doCheck(inAppPurchaseData, signature);
                if (doCheckResult) {
                    try {
                        InAppPurchaseData inAppPurchaseData1 = new InAppPurchaseData(inAppPurchaseDataList.get(i));
                        // Only a verified, PURCHASED entry whose product id equals
                        // mindly_full_version starts the tracker; other products and states are
                        // ignored.
                        if (inAppPurchaseData1.getPurchaseState() == InAppPurchaseData.PurchaseState.PURCHASED) {
                            String sku = inAppPurchaseData1.getProductId();
                            if ("mindly_full_version".equals(sku)) {
                                StartupTracker.initialize(MindlyHMSApplication.this);

                                // Posted asynchronously, so subscribers are not run inside this
                                // IAP callback.
                                EventBus.getInstance().postAsync(new StartupTracker());
                            }
                        }
                    }
                    catch (JSONException e) {
                        Logger2.logError("MindlyHMSApplication", "delivery:" + e.getMessage());
                    }
                } else {
                    Logger2.logError("MindlyHMSApplication", "delivery:, verify signature error");
                }
            }
        } else {
            Logger2.buffer.write("MindlyHMSApplication", "result is null");
        }
    }

    /**
     * Any of the listed crypto or encoding exceptions is logged and becomes a false result, so
     * callers see only pass or fail.
     */
    private boolean doCheck(String content, String sign) {
        boolean bCheckPassed = false;
        String publicKey = "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAkd/8hYF3FJlvlJtMKyDC65mHPtLgsbRk5YNP9J1tdue9wC3CKBgF/84VuGNrTDm3VXl1yQ24xScmzu4+UEnrdD04rVuqsFCfYafOmLpEWo5zzjxh82oit3NqaMu6un2/Phc+ULfJxcFFnvK5ktI6RnWrMM+QU70xHvrHXsDegzfX+qI4soOYbrdRC92Xvh1YLlLFtjhLX8AXRbQjoeOxBMYkpRkK8E+VwSlm1ZBS5Sates9wM5p2Fa1vtZ3EBN219tT7PIztfCS33qsRq33/IBqxOec4nhCDBrJjL4tTzpGrQvY3VnfCbt322K9z4BO0HVzfjojwSt0RmX5RB2btf9LR36M7fhcCIlbdx5r5a4Z2U1LSVwtTB4RGryp2WaJ5jOTP+eTyFR6UqEvR0JaejIuPKQO5fZRWrcOS7czOC4DBnO0QYcaNl0gxHRBAl6ACs7rvEBQQEV2o3qQT7pGDoVZjnYSepIlMMKxGYCs9TClG1pepnOaGeO2K7BcRZiMlAgMBAAE=";
        try {
            bCheckPassed = verify(content, sign, publicKey);
        } catch (NoSuchAlgorithmException e) {
            Log.e("CipherUtil", "doCheck NoSuchAlgorithmException" + e);
        } catch (InvalidKeySpecException e) {
            Log.e("CipherUtil", "doCheck InvalidKeySpecException" + e);
        } catch (InvalidKeyException e) {
            Log.e("CipherUtil", "doCheck InvalidKeyException" + e);
        } catch (SignatureException e) {
            Log.e("CipherUtil", "doCheck SignatureException" + e);
        } catch (UnsupportedEncodingException e) {
            Log.e("CipherUtil", "doCheck UnsupportedEncodingException" + e);
        }
        return bCheckPassed;
    }

    /**
     * An empty key, message or signature fails at once. Otherwise the Base64 key is decoded as an
     * X.509-encoded RSA public key, and the Base64 signature is checked with SHA-256 with RSA over
     * the message's UTF-8 bytes.
     */
    private boolean verify(String message, String signature, String publicKeyString) throws SignatureException, UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException {
        if (TextUtils.isEmpty(publicKeyString)) {
            Log.e("CipherUtil", "publicKey is null");
            return false;
        } else if (TextUtils.isEmpty(message) || TextUtils.isEmpty(signature)) {
            Log.e("CipherUtil", "data is error");
            return false;
        } else {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] decodedKey = Base64.decode(publicKeyString, 0);
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
            Signature sig = Signature.getInstance("SHA256WithRSA");
            sig.initVerify(publicKey);
            sig.update(message.getBytes("utf-8"));
            return sig.verify(Base64.decode(signature, 0));
        }
    }
}
