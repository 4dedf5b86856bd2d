/*
 * Runs the app's single main screen: onCreate initializes Settings2, wraps the default crash
 * handler with a logger, classifies the start as first install, update or normal, puts the idea
 * list into the container and routes the launching intent. Screens are swapped into
 * R.id.container, most of them on the back stack under a name equal to their fragment tag, so back
 * handling, the passcode check and closeFragment can find a screen from that name. Two retained
 * headless fragments keep the current idea document and a viewed bitmap across configuration
 * changes. VIEW and SEND intents either become a new image idea, stored as an attachment first, or
 * are imported as OPML or Mindly documents. The passcode wall compares the time of the last pause
 * or stop, kept in Settings2.startTime, with the time of each resume.
 */
package com.brirolia.mindly.highlights;

import app.animation.DecodedImage;
import app.animation.HTMLPageViewFragment;
import app.animation.HelpFragment;
import app.animation.PictureCaptureUtility;
import app.animation.PictureViewFragment;
import app.animation.TextDialogFragment;
import app.auth.LockScreenFragment;
import app.common.BooleanCallback;
import app.common.ConverterListener;
import app.common.EventBus;
import app.common.LocalizationListener;
import app.common.Logger2;
import app.common.Marker;
import app.common.ThreadQueue;
import app.editor.IdeaEditorView;
import app.events.ActionDispatcher;
import app.events.RefreshEvent;
import app.events.KeyPress;
import app.events.KeyValue;
import app.idea.list.AppResources;
import app.layout.MindmapFragment;
import app.model.ContentType;
import app.model.Idea;
import app.model.ImageKey;
import app.persistence.AttachmentImporter;
import app.persistence.CallbackFactory;
import app.persistence.ExportImportUtils;
import app.persistence.IdeaDocument;
import app.persistence.MindlyImportTask;
import app.persistence.OpmlImportTask;
import app.persistence.PersistenceController;
import app.persistence.ReadStatus;
import app.persistence.ResultForwarder;
import app.persistence.StreamClosingCallback;
import app.persistence.ThumbnailDecoder;
import app.sharing.SharingViewFragment;
import app.ui.AnalyticsTracker;
import app.ui.Settings2;
import app.ui.CreateIdeaRunnable;
import app.ui.ImportResultHandler;
import app.ui.NewIdeaListViewFragment;
import app.ui.SolarSystemViewFragment;
import app.rater.lib.AppRater;
import app.rater.lib.RaterExceptionHandler;
import ext.compat.app.CompatActivity;
import ext.graphics.util.BitmapUtils;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brirolia.mindly.base.MindlyHMSApplication;
import com.brirolia.mindly.intro.IntroActivity;
import com.brirolia.mindly.settings.SettingsActivity;
import com.brirolia.mindly.settings.SettingsActivityForTablet;
import com.brirolia.mindly.sharing.SharingActivity;
import com.brirolia.mindly.sharing.SharingActivityForTablet;
import com.karumi.dexter.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/**
 * Acts as host for every fragment it shows; each screen method builds a fragment with an arguments
 * Bundle and replaces the container content, and the fragments call back into the show, done and
 * document methods below.
 */
public class MainActivity extends CompatActivity implements SolarSystemViewFragment.MainActivityHost, PictureViewFragment.ActivityHost, MindmapFragment.Host, NewIdeaListViewFragment.IdeaListHost, SharingViewFragment.SharingHost, HelpFragment.FragmentCloser, SearchViewFragment.ActivityHost, LockScreenFragment.LockScreenHost {

    // reference to fragments hosted by the Activity
    public DocumentDataFragment documentData;
    /**
     * Like documentData, this stays null until its getter first runs, and after the activity is
     * recreated it is looked up again by tag; read it through getBitmapData rather than directly.
     */
    public BitmapDataFragment bitmapData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Initialize Settings2
        Settings2.initialize(getApplicationContext());

        // Settings2 has to be initialized before anything here reads preferences, the passcode or
        // the app version through it.
        Logger2.buffer.write("MainActivity", ">>onCreate: now calling super-class");

        super.onCreate(savedInstanceState);

