/*
 * Hosts a passcode pad for setting, changing or removing the app passcode, chosen by the "action"
 * string in the fragment arguments. onCreateView builds an empty PasscodeView; onActivityCreated,
 * which runs after it, creates a CloseBar and a pad in CREATE, CHANGE or REMOVE mode and adds both
 * to that view. Pad callbacks persist the result through Settings2.savePasscode, a new code for
 * create or change and null on verification, and then hand control back through
 * PasscodeHost.onPasscodeDone, as the close bar does without saving. The hosting activity must
 * implement PasscodeHost. A shared-preference listener is registered from onResume to onPause but
 * ignores every change.
 */
package app.auth;

import app.animation.CloseBar;
import app.common.ColorPalette;
import app.common.Logger2;
import app.ui.Settings2;
import app.ui.OutlinedView;

import app.text.Strings;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirolia.mindly.base.CompositeView;

/**
 * Fragment used to create or change or remove the lock code.
 */
public class PasscodeFragment extends Fragment implements PasscodePadView.PasscodeListener,
        CloseBar.CloseBarDelegate, SharedPreferences.OnSharedPreferenceChangeListener {
    public static final int defaultValue = 0;
    public PasscodeView passcodeView;
    public PasscodePadView passcodePad;
    public CloseBar titleBar;
    /**
     * Optional; when non-null, PasscodeView.onMeasure measures it over the full view size without
     * positioning it.
     */
    public OutlinedView overlay;

    // ===========================================================
    // Constructor
    // ===========================================================
    public PasscodeFragment() {
        Logger2.INSTANCE.d("PasscodeFragment", ">>PasscodeFragment: new instance");
        setHasOptionsMenu(false);
    }

    // ===========================================================
    // Interface
    // ==========================================================

    /**
     * Callback implemented by the host activity.
     */
    public interface PasscodeHost {
        /** Close the fragment */
        void onPasscodeDone(Fragment childFragment);
    }

    /**
     * Called when the passcode was changed.
     * 
     * @param passcodeText
     *            - the new passcode the user selected during confirmation
     */
    @Override
    public void onPasscodeChanged(final String passcodeText) {
        Logger2.INSTANCE.d("PasscodeFragment", ">>passcodeWasChangedTo");
        // The stored code is overwritten before the host is notified, so whatever the host does
        // next already sees the new passcode.
        Settings2.savePasscode(passcodeText);
        PasscodeHost host = getPasscodeHost();
        host.onPasscodeDone(PasscodeFragment.this);
    }

    /**
     * Called when a new passcode was created.
     * 
     * @param passcodeText
     *            - the new passcode the user selected during confirmation
     */
    @Override
    public void onPasscodeCreated(final String passcodeText) {
        Logger2.INSTANCE.d("PasscodeFragment", ">>passcodeWasCreated");
        Settings2.prefsHelper.logEvent("set_password");
        // Stores the code the pad passed after confirmation; the host is told only after the save.
        Settings2.savePasscode(passcodeText);
        Settings2.prefsHelper.logEvent("set_password");
        PasscodeHost host = getPasscodeHost();
        host.onPasscodeDone(PasscodeFragment.this);
        
    }

    /**
     * Called when a correct passcode was entered by the user.
     */
    @Override
    public void onPasscodeVerified() {
        Logger2.INSTANCE.d("PasscodeFragment", ">>passcodeWasEntered: SO removing passcode");
        Settings2.prefsHelper.logEvent("delete_password");
        // Saving null clears the stored passcode, so any verification reaching this fragment
        // removes the lock rather than unlocking anything.
        Settings2.savePasscode(null);
        PasscodeHost host = getPasscodeHost();
        host.onPasscodeDone(PasscodeFragment.this);
    }

    /**
     * Casts getActivity() directly, so a host that does not implement PasscodeHost causes a
     * ClassCastException at the first callback.
     */
    public final PasscodeHost getPasscodeHost() {
        return (PasscodeHost) getActivity();
    }

    /**
     * Closing through the bar returns control to the host without saving, leaving the stored
     * passcode as it was.
     */
    @Override
    public void onCloseRequested() {
        Logger2.INSTANCE.d("PasscodeFragment", ">>pleaseCloseTheView: CloseBar in action");
        PasscodeHost host = getPasscodeHost();
        host.onPasscodeDone(PasscodeFragment.this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger2.INSTANCE.d("PasscodeFragment", ">>onActivityCreated for PasscodeFragment");
        // Arguments must be set and carry an "action" string; a missing bundle or a null action
        // makes the code below throw a NullPointerException. The value is read from a clone of the
        // bundle.
        Bundle args = (Bundle) getArguments().clone();
        String action = args.getString("action");

        titleBar = new CloseBar();
        titleBar.setDelegate(this);

        // Matching ignores case, so "SET_PASSCODE" selects this branch too. CREATE gets no
        // existing code, while CHANGE and REMOVE get the stored one for the pad to check against.
        if (action.equalsIgnoreCase("set_passcode")) {

            passcodePad = new PasscodePadView(PasscodePadView.PasscodeMode.CREATE,
                    null, this);
            titleBar.setTitle(Settings2.localize("PasscodeViewTitle:SetPasscode",
                    "Set Passcode"));

        } else if (action.equalsIgnoreCase("change_passcode")) {

            String passcode = Settings2.getPasscode();
            passcodePad = new PasscodePadView(PasscodePadView.PasscodeMode.CHANGE,
                    passcode, this);
            titleBar.setTitle(Settings2.localize(
                    "PasscodeViewTitle:ChangePasscode", "Change Passcode"));

        } else if (action.equalsIgnoreCase("remove_passcode")) {

            String passcode = Settings2.getPasscode();
            passcodePad = new PasscodePadView(PasscodePadView.PasscodeMode.REMOVE,
                    passcode, this);
            titleBar.setTitle(Settings2.localize(
                    "PasscodeViewTitle:RemovePasscode", "Remove Passcode"));

        } else {

            // Any other action aborts setup with an exception before views are added.
            throw new IllegalArgumentException(Strings.format(
                    "Unsupported action=", action));
        }
        // passcodeView is non-null here because onCreateView runs before onActivityCreated; the
        // title bar is added first, then the pad.
        passcodeView.addView(titleBar);
        passcodeView.addView(passcodePad);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.INSTANCE.d("PasscodeFragment", ">>" + "onCreate" + ": savedInstanceState="
                + savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger2.INSTANCE.d("PasscodeFragment",
                ">>onCreateView for PasscodeFragment");
        // Built with the shared Settings2.context; the view starts empty and its children are
        // added in onActivityCreated.
        passcodeView = new PasscodeView(Settings2.context);
        return passcodeView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger2.INSTANCE.d("PasscodeFragment", ">>onDetach for PasscodeFragment");
    }

    @Override
    public void onPause() {
        Logger2.INSTANCE.d("PasscodeFragment", ">>onPause for PasscodeFragment");
        super.onPause();
        // Records a start time whenever this screen is paused, mirroring
        // LockScreenFragment.onPause.
        Settings2.markStartTime();
        // Remove Preference changes listener.
        SharedPreferences prefs = Settings2.getPrefs();
        // Balances the registration in onResume so the fragment is not notified while paused.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        Logger2.INSTANCE.d("PasscodeFragment", ">>onResume for PasscodeFragment");

        super.onResume();

        // Preferences changes listener.
        SharedPreferences prefs = Settings2.getPrefs();
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger2.INSTANCE.d("PasscodeFragment", ">>onSaveInstanceState for PasscodeFragment");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger2.INSTANCE.d("PasscodeFragment", ">>onStart for PasscodeFragment");
    }

    // ===========================================================
    // OnSharedPreferenceChangeListener Interface
    // ==========================================================
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences appPrefs,
            final String key) {
    }

    // ===========================================================
    // UI Components
    // ==========================================================

    public class PasscodeView extends CompositeView {

        // Constructor
        // ----------------------------------------------
        // The title bar and the passcode pad are added in onActivityCreated.
        public PasscodeView(final Context context) {
            super(context);

            // Set background to a color.
            setBackgroundColor(ColorPalette.GRAY_95.color);

            int trialState = Settings2.trialState;
        }

        // Methods
        // -----------------------------------------------
        /**
         * Lay out the subviews.
         */
        @Override
        public void onMeasure(final int widthSpec, final int heightSpec) {

            // Size rules per axis: UNSPECIFIED uses the defaults of 320 by 500 dp via
            // Settings2.dpToPxScaled, EXACTLY uses the spec size, and AT_MOST uses the smaller of
            // the spec size and the default. For example, if 500 dp scales to 1000 px, an AT_MOST
            // height of 800 gives 800 and an AT_MOST height of 1200 gives 1000.
            int width;
            int height;
            if (MeasureSpec.getMode(widthSpec) != MeasureSpec.UNSPECIFIED) {
                width = MeasureSpec.getSize(widthSpec);
            }else{
                width = Settings2.dpToPxScaled(320.0F);
            }
            if (MeasureSpec.getMode(heightSpec) != MeasureSpec.UNSPECIFIED) {
                height = MeasureSpec.getSize(heightSpec);
            }else{
                height = Settings2.dpToPxScaled(500.0F);
            }
            
            // Runs after the branches above, so an AT_MOST height first set to the spec size is
            // capped here at the default.
            if(MeasureSpec.getMode(heightSpec) == MeasureSpec.AT_MOST){
            	height =  Math.min(MeasureSpec.getSize(heightSpec),Settings2.dpToPxScaled(500.0F));
            }
            
            if(MeasureSpec.getMode(widthSpec) == MeasureSpec.AT_MOST){
            	width =  Math.min(MeasureSpec.getSize(widthSpec),Settings2.dpToPxScaled(320.0F));
            }
            
            // Stays 0 when there is no title bar, so the pad then starts at the top and gets the
            // full height.
            int titleBarBottom = 0;
            if (titleBar != null) {
                // The title bar spans the full width at the top; its bottom edge becomes the pad's
                // top.
                measureChild(titleBar, width, 0);
                setChildPosition(titleBar, 0, 0);
                titleBarBottom = getChildBottom(titleBar);
            }

            if (passcodePad != null) {
                // The pad gets the height left below the title bar, e.g. a view height of 1000 and
                // a title bottom of 150 give a pad 850 tall placed at y = 150.
                measureChild(passcodePad, width, height-titleBarBottom);
                setChildPosition(passcodePad, 0, titleBarBottom);
            }
            if (overlay != null) {
                // The overlay is measured against the full view size and is not offset, so it can
                // cover both the title bar and the pad.
                measureChild(overlay, width, height);
            }
            setMeasuredDimension(width, height);
        }
    }

}
