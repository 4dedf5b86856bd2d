/*
 * Test support that undoes the static state one test leaves in the shared process, and that makes
 * a purchase succeed for tests that need the full version.
 */
package app.observe;

import java.util.Arrays;

/**
 * MindlyHMSApplication registers the native components in the shared registry once per process;
 * Robolectric makes a new application for each test in one process, so tests that start the app
 * or register components reset the registry after themselves, and the storage singletons that
 * hold an earlier test's documents and events; also what an earlier test left in static fields:
 * the full version, the dock and the home list's saved state.
 */
public final class Registries {
    public static void reset() {
        ComponentRegistry registry = ComponentRegistry.factory.getInstance();
        // keySet is a view of the map, so retainAll drops every other registered type and only the
        // three natives stay.
        registry.getComponentTypes().keySet().retainAll(Arrays.asList("WrapperNative", "ClipNative", "GestureDetectorNative"));
        registry.getStateTypes().clear();
        // A null instance makes the next getInstance build a fresh controller, as DropboxSyncTest
        // relies on.
        app.persistence.PersistenceController.instance = null;
        app.common.ThreadQueue.fileQueueInstance = null;
        app.common.EventBus.instance = null;
        app.ui.Settings2.trialState = 0;
        // stateBundles may be null when no test has saved one.
        if (app.ui.Settings2.stateBundles != null) app.ui.Settings2.stateBundles.clear();
        app.ui.Settings2.documentStore = null;
        com.brirolia.mindly.base.DragOperationController.DragControllerState.instance = null;
    }

    /** What a purchase that passed the signature check runs: the trial state's update. */
    public static void fullVersion() {
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        // ANDROID_ID is put in place before StartupTracker.initialize runs against this
        // application.
        android.provider.Settings.Secure.putString(application.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "test-device");
        app.events.StartupTracker.initialize(application);
    }
}
