/*
 * Sends app events to HiAnalytics, each tagged with the whole days passed since install. Every
 * tracking method builds a fresh parameter map through getCommonParams and may add product fields.
 * It then converts the map with toBundle and hands it to the instance created in the constructor.
 * The alias methods near the end only forward to these, and the public instance fields all hold
 * one shared reference.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;


import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker {

    // vars
    public HiAnalyticsInstance analytics;
    // The same instance, under the names some callers read
    public HiAnalyticsInstance analyticsInstance, instance, client;

    // ctor
    public AnalyticsTracker(Context context) {
        analytics = HiAnalytics.getInstance(context);
        // All four fields get the same instance here; assigning one of them later leaves the
        // others pointing at the original.
        analyticsInstance = instance = client = analytics;
    }


    // public interface
    public void trackCancelPurchaseView() {
        Map<String, Object> params = getCommonParams();
        analytics.onEvent("did_cancel_purchase_view", toBundle(params));
    }

    /**
     * Only the event name depends on success; both branches send just the common parameters.
     */
    public void trackDropboxSuggestion(boolean success) {
        if (success) {
            Map<String, Object> params = getCommonParams();
            analytics.onEvent("dropbox_suggestion_success", toBundle(params));
        } else {
            Map<String, Object> params = getCommonParams();
            analytics.onEvent("dropbox_suggestion_failure", toBundle(params));
        }
    }

    public void trackPurchaseProblem() {
        Map<String, Object> params = getCommonParams();
        analytics.onEvent("had_purchase_problem", toBundle(params));
    }

    /**
     * Both events go through trackEvent, so the extension ends up lowercased, e.g. "PDF" is sent
     * as "share_pdf".
     */
    public void trackShare(String extension) {
        trackEvent("share_via_clipboard");
        trackEvent("share_" + extension);
    }

    /**
     * Sends two events from one map. The first bundle is built before the product fields are
     * added, so view_<name> carries only days_since_install. $ViewProduct also carries the screen
     * name as id and name, with category "screen". The name is not lowercased here, unlike in
     * trackEvent.
     */
    public void trackScreenView(String name) {
        Map<String, Object> params = getCommonParams();
        String eventName = "view_" + name;
        analytics.onEvent(eventName, toBundle(params));

        params.put("$ProductId", name);
        params.put("$ProductName", name);
        params.put("$Category", "screen");
        analytics.onEvent("$ViewProduct", toBundle(params));
    }

    /**
     * Reports the error text as both product id and product name under category "error".
     */
    public void trackError(String error) {
        Map<String, Object> params = getCommonParams();
        params.put("$ProductId", error);
        params.put("$ProductName", error);
        params.put("$Category", "error");
        analytics.onEvent("error", toBundle(params));
    }

    /**
     * Whole days come from integer division, and a future install time is clamped to zero: 3 days
     * 5 hours earlier gives 277,200,000 ms, which divided by 86,400,000 gives 3. Now is passed as
     * the lookup's fallback, which yields 0 days.
     */
    public final Map<String, Object> getCommonParams() {
        Map<String, Object> result = new HashMap<>();
        long now = new Date().getTime();
        long installDate = Settings2.getPrefs().getLong("MindlyInstallationDate", now);
        long daysSinceInstall = Math.max(now - installDate, 0) / (1000L * 60 * 60 * 24);
        result.put("days_since_install", daysSinceInstall);
        return result;
    }

    /**
     * Lowercases the name before sending, so "Foo" and "foo" are reported as one event.
     */
    public final void trackEvent(String eventName) {
        Map<String, Object> params = getCommonParams();
        analytics.onEvent(eventName.toLowerCase(), toBundle(params));
    }

    public final void trackFullVersionOrder() {
        Map<String, Object> params = getCommonParams();
        params.put("$ProductId", "mindly_full_version");
        params.put("$ProductName", "mindly_full_version");
        analytics.onEvent("$CreateOrder", toBundle(params));
    }


    /**
     * Accepts only String and Long values and throws IllegalArgumentException on anything else,
     * including an Integer or null. The long day count from getCommonParams is boxed to Long and
     * passes.
     */
    public final Bundle toBundle(Map<String, Object> params) {
        Bundle result = new Bundle();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            Object value = param.getValue();
            String key = param.getKey();
            if (value instanceof String) {
                result.putString(key, value.toString());
            } else if (value instanceof Long) {
                result.putLong(key, (Long) value);
            } else {
                throw new IllegalArgumentException("Analytics bundle");
            }
        }
        return result;
    }

    // The names callers use for the members above
    public Map<String, Object> baseParameters() { return getCommonParams(); }
    public Map<String, Object> baseProperties() { return getCommonParams(); }
    public Map<String, Object> createEventProperties() { return getCommonParams(); }
    public Map<String, Object> getCommonProperties() { return getCommonParams(); }
    public Map<String, Object> createProperties() { return getCommonParams(); }
    public Bundle convertProperties(Map<String, Object> params) { return toBundle(params); }
    public Bundle toEventParams(Map<String, Object> params) { return toBundle(params); }
    public Bundle toEventProperties(Map<String, Object> params) { return toBundle(params); }
    public Bundle prepareProperties(Map<String, Object> params) { return toBundle(params); }
    public void trackScreen(String name) { trackScreenView(name); }
    public void recordScreen(String name) { trackScreenView(name); }
    public void logScreen(String name) { trackScreenView(name); }
    /**
     * Unlike logEvent, track sends a screen view rather than a plain event.
     */
    public void track(String name) { trackScreenView(name); }
    public void logEvent(String eventName) { trackEvent(eventName); }
    public void logAction(String eventName) { trackEvent(eventName); }
    public void recordEvent(String eventName) { trackEvent(eventName); }
    public void setFlag(String eventName) { trackEvent(eventName); }
    public void logProblem(String error) { trackError(error); }

    // Called after an event is sent; HiAnalytics needs nothing more
    public void afterEvent() { }
    public void onEventLogged() { }
}