        // The previous handler must be read before the logger is installed, because the logger
        // forwards to it. A later creation in the same process finds the logger, or the rate
        // prompt's wrapper of it, installed already and keeps that chain: taking it as the previous
        // handler would make the logger forward to itself and recurse on every uncaught exception.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous != uncaughtExceptionLogger && !(previous instanceof RaterExceptionHandler)) {
            // The field is static, so the handler captured by the first creation in the process
            // stays in place for every later MainActivity instance, and uncaughtExceptionLogger
            // always forwards to it.
            defaultUncaughtExceptionHandler = previous;
            Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionLogger);
        }

        // Load any defaults that haven't been loaded before
        PreferenceManager.setDefaultValues(this, com.brirolia.mindly.huawei.R.xml.preferences, false);

        SharedPreferences prefs = Settings2.getPrefs();
        // This flag is false only until the first-start branch below has run once, and that branch
        // sets it to true.
        boolean firstStartDone = prefs.getBoolean("FirstMindlyStartDone", false);

        // The installation date is written once, whenever the key is absent, regardless of the
        // first-start flag, so it is also filled in for installs that already had the flag set.
        if (!Settings2.getPrefs().contains("MindlyInstallationDate")) {
            // We never saved the installation date. Update that now.
            SharedPreferences.Editor editor = Settings2.getPrefs().edit();
            editor.putLong("MindlyInstallationDate", (new Date()).getTime());
            editor.commit();
        }

        // Classifies the start: with no first-start flag it is FIRST_INSTALL; otherwise a stored
        // CurrentMindlyVersion that differs from the running version, or is missing, gives UPDATE
        // and is overwritten. For example, stored "2.0" with "2.1" running gives UPDATE, and the
        // next start sees "2.1" and is NORMAL.
        StartupType startupType;
        if (!firstStartDone) {
            // This will be a first start
            try {
                // Copy the welcome file from assets
                copyWelcomeFile();

                // Place the data in preferences
                SharedPreferences.Editor editor = Settings2.getPrefs().edit();
                editor.putString("FirstMindlyVersion", Settings2.getAppVersion());
                editor.putString("FirstMindlyInstallationDate", Settings2.getAppVersion());
                editor.putString("CurrentMindlyVersion", Settings2.getAppVersion());
                editor.putBoolean("FirstMindlyStartDone", true);
                editor.commit();
            } catch (Exception exception) {
                // copyWelcomeFile logs and swallows its own copy errors, so the flag is still
                // committed when the copy fails, and the welcome file is not tried again on later
                // starts.
                throw new RuntimeException(exception);
            }

            startupType = StartupType.FIRST_INSTALL;
        } else if (!Settings2.getAppVersion().equals(Settings2.getPrefs().getString("CurrentMindlyVersion", null))) {
            // The stored version differs from the running one
            SharedPreferences.Editor editor = Settings2.getPrefs().edit();
            editor.putString("CurrentMindlyVersion", Settings2.getAppVersion());
            editor.commit();
            startupType = StartupType.UPDATE;
        } else {
            startupType = StartupType.NORMAL;
        }

        MindlyHMSApplication.instance.reloadInventory();

        // Setup the main UI
        setContentView(com.brirolia.mindly.huawei.R.layout.activity_main);

        // Keep the window content secure while a passcode is set
        String passcode = Settings2.getPasscode();
        // The secure flag is set here and again in onResume, so the window content is covered from
        // creation onward whenever a passcode exists.
        if (passcode != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // The list fragment is only added on a fresh creation; on recreation the FragmentManager
        // restores the previous fragments, and this new instance is discarded.
        Fragment fragment = NewIdeaListViewFragment.Companion.newInstance();
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, NewIdeaListViewFragment.TAG)
                    .commit();
        }

        // Handle our Intent
        Intent intent = getIntent();
        // The launch intent is acted on only once; recreation after a configuration change does
        // not replay it, and later intents arrive through onNewIntent.
        if (savedInstanceState == null) {
            handleIntent(intent, /* firstCreation */true, startupType);
        }
    }

    /**
     * Both handlers are static and shared by every MainActivity instance in the process.
     */
    public static Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;
    public static Thread.UncaughtExceptionHandler uncaughtExceptionLogger = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Logger2.logException("MainActivity", "Uncaught exception", throwable);
            // Logs first and then passes the crash on to the handler captured in onCreate, so the
            // normal crash handling still runs.
            defaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        Logger2.buffer.write("MainActivity", ">>onStart");
        // Pairs with unregisterActivity in onStop, so AppResources holds this activity only while
        // it is started.
        AppResources.Companion.registerActivity(this);
        Logger2.buffer.write("MainActivity", "<<onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.buffer.write("MainActivity", ">>onResume");

        // If we have a passcode requirement, erect passcode wall
        String passcode = Settings2.getPasscode();
        // With no passcode stored nothing in this block runs, so no lock screen is ever shown.
        if (passcode != null) {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

            // Has the user been away long enough that we want to erect password wall?
            if (!Settings2.ready) {
                // Settings2.startTime is refreshed by markStartTime in onPause and onStop. For
                // example, a resume 20 seconds after the last pause gives 20 > 15 and raises the
                // wall, while a resume after 10 seconds leaves ready unchanged; once ready is true
                // this method never clears it.
                long secondsSinceLastPause = (System.currentTimeMillis() - Settings2.startTime) / 1000L;
                Logger2.buffer.write("MainActivity", "--onResume: secondsSinceLastPause = " + secondsSinceLastPause);
                if (secondsSinceLastPause > 15L) {
                    Logger2.buffer.write("MainActivity", "--onResume: detected: we need to erect password wall");
                    Settings2.ready = true;
                }
            }

            if (Settings2.ready) {
                // Do we have the password cover on top of the backstack?
                Logger2.buffer.write("MainActivity", "--onResume: We have an erected password wall");
                FragmentManager fragmentManager = getFragmentManager();
                boolean backStackTopIsLockScreen = false;
                // Only the top back-stack entry is inspected, so repeated resumes while the lock
                // screen is already on top do not stack a second lock screen.
                if (fragmentManager.getBackStackEntryCount() != 0) {
                    FragmentManager.BackStackEntry topEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
                    if (topEntry != null) {
                        String topName = topEntry.getName();
                        if (topName != null) {
                            backStackTopIsLockScreen = topName.equals("LockScreenFragment");
                        }
                    }
                }

                if (!backStackTopIsLockScreen) {
                    Logger2.buffer.write("MainActivity", "--onResume: top fragment is not passcode, now showing it");
                    Logger2.buffer.write("LockScreenFragment", ">>newInstance (in LockScreenFragment)");
                    // The lock screen replaces the container content and is pushed under the name
                    // "LockScreenFragment", which is the name checked above and in onBackPressed.
                    Fragment fragment = new LockScreenFragment();
                    Settings2.prefsHelper.trackScreenView("LockScreen");
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                            .replace(R.id.container, fragment, "LockScreenFragment")
                            .addToBackStack("LockScreenFragment")
                            .commit();
                }
            }
        }

        Logger2.buffer.write("MainActivity", "<<onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records the pause time that onResume measures the absence against; the second call below
        // and the one in onStop refresh it again.
        Settings2.markStartTime();

        Logger2.buffer.write("MainActivity", ">>onPause");

        // Remember when we last did this
        Settings2.markStartTime();

        Logger2.buffer.write("MainActivity", "<<onPause");
    }

    @Override
    public void onStop() {
        Logger2.buffer.write("MainActivity", ">>onStop");
        Settings2.markStartTime();

        super.onStop();

        AppResources.Companion.unregisterActivity();
    }

    @Override
    public void onDestroy() {
        Logger2.buffer.write("MainActivity", ">>onDestroy");
        // Empty the cache directory
        Context context = Settings2.context;
        try {
            // Runs on every destroy, including recreation for a configuration change. Only the
            // direct entries of the cache directory are deleted, and File.delete removes a
            // directory only when it is empty; a failure is logged and destruction continues.
            File[] files = context.getCacheDir().listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        } catch (Exception exception) {
            Logger2.logException("FileUtil", "--trimCache: Failed", exception);
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.buffer.write("MainActivity", ">>onNewIntent: " + intent);
        // A new intent is always treated as a NORMAL start and not a first creation, so the intro
        // screen, analytics report and rating prompt are skipped while VIEW and SEND intents are
        // still handled.
        handleIntent(intent, /* firstCreation */false, StartupType.NORMAL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.buffer.write("MainActivity", ">>onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 4242 is used, and its data intent goes through
        // the same image or document handling as a VIEW intent.
        if (requestCode == 4242 && resultCode == RESULT_OK) {
            handleViewIntent(data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaviour depends on the name of the top back-stack entry, which equals the tag of
        // the fragment it shows; names not handled below fall through to the default, which pops
        // the entry.
        int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            // Get the top fragment name
            String topFragmentName = getFragmentManager().getBackStackEntryAt(backStackEntryCount - 1).getName();

            // The solar system screen consumes back itself: it steps back in its editor tabs, or
            // returns to the home idea, instead of popping the fragment.
            if ("SolarSystemViewFragment".equalsIgnoreCase(topFragmentName)) {
                // Get the fragment that is a part of that backstack record
                SolarSystemViewFragment solarSystemViewFragment = (SolarSystemViewFragment)getFragmentManager().findFragmentByTag(topFragmentName);

                IdeaEditorView ideaEditorView = solarSystemViewFragment.ideaEditorView;
                if (ideaEditorView != null) {
                    // We have an editor view. Notify it
                    ideaEditorView.tabView.goBack();

                } else {
                    // There is no editor view. Just go directly to the home idea
                    solarSystemViewFragment.goHome();
                }

                return;
            }

            // The HTML viewer is closed through its own selection code with no URL rather than by
            // popping it here.
            if ("HTMLPageViewFragment".equalsIgnoreCase(topFragmentName)) {
                // Get the fragment that is a part of that backstack record
                HTMLPageViewFragment htmlPageViewFragment = (HTMLPageViewFragment)getFragmentManager().findFragmentByTag(topFragmentName);

                // Call its URL selection code
                htmlPageViewFragment.onURLSelected(null);

                return;
            }

            // Finishing the activity instead of popping means back can never remove the lock
            // screen to reveal the screen beneath it.
            if ("LockScreenFragment".equalsIgnoreCase(topFragmentName)) {
                // We allow the user to exit via button
                finish();
                return;
            }

        } else {
            // Are we at the list fragment?
            NewIdeaListViewFragment newIdeaListViewFragment = (NewIdeaListViewFragment) getFragmentManager().findFragmentByTag(NewIdeaListViewFragment.TAG);
            // With an empty back stack, an open editor in the list fragment gets the back press
            // first; only without one does the activity's default back run.
            if (newIdeaListViewFragment != null) {
                IdeaEditorView ideaEditorView = newIdeaListViewFragment.getMIdeaEditorView();
                if (ideaEditorView != null) {
                    // We have an editor view. Notify it
                    ideaEditorView.tabView.goBack();
                    return;
                }
            }
        }

        super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key release is published on the event bus asynchronously and is still passed to
        // the default handling.
        EventBus.getInstance().postAsync(new KeyPress(keyCode, event));
        return super.onKeyUp(keyCode, event);
    }

    public Bitmap getBitmap() {
        // Returns null while a picture is still loading, or when the idea had no image to show;
        // bitmapReady tells these states apart from a loaded bitmap.
        return getBitmapData().bitmap;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A tap outside the focused text field clears its focus and hides the soft keyboard; the
        // touch is still dispatched normally afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if ( v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // The raw event coordinates and the global visible rectangle are both in screen
                // coordinates, so they can be compared directly.
                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent( ev );
    }

    /**
     * Caching the document first lets loadDocument return it without a fetch when the new fragment
     * asks for the same fileURL.
     */
    public void showSolarSystem(IdeaDocument ideaDocument, String ideaIdentifier, boolean startEditing) {
        // Store the document for later
        getDocumentData().ideaDocument = ideaDocument;

        // Show a editor view
        String fileURL = ideaDocument.fileUrl;
        Logger2.buffer.write("SolarSystemViewFragment", ">>newInstance (in SolarSystemViewFragment): fileURL=" + fileURL + ", ideaIdentifier=" + ideaIdentifier + ", startEditing=" + startEditing);
        Fragment solarSystemViewFragment = new SolarSystemViewFragment();
        // A new screen starts from its arguments, not from the state an earlier one left.
        Settings2.putEmptyStateBundle("SolarSystemViewFragment");
        Bundle arguments = new Bundle();
        arguments.putString("fileURL", fileURL);
        arguments.putString("ideaIdentifier", ideaIdentifier);
        arguments.putBoolean("startEditing", startEditing);
        solarSystemViewFragment.setArguments(arguments);
        Settings2.prefsHelper.trackScreenView("SolarSystemViewFragment");
        getFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                .replace(R.id.container, solarSystemViewFragment, "SolarSystemViewFragment")
                .addToBackStack("SolarSystemViewFragment")
                .commit();
    }

    /**
     * The luggage Bundle passed to the mind map is always null here, and the screen is pushed
     * under the name "MindmapViewFragment".
     */
    public void showMindmap(IdeaDocument ideaDocument, String ideaIdentifier) {
        // Store the document for later
        getDocumentData().ideaDocument = ideaDocument;

        // Show a editor view
        String fileURL = ideaDocument.fileUrl;
        Bundle luggage = null;
        Logger2.buffer.write("MindmapViewFragment", ">>newInstance (in MindmapViewFragment): luggage=" + luggage + ", fileURL=" + fileURL + ", ideaIdentifier=" + ideaIdentifier);
        Fragment fragment = new MindmapFragment();
        Settings2.prefsHelper.trackScreenView("Mindmap");
        Bundle arguments = new Bundle();
        arguments.putBundle("luggage", luggage);
        arguments.putString("fileURL", fileURL);
        arguments.putString("ideaIdentifier", ideaIdentifier);
        fragment.setArguments(arguments);
        getFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                .replace(R.id.container, fragment, "MindmapViewFragment")
                .addToBackStack("MindmapViewFragment")
                .commit();
    }

    /**
     * Only URL and IMAGE ideas open a viewer; any other content type is ignored.
     */
    public void showLuggage(Bundle luggage, Idea idea) {
        // Presently capable only of showing HTML pages and pictures
        ContentType type = idea.type;
        if (type == ContentType.URL) {
            // Show an HTML page
            this.showHtmlPage(luggage, idea.getUrl());
        } else if (type == ContentType.IMAGE) {
            // Show a picture
            final BitmapDataFragment bitmapData = this.getBitmapData();
            // The shared bitmap state is reset before the viewer is pushed, so it never shows the
            // bitmap of a previously viewed idea.
            bitmapData.bitmapReady = false;
            bitmapData.bitmap = null;
            Logger2.buffer.write("PictureViewFragment", ">>newInstance (in PictureViewFragment): luggage='" + luggage + "'");
            Fragment fragment = new PictureViewFragment();
            Bundle arguments = new Bundle();
            arguments.putBundle("luggage", luggage);
            fragment.setArguments(arguments);
            this.getFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                    .replace(R.id.container, fragment, "PictureViewFragment")
                    .addToBackStack("PictureViewFragment")
                    .commit();

            // Delivery sets the shared state and posts RefreshEvent, which tells listeners such as
            // the picture viewer to read getBitmap again.
            Marker captureBitmap = new Marker() {

                @Override
                public void onBitmap(Bitmap bitmap) {
                    bitmapData.bitmapReady = true;
                    bitmapData.bitmap = bitmap;
                    EventBus.getInstance().postAsync(new RefreshEvent());
                }
            };
            // An in-memory bitmap is delivered immediately and a stored image key is decoded
            // through ThumbnailDecoder. With neither, null is delivered so that the viewer still
            // gets RefreshEvent.
            if (idea.hasBitmap()) {
                captureBitmap.onBitmap(idea.getBitmap());
            } else if (idea.getImageKey() != null) {
                ImageKey imageKey = idea.getImageKey();
                ThumbnailDecoder thumbnailDecoder = new ThumbnailDecoder(captureBitmap);
                // The stored attachment is provided asynchronously through the persistence state
                // and decoded by ThumbnailDecoder, which passes the result to captureBitmap.
                PersistenceController.getInstance().mState.provideAttachment2(imageKey, thumbnailDecoder);
            } else {
                captureBitmap.onBitmap(null);
            }
        }
    }

    /**
     * With a null document the search opens with no file URL, and the cached document is left
     * unchanged.
     */
    public final void showSearch(IdeaDocument ideaDocument) {
        SearchViewFragment fragment;
        if (ideaDocument != null) {
            // Store the document for later
            getDocumentData().ideaDocument = ideaDocument;
            fragment = SearchViewFragment.newInstance(ideaDocument.fileUrl);
        } else {
            fragment = SearchViewFragment.newInstance(null);
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        transaction.replace(R.id.container, fragment, "SearchViewFragment")
                .addToBackStack("SearchViewFragment")
                .commit();
    }

    /**
     * Popping inclusively by tag works because every screen is pushed with a back-stack name equal
     * to its tag; it removes that entry and any entry above it.
     */
    @Override
    public void closeFragment(Fragment fragment) {
        // Similar to back press -- but this is using the fragment that we want to stop
        getFragmentManager().popBackStack(fragment.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * The selected identifier is announced as a KeyValue event after the mind map has been popped;
     * a null identifier sends no event.
     */
    public void onMindmapDone(MindmapFragment mindmapFragment, String ideaIdentifier) {
        // Close the viewer
        getFragmentManager().popBackStack(mindmapFragment.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

        if (ideaIdentifier != null) {
            // Announce the idea that was selected in the mind map
            KeyValue keyValue = new KeyValue();
            keyValue.value = ideaIdentifier;
            EventBus.getInstance().postAsync(keyValue);
        }
    }

    public void showSharing(IdeaDocument ideaDocument, String ideaIdentifier) {
        // The sharing screen runs as its own activity, picked for tablet or phone layout, and
        // receives the document's fileURL and the idea identifier as extras.
        Intent intent = new Intent(Settings2.context, Settings2.isTablet()?SharingActivityForTablet.class:SharingActivity.class);

        // Prepare the parameters
        Bundle parameters = new Bundle();
        parameters.putString("fileURL", ideaDocument.fileUrl);
        parameters.putString("ideaIdentifier", ideaIdentifier);

        // Prepare and launch the intent
        intent.putExtras(parameters);

        // Request to start a new activity with the given intent (launch the new activity)
        startActivity(intent);
    }

    public void showSettings() {
        final Intent intent = new Intent(Settings2.context,  Settings2.isTablet()?SettingsActivityForTablet.class:SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * The fetch result arrives through PersistenceController's callback, and the caller's callback
     * always gets it, null included.
     */
    @Override
    public void requestDocument(String fileURL, final LocalizationListener doneCallback) {
        // The document is fetched asynchronously and handed over via callback
        final PersistenceController pc = PersistenceController.getInstance();
        pc.fetchDocument(fileURL, new LocalizationListener() {
            @Override
            public void onLocalization(IdeaDocument ideaDocument) {
                // If we got a document, cache it
                if (ideaDocument != null) getDocumentData().ideaDocument = ideaDocument;

                // Relay success or fail
                doneCallback.onLocalization(ideaDocument);
            }
        });
    }

    @Override
    public IdeaDocument loadDocument(String fileURL) {
        Logger2.buffer.write("MainActivity", ">>ideaDocumentOrNull: fileURL='" + fileURL + "'");

        // If we have one lying around, let's see if its the same
        IdeaDocument ideaDocument = getDocumentData().ideaDocument;
        if (ideaDocument != null) {
            if (ideaDocument.fileUrl.equals(fileURL)) {
                Logger2.buffer.write("MainActivity", "--ideaDocumentOrNull: We HAVE a retained document for fileURL='" + fileURL + "'");
                return ideaDocument;
            } else {
                Logger2.buffer.write("MainActivity", "--ideaDocumentOrNull: The retained idea document has fileURL='" + ideaDocument.fileUrl + "' so it does NOT match");
            }
        } else {
            Logger2.buffer.write("MainActivity", ">>ideaDocumentOrNull: We do not have ANY retained idea document");
        }

        return null;
    }

    /**
     * Unlike the other screens this one is pushed without fade animations.
     */
    public void showHtmlPage(Bundle luggage, String URLString) {
        Logger2.buffer.write("HTMLPageViewFragment", ">>newInstance (in HTMLPageViewFragment): luggage='" + luggage + "' URLString=[" + URLString + "]");
        Fragment fragment = new HTMLPageViewFragment();
        Bundle arguments = new Bundle();
        arguments.putBundle("luggage", luggage);
        arguments.putString("url", URLString);
        fragment.setArguments(arguments);
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, "HTMLPageViewFragment")
                .addToBackStack("HTMLPageViewFragment")
                .commit();
    }

    /**
     * After popping the viewer, the result is posted as an ActionDispatcher carrying the luggage
     * Bundle that was given when the page was opened, so whoever receives it can restore the
     * screen it came from.
     */
    public void onHtmlPageDone(HTMLPageViewFragment htmlPageViewFragment, final DecodedImage decodedImage, final String url, boolean dirty) {
        // Close the viewer
        getFragmentManager().popBackStack(htmlPageViewFragment.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Hand the page result back to the fragment that opened it
        ActionDispatcher action = new ActionDispatcher();
        action.savedState = htmlPageViewFragment.getArguments().getBundle("luggage");
        action.dirty = dirty;
        action.controller = new ConverterListener() {
            @Override
            public void onConverted(Idea idea) {
                idea.url = url;
                // The converter dereferences decodedImage when it runs, and it clears any stored
                // image key so that only the new bitmap remains.
                idea.setImage(decodedImage.bitmap, (ImageKey)null);
            }
        };
        EventBus.getInstance().postAsync(action);
    }

    public static void openNewIdea(final MainActivity mainActivity, final Idea idea) {
        // Clean it all up
        Logger2.buffer.write("MainActivity", "--handleIntent: DEBUG: About to pop backstack up to last");
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, leaving only the
        // base container content before it is replaced.
        mainActivity.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mainActivity.noOp();

        Logger2.buffer.write("MainActivity", "--handleIntent: Creating new NewIdeaListViewFragment");
        mainActivity.noOp();
        NewIdeaListViewFragment newIdeaListViewFragment = NewIdeaListViewFragment.Companion.newInstance();
        // The new list fragment is not added to the back stack, so it becomes the base screen that
        // back leaves with an empty stack.
        mainActivity.getFragmentManager().beginTransaction()
                .replace(R.id.container, newIdeaListViewFragment, NewIdeaListViewFragment.TAG)
                .commit();

        // Create the idea on the main thread once the list fragment is in place
        ThreadQueue.postToMain(new CreateIdeaRunnable(mainActivity, newIdeaListViewFragment, idea));
    }

    /**
     * Intentionally empty.
     */
    public final void noOp() {

    }

    /**
     * Opens the stream from the intent's data URI and picks an importer by the content's start:
     * XML or OPML text goes to OpmlImportTask, data with the four magic bytes is parsed here, and
     * anything else goes to MindlyImportTask. Each import runs its task on the file queue or
     * reports through the callbacks.
     */
    public final void importDocument(Intent intent) {
        BufferedInputStream inputStream;
        try {
            inputStream = new BufferedInputStream(getContentResolver().openInputStream(intent.getData()));
        } catch (Exception e) {
            // A URI that cannot be opened is tracked as an import failure and shown as a dialog,
            // and no import is started.
            Settings2.prefsHelper.trackError("idea_import_failure");
            TextDialogFragment.showText(getFragmentManager(), Settings2.localize("DocumentOpeningFailureDialog:Title", "Cannot open document"));
            return;
        }

        PersistenceController controller = PersistenceController.getInstance();
        ImportResultHandler resultHandler = new ImportResultHandler(this, inputStream);
        CallbackFactory callbackFactory = new CallbackFactory(controller);
        BufferedInputStream importStream = new BufferedInputStream(inputStream);
        StreamClosingCallback callback = new StreamClosingCallback(importStream, resultHandler);
        try {
            String start = ExportImportUtils.peekContent(importStream);
            String header;
            // A null peek is treated as an empty header, so that content skips the XML test and
            // goes on to the byte check.
            if (start == null) {
                header = "";
            } else {
                // Trimming and lowercasing make headers such as "  <?XML version" or "<OPML" match
                // as well.
                header = start.trim().toLowerCase();
            }
            if (header.startsWith("<?xml") || header.startsWith("<opml")) {
                // OPML / XML outline
                ThreadQueue.getFileQueue().post(new OpmlImportTask(importStream, callback));
            } else {
                // Mindly export files start with these magic bytes
                byte[] magic = {-100, 120, 120, 1};
                Logger2.buffer.write("ExportImport ", ">>peekPartialContentFromStream: Starting reading stream");
                byte[] peeked;
                try {
                    // mark and reset leave the stream at its start, so the legacy importer still
                    // gets the full data when the bytes do not match.
                    importStream.mark(4);
                    peeked = new byte[4];
                    int read = importStream.read(peeked, 0, 4);
                    importStream.reset();
                    // With fewer than four bytes read, peeked becomes null, and Arrays.equals with
                    // null is false, so short data goes to the legacy importer.
                    if (read != 4) {
                        peeked = null;
                    }
                } catch (Exception e) {
                    Logger2.logException("Data", "ERROR: Could not peekBytesFromStream", e);
                    peeked = null;
                }
                if (!Arrays.equals(magic, peeked)) {
                    Logger2.logError("ExportImport ", "--importDocument: no magic, perhaps legacy data ");
                    ThreadQueue.getFileQueue().post(new MindlyImportTask(importStream, resultHandler));
                } else if (importStream.read(peeked, 0, 4) != 4) {
                    Logger2.buffer.write("ExportImport ", "ERROR: Unexpexted error - should always succeed");
                    callback.onLocalization(null);
                } else {
                    ReadStatus status = new ReadStatus();
                    ByteArrayOutputStream ideaData = new ByteArrayOutputStream();
                    byte[] ideaBytes;
                    if (ExportImportUtils.readDataChunk(importStream, ideaData, status)) {
                        ideaBytes = ideaData.toByteArray();
                    } else {
                        ideaBytes = null;
                    }
                    // The idea data is accepted only when readDataChunk succeeded and the status
                    // does not report endOfData; otherwise the import ends with a null result.
                    if (ideaBytes != null && !status.endOfData) {
                        IdeaDocument document = new IdeaDocument();
                        try {
                            document.readFrom(new ByteArrayInputStream(ideaBytes));
                        } catch (Exception e) {
                            Logger2.logError("ExportImport ", "--importDocument: failed reading mindly data " + e);
                            callback.onLocalization(null);
                            return;
                        }
                        document.idea = document.idea.copy();
                        ResultForwarder forwarder = new ResultForwarder(callback, document);
                        // The stream after the idea chunk is handed to AttachmentImporter, which
                        // is started by calling its onResult directly; the forwarder pairs the
                        // parsed document with the callback.
                        new AttachmentImporter(true, forwarder, importStream, callbackFactory).onResult(false);
                    } else {
                        Logger2.buffer.write("ExportImport ", "ERROR: Invalid content - at idea data");
                        callback.onLocalization(null);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions reaching this point are only logged, and no callback is invoked.
            Logger2.logException("Data", "ERROR: Could not read import some data ", e);
        }
    }

    public final void handleViewIntent(Intent intent) {
        // Read mime-type for data (if possible)
        String mimeType = Intent.normalizeMimeType(intent.getType());
        if (mimeType == null) mimeType = "UNKNOWN";

        // Read URI (SEND hands its file in EXTRA_STREAM)
        if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getData() == null) intent.setDataAndType(intent.getParcelableExtra(Intent.EXTRA_STREAM), intent.getType());
        // For ACTION_SEND with no data URI, the stream extra is copied into the data, so both
        // actions continue from getData.
        Uri path = intent.getData();
        if (path == null) {
            Logger2.logError("MainActivity", "Intent does not contain any data");
            Settings2.showToast("Mindly did not receive any data");
            return;
        }
        Logger2.buffer.write("MainActivity", "--handleIntent: mimeType = " + mimeType + "path=" + path.getPath());

        // Ask the content resolver as well when we were granted read access
        String mime_type = "UNKNOWN";
        // The content resolver is asked for a type only when the intent grants read permission on
        // the URI; a failed or null lookup leaves "UNKNOWN".
        if (0 < (intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION)) {
            try {
                mime_type = getContentResolver().getType(intent.getData());
                if (mime_type == null) {
                    mime_type = "UNKNOWN";
                }
            } catch (Exception e) {
                Logger2.buffer.write("MainActivity", "--handleIntent: Failed to read MIME from Content Resolver");
            }
        }

        // Either source naming an image is enough: an intent type of "image/png", or a resolver
        // type of "image/jpeg" when the intent type is missing, both take the image path, and
        // everything else is imported as a document.
        if ((-1 < mimeType.indexOf("image")) || (-1 < mime_type.indexOf("image"))) {
            DecodedImage decodedImage = PictureCaptureUtility.getBitmapFromUri(path, Settings2.context);
            // When the image cannot be decoded nothing is created and no message is shown.
            if (decodedImage != null) {
                final Bitmap bitmap = decodedImage.bitmap;
                // The bitmap is re-encoded as PNG, and the key is derived from those PNG bytes, so
                // the stored attachment and the idea refer to the same data.
                byte[] bytes = BitmapUtils.bitmapToPngBytes(bitmap);
                final ImageKey key = ImageKey.fromSha1(bytes, "png");
                final InputStream inputStream = new ByteArrayInputStream(bytes);

                PersistenceController controller = PersistenceController.getInstance();
                BooleanCallback callback = new BooleanCallback() {
                    @Override
                    public void onResult(boolean done) {
                        if (done) {
                            // Fill in the idea and then we are done
                            Idea idea = new Idea(ContentType.IMAGE);
                            idea.setImage(bitmap, key);
                            openNewIdea(MainActivity.this, idea);
                        }
                    }
                };

                // The new idea is opened only after the store reports done; a false result creates
                // no idea.
                controller.mState.storeAttachment2(key, inputStream, callback);
            }
        } else {
            importDocument(intent);
        }
    }

    public final void routeIntent(Intent intent, boolean firstCreation, StartupType startupType) throws Exception {
        // Based on who it is from, what actions should we take?
        String action = intent.getAction();
        // An intent without an action is handled as a plain launch.
        if (action == null) action = Intent.ACTION_MAIN;

        boolean isViewOrSend = Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action);
        if (isViewOrSend) {
            Logger2.buffer.write("MainActivity", "--handleIntent: Detected ACTION_VIEW / ACTION_SEND intent = " + intent);
            handleViewIntent(intent);

        } else if (Intent.ACTION_MAIN.equals(action)) {

            // First install and update both open IntroActivity, told by the firstInstall extra
            // which case it is; the rating prompt and analytics report below are then skipped.
            if ((startupType == StartupType.FIRST_INSTALL) || (startupType == StartupType.UPDATE)) {

                Intent introOrWhatsNewIntent = new Intent(Settings2.context, IntroActivity.class);
                introOrWhatsNewIntent.putExtra("firstInstall", startupType == StartupType.FIRST_INSTALL);
                startActivity(introOrWhatsNewIntent);

            } else {

                // The settings report and rating check run only for a launch that created the
                // activity, not for a later intent.
                if (firstCreation) {
                    // Report the current settings values
                    AnalyticsTracker tracker = Settings2.prefsHelper;
                    String textSize = Settings2.getPrefs().getString("text_size", "not_known");
                    // Tracking keys that were never set are reported as "not_known", so absent and
                    // default values can be told apart.
                    HashMap<String, Object> settingsValues = (HashMap<String, Object>) tracker.baseParameters();
                    settingsValues.put("text_size", textSize);
                    settingsValues.put("use_tablet_layout",
                            Settings2.getPrefs().contains("use_tablet_layout")
                                    ? "" + Settings2.getPrefs().getBoolean("use_tablet_layout", false)
                                    : "not_known");
                    tracker.analytics.onEvent("settings_values", tracker.toBundle(settingsValues));

                    // Create the app rater and decide whether to prompt for a rating
                    AppRater appRater = new AppRater(this);
                    appRater.showIfAppHasCrashed = false;
                    appRater.minDaysUntilPrompt = 0L;
                    // With these values the prompt is considered from the twentieth counted
                    // launch, with no waiting period in days.
                    appRater.minLaunchesUntilPrompt = 20L;
                    Log.d("AppRater", "Init AppRate");
                    // Nothing, including the launch count, is updated once the user chose not to
                    // be asked again or, with showIfAppHasCrashed false, once a crash has been
                    // recorded.
                    if (!appRater.preferences.getBoolean("dont_show_again", false)
                            && (!appRater.preferences.getBoolean("pref_app_has_crashed", false) || appRater.showIfAppHasCrashed)) {
                        if (!appRater.showIfAppHasCrashed) {
                            Log.d("AppRater", "Init AppRate ExceptionHandler");
                            Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
                            // An existing RaterExceptionHandler is kept, so repeated launches do
                            // not wrap the handler chain again; onCreate checks for this type for
                            // the same reason.
                            if (!(currentHandler instanceof RaterExceptionHandler)) {
                                Thread.setDefaultUncaughtExceptionHandler(new RaterExceptionHandler(currentHandler,
                                        appRater.hostActivity));
                            }
                        }
                        SharedPreferences.Editor editor = appRater.preferences.edit();
                        // Each counted launch adds one. For example, a stored launch_count of 19
                        // becomes 20, which meets the minimum of 20, and with zero minimum days
                        // the time test passes whenever now is at or after the first launch.
                        long launchCount = appRater.preferences.getLong("launch_count", 0L) + 1L;
                        editor.putLong("launch_count", launchCount);
                        long firstLaunch = appRater.preferences.getLong("date_firstlaunch", 0L);
                        if (firstLaunch == 0L) {
                            firstLaunch = System.currentTimeMillis();
                            editor.putLong("date_firstlaunch", firstLaunch);
                        }
                        if (launchCount >= appRater.minLaunchesUntilPrompt) {
                            // 86400000 is the number of milliseconds in a day, turning the minimum
                            // days into a time offset from the first launch.
                            if (System.currentTimeMillis() >= appRater.minDaysUntilPrompt * 86400000L + firstLaunch) {
                                Log.d("AppRater", "Create default dialog.");
                                String title = "Rate " + AppRater.getApplicationName(appRater.hostActivity.getApplicationContext());
                                String message = "If you enjoy using " + AppRater.getApplicationName(appRater.hostActivity.getApplicationContext())
                                        + ", please take a moment to rate it. Thanks for your support!";
                                new AlertDialog.Builder(appRater.hostActivity).setTitle(title).setMessage(message)
                                        .setPositiveButton("Rate it !", appRater).setNegativeButton("No thanks", appRater)
                                        .setNeutralButton("Remind me later", appRater).setOnCancelListener(appRater).create()
                                        .show();
                            }
                        }
                        // The counter and first-launch time are committed whether or not a dialog
                        // was shown.
                        editor.commit();
                    }
                }
            }
        }
    }

    public final void handleIntent(Intent intent, boolean firstTime, StartupType startupType) {
        // Any exception from routing is logged and reported to the user with a toast instead of
        // crashing the activity.
        Logger2.buffer.write("MainActivity", ">>handleIntent: intent=" + intent + " onCreate=" + firstTime + " startupType=" + startupType);
        try {
            routeIntent(intent, firstTime, startupType);
        } catch (Exception e) {
            Logger2.logException("MainActivity", "ERROR: Exception while handling intent: " + e.getMessage(), e);
            Settings2.showToast("Something went wrong");
        }
    }

    // Retained fragment that keeps a loaded bitmap across configuration changes
    public static class BitmapDataFragment extends Fragment {
        /**
         * bitmapReady is false while a picture is loading and true once a result, possibly null,
         * has been delivered.
         */
        public Bitmap bitmap;
        public boolean bitmapReady;

        public BitmapDataFragment() {
            super();
            // Retaining the instance keeps these fields across configuration changes, since the
            // fragment is not recreated with the activity.
            setRetainInstance(true);
        }
    }

    public final BitmapDataFragment getBitmapData() {
        // The field caches the instance because commit runs asynchronously: without it, a second
        // call before the transaction executes would not find the tag and would add a second
        // fragment.
        if (bitmapData == null) {
            FragmentManager fragmentManager = getFragmentManager();
            bitmapData = (BitmapDataFragment) fragmentManager.findFragmentByTag("BitmapDataFragment");
            if (bitmapData == null) {
                bitmapData = new BitmapDataFragment();
                // The fragment is added without a container, so it holds data only and has no
                // view.
                fragmentManager.beginTransaction().add(bitmapData, "BitmapDataFragment").commit();
            }
        }
        return bitmapData;
    }

    // Retained fragment that keeps the current idea document across configuration changes
    public static class DocumentDataFragment extends Fragment {
        /**
         * Holds the document most recently shown or fetched; loadDocument returns it only for a
         * matching fileUrl.
         */
        public IdeaDocument ideaDocument;

        public DocumentDataFragment() {
            super();
            setRetainInstance(true);
        }
    }

    public final DocumentDataFragment getDocumentData() {
        // Looked up by tag after recreation and created only when absent, with the field cache
        // keeping repeated calls from adding duplicates before the commit runs.
        if (documentData == null) {
            FragmentManager fragmentManager = getFragmentManager();
            documentData = (DocumentDataFragment) fragmentManager.findFragmentByTag("DocumentDataFragment");
            if (documentData == null) {
                documentData = new DocumentDataFragment();
                fragmentManager.beginTransaction().add(documentData, "DocumentDataFragment").commit();
            }
        }
        return documentData;
    }

    /**
     * Copies the bundled welcome asset into the app's private files, replacing any existing copy;
     * copy errors are logged rather than thrown, and both streams are closed in every case.
     */
    public final void copyWelcomeFile() throws Exception {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            //open the input files as a stream
            in = getAssets().open("welcome.mndl");
            out = openFileOutput("welcome.mndl", Context.MODE_PRIVATE);

            // Copy the bits from the input stream to the output stream
            byte[] buffer = new byte[1024];
            int read = 0;
            // The loop ends when read returns -1 at the end of the asset, and each pass writes
            // only the bytes actually read.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (Exception exception) {
            // Log and carry on
            Logger2.logException("MainActivity", "--copyWelcomeFile: generated exception ", exception);
        } finally {
            // Close both streams, ignoring failures
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Classifies a start for routeIntent; each constant's toString returns the same text as its
     * name.
     */
    public enum StartupType {
        NORMAL {
            @Override
            public String toString() {
                return "NORMAL";
            }
        },
        FIRST_INSTALL {
            @Override
            public String toString() {
                return "FIRST_INSTALL";
            }
        },
        UPDATE {
            @Override
            public String toString() {
                return "UPDATE";
            }
        }
    }
}
