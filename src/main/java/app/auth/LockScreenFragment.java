/*
 * Shows a full-screen view holding a passcode pad in ASK mode, built from the stored passcode, and
 * acts only when the pad reports a successful verification. On that callback it logs an unlock
 * event, clears Settings2.ready, calls Settings2.markStartTime and asks the host activity, which
 * must implement LockScreenHost, to close this fragment. onCreateView builds the view, and the
 * view's constructor creates the pad and stores it in the fragment's passcodePad field. Between
 * onResume and onPause the fragment is registered as a shared-preference listener whose callback
 * does nothing; onPause also calls markStartTime.
 */
package app.auth;

import app.common.ColorPalette;
import app.common.Logger2;
import app.ui.Settings2;
import app.ui.OutlinedView;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirolia.mindly.base.CompositeView;

/**
 * Fragment that appears to shield everything when the app is locked.
 */
public class LockScreenFragment extends Fragment implements
        PasscodePadView.PasscodeListener, SharedPreferences.OnSharedPreferenceChangeListener {
    public static final int defaultValue = 0;
    public PasscodePadView passcodePad;
    public LockScreenView lockView;
    /**
     * Optional; when non-null, LockScreenView.onMeasure measures it at the full view size but
     * gives it no position.
     */
    public OutlinedView titleBar;

    // ===========================================================
    // Constructor
    // ===========================================================
    public LockScreenFragment() {
        Logger2.INSTANCE.d("LockScreenFragment", ">>LockScreenFragment: new instance");
        setHasOptionsMenu(false);
    }

    // ===========================================================
    // Interface
    // ==========================================================

    /**
     * Callback implemented by the host activity.
     */
    public interface LockScreenHost {
        /** Close the fragment */
        void closeFragment(Fragment childFragment);
    }

    /**
     * Only logs; no stored state or host call follows from this callback here.
     */
    @Override
    public void onPasscodeChanged(String passcodeText) {
        Logger2.INSTANCE.d("LockScreenFragment", ">>passcodeWasChangedTo: THIS SHOULD NEVER HAPPEN");
    }

    @Override
    public void onPasscodeCreated(String passcodeText) {
        Logger2.INSTANCE.d("LockScreenFragment", ">>passcodeWasCreated: THIS SHOULD NEVER HAPPEN");
    }

    @Override
    public void onPasscodeVerified() {
        Logger2.INSTANCE.d("LockScreenFragment", ">>passcodeWasEntered");
        Settings2.prefsHelper.logEvent("unlock_via_password");

        // Cleared before the host is asked to close the fragment, so the flag is already false by
        // the time the host's closeFragment runs.
        Settings2.ready = false;

        Settings2.markStartTime();
        // getActivity() is cast directly, so the hosting activity must implement LockScreenHost or
        // a ClassCastException is thrown here.
        LockScreenHost host = (LockScreenHost) getActivity();
        host.closeFragment(LockScreenFragment.this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger2.INSTANCE.d("LockScreenFragment", ">>onActivityCreated for LockScreenFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.INSTANCE.d("LockScreenFragment", ">>" + "onCreate" + ": savedInstanceState="
                + savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger2.INSTANCE.d("LockScreenFragment",
                ">>onCreateView for LockScreenFragment");

        // Built with the shared Settings2.context rather than the inflater or container;
        // constructing it also creates passcodePad as a side effect.
        lockView = new LockScreenView(Settings2.context);
        return lockView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger2.INSTANCE.d("LockScreenFragment", ">>onDetach for LockScreenFragment");
    }

    @Override
    public void onPause() {
        Logger2.INSTANCE.d("LockScreenFragment", ">>onPause for LockScreenFragment");
        super.onPause();
        // The same markStartTime call is made on successful verification, so both leaving the
        // screen and unlocking record a start time.
        Settings2.markStartTime();
        // Remove Preference changes listener.
        SharedPreferences prefs = Settings2.getPrefs();
        // Undoes the registration made in onResume, keeping the two balanced so the preference
        // store does not hold this fragment while it is paused.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        Logger2.INSTANCE.d("LockScreenFragment", ">>onResume for LockScreenFragment");

        super.onResume();

        // Preferences changes listener.
        SharedPreferences prefs = Settings2.getPrefs();
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger2.INSTANCE.d("LockScreenFragment", ">>onSaveInstanceState for LockScreenFragment");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger2.INSTANCE.d("LockScreenFragment", ">>onStart for LockScreenFragment");
    }

    // ===========================================================
    // OnSharedPreferenceChangeListener Interface
    // =============================================================
    @Override
    public void onSharedPreferenceChanged(SharedPreferences appPrefs, String key) {
    }

    /**
     * Hosts the passcode pad that asks for the passcode.
     */
    public class LockScreenView extends CompositeView {

        // Constructor
        // ----------------------------------------------
        public LockScreenView(final Context context) {
            super(context);

            // Set background to a color.
            setBackgroundColor(ColorPalette.GRAY_95.color);

            // Get the stored passcode.
            String passcode = Settings2.getPasscode();

            // The pad receives the stored passcode to compare against and this fragment as
            // listener, which is how a correct entry reaches onPasscodeVerified.
            passcodePad = new PasscodePadView(PasscodePadView.PasscodeMode.ASK,
                    passcode, LockScreenFragment.this);
            addView(passcodePad);

            int trialState = Settings2.trialState;
        }

        // Methods
        // -----------------------------------------------
        /**
         * Lay out the subviews.
         */
        @Override
        public void onMeasure(final int widthSpec, final int heightSpec) {

            // 1000 by 1000 is used only when the parent gives UNSPECIFIED; for EXACTLY and AT_MOST
            // the spec size is taken as is, so an AT_MOST width of 720 yields 720.
            int width = 1000;
            int height = 1000;
            if (MeasureSpec.getMode(widthSpec) != MeasureSpec.UNSPECIFIED) {
                width = MeasureSpec.getSize(widthSpec);
            }
            if (MeasureSpec.getMode(heightSpec) != MeasureSpec.UNSPECIFIED) {
                height = MeasureSpec.getSize(heightSpec);
            }

            // The passcode keyboard.
            measureChild(passcodePad, width, height);
            // The pad is anchored at the top-left and measured with the whole view size, so it
            // covers the entire lock screen.
            setChildPosition(passcodePad, 0, 0);
            if (titleBar != null) {
                measureChild(titleBar, width, height);
            }
            setMeasuredDimension(width, height);
        }
    }

}
