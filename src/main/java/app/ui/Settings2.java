/*
 * Holds process-wide static state and helpers for the UI: unit conversions, device classification,
 * preferences, localisation, per-fragment state bundles and a trial flag. initialize must run
 * first with a non-null context; it sets context, display metrics and screen bounds, loads fonts
 * once, runs detectDeviceType to set deviceType and the density scales behind every dp conversion,
 * restores the trial state from preferences and finally builds the localizer. Most methods
 * dereference context, stateBundles or localizer, so calling them before initialize fails.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.brirolia.mindly.huawei.R;
import com.brirolia.mindly.util.CustomFont;

import app.common.DateUtils;
import app.common.Localization;
import app.common.Logger2;
import app.common.ThreadQueue;
import app.ui.model.event.Content;
import app.view.compat.ViewCompatHelpers;
import app.common.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Settings2 {
    public static EventBus eventHub;
    public static Content documentStore;
    public static Rect screenBounds;
    public static Localization localizer;
    public static AnalyticsTracker prefsHelper;
    // The same tracker, under the name some callers read
    public static AnalyticsTracker analytics;
    // Read by their callers, never set or used beyond
    public static int debugLevel;
    public static int productVersion;

    /**
     * One Bundle per fragment identifier, created on the first initialize and kept across later
     * initialize calls with a different context.
     */
    public static Bundle stateBundles;
    public static DisplayMetrics displayMetrics;
    public static int fontSizeFactor;
    /**
     * Pixels per dp, derived in detectDeviceType from the screen's short side so layouts scale
     * with the device class.
     */
    public static double densityScale;
    public static long startTime;
    /**
     * Like densityScale but always measured against 375 px, whatever the device class.
     */
    public static double widthScale;
    public static boolean ready;
    public static int taskCounter;
    /**
     * Stored with 47453 added; getTrialState removes it, so the default 0 reads as negative, an
     * inactive trial.
     */
    public static int trialState;
    public static boolean hasHardwareKeyboard;
    public static boolean isHugeTablet;
    public static boolean isPhablet;
    public static Context context = null;
    /**
     * Scratch point overwritten by every isLandscape call.
     */
    public static Point displaySize = new Point();
    public static DeviceType deviceType;

    public static void markStartTime() {
        startTime = System.currentTimeMillis();
    }

    public static float dpToPx(double dp) {
        return (float) (dp * densityScale);
    }

    public static int dpToPxScaled(float dp) {
        // Rounds to the nearest pixel: with densityScale 1.5, 75 dp gives (int)(112.5 + 0.5) = 113
        // px.
        return (int) (dp * densityScale + 0.5);
    }

    public static int dpToPxWidth(float dp) {
        return (int) (dp * widthScale + 0.5);
    }

    public static int ptToPx(float pt) {
        // Converts points to dp before the usual scaling: 72 pt gives 72 * 163 / 72 / 2 = 81.5 dp.
        float px = pt * 163 / 72 / 2;
        return dpToPxScaled(px);
    }

    public static double pxToDp(int px) {
        return px / densityScale;
    }

    public static double pxToDpScaled(float px) {
        return px / densityScale;
    }

    public static int getTrialState() {
        // Positive only after updateTrialState has stored a value; the fresh state returns -47453.
        return (trialState - 47453);
    }

    public static Bundle putEmptyStateBundle(String fragmentIdentifier) {
        Logger2.Companion.logError("Globals", ">>putEmptyStateBundle: Fragment identifier [" + fragmentIdentifier + "]");
        Bundle bundleToSave = new Bundle();

        // Replaces any bundle already stored under the identifier, unlike getStateBundle, which
        // reuses it.
        stateBundles.putBundle(fragmentIdentifier, bundleToSave);
        return bundleToSave;
    }

    public static boolean isBigPhone() {
        return (deviceType == DeviceType.BIG_PHONE);
    }

    public static boolean isTablet() {
        return (deviceType == DeviceType.TABLET);
    }

    public enum DeviceType {
        PHONE,
        BIG_PHONE,
        TABLET
    }

    public static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void savePasscode(String passcode) {
        // A null or empty passcode clears the stored one; otherwise only its hash is saved, and
        // commit writes synchronously.
        if (passcode != null && passcode.length() > 0) {
            String hashedPass = hashSettingKey(passcode);
            getPrefs().edit().putString("passcode", hashedPass).commit();
        } else {
            if (getPrefs().contains("passcode")) {
                getPrefs().edit().remove("passcode").commit();
            }
        }
    }

    public static void updateTrialState(int newTrialState) {
        // Any input maps to a positive count |n| + 1, so -4 and 4 both give 5, except
        // Integer.MIN_VALUE, whose absolute value stays negative.
        final int ts = Math.abs(newTrialState) + 1;
        if (trialState == 0) {
            trialState = 47453 + ts;
            ((ThreadQueue) null).postToMain(new Runnable() {
                @Override
                public void run() {
                    trialState = ts + 47453;
                }
            });
        } else {
            trialState = 47453 + ts;
            ((ThreadQueue) null).postToMain(new Runnable() {
                @Override
                public void run() {
                    trialState = ts + 47253;
                }
            });
        }
    }

    public static void showToast(String message) {
        Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void initLocalizer() {
        localizer = new Localization(context,
                Locale.getDefault(),
                Settings2.getPrefs().getBoolean("prefer_always_english", false));
    }

    public static int getHeaderHeight() {
        return dpToPxScaled(isTablet() ? 42 : 30);
    }

    public static int getNavBarHeight() {
        return dpToPxScaled(47);
    }

    public static double calculateScreenInches(DisplayMetrics displayMetrics) {
        // Diagonal in inches from pixels over dpi: 1080 x 1920 at 480 dpi gives sqrt(2.25² + 4²) ≈
        // 4.59.
        double xInch = (double) displayMetrics.widthPixels / (double) displayMetrics.densityDpi;
        double yInch = (double) displayMetrics.heightPixels / (double) displayMetrics.densityDpi;
        double screenInch = Math.sqrt(xInch * xInch + yInch * yInch);
        Logger2.Companion.logError("Globals", "--calculateScreenSizeInches: result screenInch=" + screenInch + " xInch = " + xInch + " yInch=" + yInch);
        return screenInch;
    }

    public static boolean isBelowSmallLimit(int fileStorageSize) {
        // An active trial lifts both limits; otherwise fewer than 3 passes here and up to 100
        // inclusive passes isBelowLargeLimit.
        return Settings2.isTrialActive() || (fileStorageSize < 3);
    }

    public static boolean isBelowLargeLimit(int aggregatedSize) {
        return Settings2.isTrialActive() || (aggregatedSize <= 100);
    }

    public static boolean isWithinFreeLimit(int aggregatedSize) {
        return isBelowLargeLimit(aggregatedSize);
    }

    public static Context context() {
        return context;
    }

    public static AnalyticsTracker getPrefsHelper() {
        return prefsHelper;
    }

    public static void ensureInitialized() {
        if (context == null) {
            throw new IllegalStateException("Settings2.initialize has not been called");
        }
    }

    public static boolean isLandscape() {
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getSize(displaySize);
        return displaySize.x > displaySize.y;
    }

    public static boolean isPhoneLandscape() {
        return !isTablet() && isLandscape();
    }

    public static String hashSettingKey(String password) {
        // Passes the input prefixed by a fixed string to ViewCompatHelpers.md5Hex, so savePasscode
        // stores the digest and getPasscode returns that digest, not the passcode.
        String constantSalt = "changeFontSizeFactor";
        String settingKey = constantSalt + password;
        return ViewCompatHelpers.md5Hex(settingKey);
    }

    public static String nextTaskId() {
        taskCounter++;
        // The millisecond time plus a counter keeps ids distinct when two are made in the same
        // millisecond, giving forms like "task:<time>_3".
        return "task:" + System.currentTimeMillis() + "_" + taskCounter;
    }

    public static String getPasscode() {
        String settingValue = getPrefs().getString("passcode", "");
        // An empty stored value is treated the same as none and reported as null.
        if (settingValue.length() <= 0) {
            return null;
        } else {
            return settingValue;
        }
    }

    public static BitmapDrawable getBackgroundDrawable() {
        // Decodes the bitmap anew on each call and tiles it in both directions.
        Bitmap backgroundImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_pattern);
        BitmapDrawable result = new BitmapDrawable(context.getResources(), backgroundImage);
        result.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return result;
    }

    public static int getFontSizeFactor() {
        // Read once and cached: the preference, default 5, is clamped to 3..7 (9 becomes 7, 1
        // becomes 3), and later preference changes go unseen while the cached value is at least 1.
        if (fontSizeFactor < 1) {
            fontSizeFactor = Math.max(3, getPrefs().getInt("fontSizeFactor", 5));
            fontSizeFactor = Math.min(7, fontSizeFactor);
        }
        return fontSizeFactor;
    }

    public static String localizedOrFallback(String localized, String token, String fallback) {
        if (localized != null) {
            return localized;
        } else {
            Logger2.logWarning("Globals", "--localShortString: No string for token = " + token);
            return fallback;
        }
    }

    public static String localizeUpperWrapped(String token, String fallback) {
        String localized = null;
        HashMap<String, String> strings = localizer.strings;
        if (strings != null) {
            localized = strings.get(token);
            if (localized != null) {
                // Unlike localize, "[-]" becomes a hyphen followed by a line break before
                // upper-casing; a missing table or token yields the fallback instead.
                localized = localized.replace("[-]", "-\n").replace("[n]", "\n");
            }
        }
        return localizedOrFallback(localized, token, fallback).toUpperCase(Locale.getDefault());
    }

    public static String localize(String token, String fallback) {
        String localized = null;
        HashMap<String, String> strings = localizer.strings;
        if (strings != null) {
            localized = strings.get(token);
            if (localized != null) {
                // "[-]" marks are dropped and "[n]" becomes a newline, so "WORK[-]SHOP" reads
                // "WORKSHOP"; localizer must already exist, which initLocalizer at the end of
                // initialize ensures.
                localized = localized.replace("[-]", "").replace("[n]", "\n");
            }
        }
        return localizedOrFallback(localized, token, fallback);
    }

    public static String localizeUpper(String token, String fallback) {
        return localize(token, fallback).toUpperCase(Locale.getDefault());
    }

    public static Bundle getStateBundle(String fragmentIdentifier) {
        Bundle bundle = stateBundles.getBundle(fragmentIdentifier);
        // Creates and stores an empty bundle on first request so later calls return the same
        // instance.
        if (bundle == null) {
            bundle = new Bundle();
            stateBundles.putBundle(fragmentIdentifier, bundle);
        }
        return bundle;
    }

    public static String getAppVersion() {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo("com.brirolia.mindly.huawei", 0);
            // Formats versionName followed by versionCode in parentheses; a missing package
            // becomes an unchecked RuntimeException.
            return pi.versionName + " (" + pi.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isSectionAdditionAllowed() {
        // Needs both an active trial and the preference; either alone gives false.
        return Settings2.isTrialActive() && getPrefs().getBoolean("section_addition_allowed", false);
    }

    public static boolean isTrialActive() {
        return getTrialState() > 0;
    }

    public static boolean isRotationMatchingOrientation() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Configuration config = context.getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();

        // True when rotation disagrees with the reported orientation, e.g. rotation 0 while
        // landscape, which Android reports on devices whose natural orientation is landscape.
        boolean rotationResult = (rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180);
        return (rotationResult && (config.orientation == Configuration.ORIENTATION_LANDSCAPE))
                || (((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270))
                && (config.orientation == Configuration.ORIENTATION_PORTRAIT));

    }

    public static int getGrayColor() {
        return Color.rgb(170, 170, 170);
    }

    public static void detectDeviceType() {
        DeviceType defaultDeviceType = DeviceType.TABLET;
        DeviceType bigPhoneType = DeviceType.BIG_PHONE;

        // A natural-landscape screen of at least 9.5 inches counts as a huge tablet.
        isHugeTablet = isRotationMatchingOrientation() && (calculateScreenInches(displayMetrics) >= 9.5);
        Logger2.Companion.logError("Globals", "--calculateIsSurelyHugeTablet: result=" + isHugeTablet);

        double phabletInches = calculateScreenInches(displayMetrics);
        isPhablet = !isRotationMatchingOrientation() && (phabletInches < 5.0);
        Logger2.Companion.logError("Globals", "--calculateIsPhablet: result=" + isPhablet);

        double probablePhabletInches = calculateScreenInches(displayMetrics);
        // A natural-portrait screen strictly between 6 and 9.5 inches counts as probably a
        // phablet.
        boolean probablyPhablet = !isRotationMatchingOrientation()
                && (probablePhabletInches > 6.0)
                && (probablePhabletInches < 9.5);
        Logger2.Companion.logError("Globals", "--calculateIsProbablyPhablet: result=" + probablyPhablet);

        // The layout choice is seeded only once from these checks, so later runs keep the stored
        // preference even if detection would now differ.
        if (!getPrefs().contains("use_tablet_layout")) {

            getPrefs().edit().putBoolean(
                    "use_tablet_layout",
                    (isHugeTablet || probablyPhablet))
                    .apply();
        }

        if (getPrefs().getBoolean("use_tablet_layout", false)) {
            deviceType = defaultDeviceType;
        } else {
            // With the seeded default a probable phablet already gets TABLET; BIG_PHONE is reached
            // only when the preference is false while probablyPhablet holds.
            deviceType = probablyPhablet ? bigPhoneType : DeviceType.PHONE;
        }

        // The short side is divided by 768, 500 or 375 px for tablet, big phone or phone, so a
        // phone with a 1080 px short side gets 2.88 px per dp.
        densityScale = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) /
                (deviceType == defaultDeviceType ? 768.0 : (deviceType == bigPhoneType ? 500.0 : 375.0));

        widthScale = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / 375.0;
    }

    public static void initialize(Context applicationContext) {
        // A null context is logged and ignored, leaving all state untouched.
        if (applicationContext == null) {
            Log.e("Globals", "Initialize received a null context");
            return;
        }
        // Repeated calls with the same context do nothing; a new context redoes all setup except
        // the tracker, the bundles and the fonts.
        if (Settings2.context == applicationContext) {
            return;
        }
        Logger2.Companion.logError("LG", "== Initializing Mindly log ==");
        Logger2.Companion.logError("Globals", ">>initialize called, previous state = " + stateBundles);
        if (prefsHelper == null) {
            prefsHelper = new AnalyticsTracker(applicationContext);
        }
        analytics = prefsHelper;
        Settings2.context = applicationContext;
        displayMetrics = context.getResources().getDisplayMetrics();

        screenBounds = new Rect();
        screenBounds.top = 0;
        screenBounds.left = 0;
        screenBounds.bottom = displayMetrics.heightPixels;
        screenBounds.right = displayMetrics.widthPixels;

        hasHardwareKeyboard = (Settings2.context.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS);

        if (stateBundles == null) {
            stateBundles = new Bundle();

            // Fonts load only alongside the first creation of stateBundles; any font whose
            // typeface is still null after loading stops startup with a RuntimeException.
            for (CustomFont font : CustomFont.values()) {
                if (font.b == null) {
                    try {
                        String assetName = "fonts/" + font.a + ".ttf";
                        font.b = Typeface.createFromAsset(context.getAssets(), assetName);
                    } catch (Exception e) {
                        Logger2.logException("CustomFont", "--loadAllFonts: Exception", e);
                        font.b = null;
                    }
                }
                if (font.b == null) {
                    throw new RuntimeException("Could not load font typeface");
                }
                font.typeface = font.b;
            }
        }

        // Must follow the display metrics set above, which it reads for the screen size, and it
        // sets deviceType and both density scales.
        detectDeviceType();

        // Restores the trial state when the stored start/end dates match their checksums
        if (getPrefs().contains("-229945509")
                && (getTrialState() < 0)) {
            String startDateText = getPrefs().getString("-229945509", "");
            String startDateCheckText = getPrefs().getString("-9166379", "");
            String endDateText = getPrefs().getString("-878853579", "");
            String endDateCheckText = getPrefs().getString("-899378555", "");
            // Both dates must be longer than five characters and each check must equal the String
            // form of the hashCode of its date wrapped in fixed words, so a date edited without a
            // matching check skips the restore.
            if ((startDateText.length() > 5)
                    && (startDateCheckText.length() > 0)
                    && (endDateText.length() > 5)
                    && (endDateCheckText.length() > 0)
                    && startDateCheckText.equals("" + ("number of" + startDateText + "documents").hashCode())
                    && endDateCheckText.equals("" + ("dropbox" + endDateText + "documents").hashCode())) {
                Date startDate = DateUtils.INSTANCE.parse(startDateText);
                Date endDate = DateUtils.INSTANCE.parse(endDateText);
                if ((startDate != null) && (endDate != null)) {
                    long failedTimedelta = endDate.getTime() - startDate.getTime();
                    // Equal start and end dates move the end to now and rewrite it with a fresh
                    // check, so the window test below measures from the current time and passes.
                    if (failedTimedelta == 0) {
                        endDate = new Date();
                        String gmEndDate = DateUtils.INSTANCE.gmtFormat.format(endDate);
                        String gmEndDateCheck = "" + ("dropbox" + gmEndDate + "documents").hashCode();
                        getPrefs().edit().
                                putString("-878853579", gmEndDate).
                                putString("-899378555", gmEndDateCheck).commit();
                    }
                    if (failedTimedelta >= 0) {
                        Date currDate = new Date();
                        long currDeltaValue = TimeUnit.MILLISECONDS.toHours(currDate.getTime() - endDate.getTime());
                        // Restores only when the end is not before the start and now is 0 to 335
                        // whole hours after the end; the value passed is derived from the device's
                        // ANDROID_ID and updateTrialState maps it to a positive state.
                        if ((currDeltaValue >= 0) && (currDeltaValue < 336)) {
                            String deviceUUID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                            Settings2.updateTrialState(0xc05bb ^ deviceUUID.hashCode());
                        }
                    }
                }
            }
        }

        // Runs last so the localizer reads preferences through the context set above.
        initLocalizer();
    }

}
