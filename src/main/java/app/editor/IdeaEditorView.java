/*
 * Hosts the idea editor popup. It keeps the idea as first opened plus a separately edited copy,
 * and shows a tab bar above one page at a time (text, color or icon). It is built either from a
 * fresh Idea or from a Bundle made by saveState, which stores both copies as JSON along with the
 * selected tab and that page's own state. Closing through the accept button, Ctrl+Enter, goBack or
 * an unedited dismiss reaches onCloseRequested. That method unregisters the key listener,
 * deactivates the page and hands the edited copy and a modified flag to the weakly held delegate.
 */
package app.editor;

import app.common.EventBus;
import app.common.Logger2;
import app.events.KeyPress;
import app.model.Idea;
import app.ui.Settings2;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.brirolia.mindly.base.CompositeView;

import java.lang.ref.WeakReference;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.text.Strings;

public class IdeaEditorView extends PopupView {

    public static interface IdeaEditorViewDelegate {
        public void onEditFinished(IdeaEditorView ideaEditorView, ThemeSelection theme, boolean modified);
    }

    /**
     * A snapshot compared against editedIdea in dismiss and onCloseRequested; pages only ever
     * receive editedIdea.
     */
    public ThemeSelection originalIdea;
    public ThemeSelection editedIdea;
    public IdeaEditorContentView tabView;
    public WeakReference<IdeaEditorViewDelegate> delegate;
    /**
     * An opaque bundle carried unchanged through saveState and the restore constructor.
     */
    public Bundle luggage;

    public IdeaEditorView(Bundle savedInstanceState) {
        String logLine = ">>IdeaEditorView: new instance from savedInstanceState=" + savedInstanceState;
        Logger2.buffer.write("IdeaEditorView", logLine);

        // The keys read here must match those written by saveState.
        luggage = savedInstanceState.getBundle("luggage");

        // Restore editing state
        try {
            // originalData must be present; a JSON parse failure is logged and rethrown as a
            // RuntimeException, so a corrupt bundle aborts construction.
            JSONObject object = new JSONObject((savedInstanceState.getString("originalData")));
            originalIdea = ThemeSelection.fromJson(object);
            // editedData is missing when saveState ran with no edited copy; the original is then
            // cloned so edits never touch it.
            if(savedInstanceState.containsKey("editedData")) {
                JSONObject editedObject = new JSONObject((savedInstanceState.getString("editedData")));
                editedIdea = ThemeSelection.fromJson(editedObject);
            } else { //no edits done
                editedIdea = originalIdea.clone();
            }

        } catch (JSONException e) {
            Logger2.logException("IdeaEditorView",  "ERROR: Deserializing data in IdeaEditor", e);
            throw new RuntimeException(e);
        }

        tabView = new IdeaEditorContentView(Settings2.context);
        addView(tabView);

        // Bundle.getInt returns 0 when the key is missing, so a missing tab index restores the
        // text page.
        int currentTab = savedInstanceState.getInt("currentTab");
        Bundle currentTabState = savedInstanceState.getBundle("currentTabBundle");
        // This overrides the tab 0 selection made in the content view's constructor, then shows
        // that page with its saved state, which may be null.
        tabView.tabBar.setCurrentSelection(currentTab);
        tabView.showPage(currentTab, currentTabState);
    }

    public IdeaEditorView(Bundle luggage, Idea idea) {
        String logLine = ">>IdeaEditorView: new instance with luggage=" + luggage + " idea=" + idea;
        Logger2.buffer.write("IdeaEditorView", logLine);
        // Screen tracking happens only on a fresh open, not on restore.
        Settings2.prefsHelper.trackScreen("IdeaEditor");
        this.luggage = luggage;

        originalIdea = new ThemeSelection(idea);

        editedIdea = originalIdea.clone();

        tabView = new IdeaEditorContentView(Settings2.context);
        addView(tabView);

        tabView.tabBar.setCurrentSelection( 0);
        tabView.showPage(0, null);
    }

    @Override
    public void dismiss() {
        Logger2.buffer.write("IdeaEditorView", ">>attempToClosePopupView");

        // Check for changes and record each kind of change
        Objects.requireNonNull(editedIdea);
        // Stays false when there is no original, so dismiss then never closes the editor.
        boolean unchanged = false;
        if(originalIdea != null) {
            // Null-safe comparison: a null edited title counts as changed only when the original
            // title is not null, and two nulls count as unchanged.
            boolean textChanged = editedIdea.titleText != null ? !editedIdea.titleText.equals(originalIdea.titleText) : originalIdea.titleText != null;
            boolean noteChanged = editedIdea.noteText != null ? !editedIdea.noteText.equals(originalIdea.noteText) : originalIdea.noteText != null;
            boolean colorChanged = editedIdea.selectedColor != null ? !editedIdea.selectedColor.equals(originalIdea.selectedColor) : originalIdea.selectedColor != null;
            boolean iconChanged = editedIdea.iconImage != null ? !editedIdea.iconImage.equals(originalIdea.iconImage) : originalIdea.iconImage != null;
            boolean themeChanged = editedIdea.themeType != originalIdea.themeType;
            boolean recolorChanged = editedIdea.didRecolor != originalIdea.didRecolor;

            if(textChanged) Settings2.prefsHelper.trackEvent("text_changed");
            if(noteChanged) Settings2.prefsHelper.trackEvent("note_changed");
            if(colorChanged) Settings2.prefsHelper.trackEvent("color_changed");
            if(iconChanged) Settings2.prefsHelper.trackEvent("icon_changed");
            if(themeChanged) Settings2.prefsHelper.trackEvent("color_theme_changed");
            if(recolorChanged) Settings2.prefsHelper.trackEvent("did_recolor_children");

            unchanged = !textChanged && !noteChanged && !colorChanged && !iconChanged && !themeChanged && !recolorChanged;
        }

        // Close right away only when nothing was edited
        if(unchanged) {
            tabView.onCloseRequested();
        }
    }

    public Bundle saveState() {
        Logger2.buffer.write("IdeaEditorView", ">>serializeState for IdeaEditorView");
        Bundle outState = new Bundle();

        // Persist original data
        outState.putString("originalData", originalIdea.toJson().toString());

        outState.putBundle("luggage", luggage);

        int selectedIndex = tabView.tabBar.getCurrentSelection();
        String logLine = Strings.formatWithInt("--onSaveInstanceState: storing currentTab=", selectedIndex);
        Logger2.buffer.write("IdeaEditorView", logLine);
        outState.putInt("currentTab", selectedIndex);

        // Pages are keyed by tab index; SparseArray.get returns null for a page not yet created,
        // in which case a null bundle is stored.
        TabSheet currentTab = tabView.pages.get(selectedIndex);
        outState.putBundle("currentTabBundle", currentTab != null ? currentTab.saveState() : null);

        // Idea editing state
        if(editedIdea!=null) {
            logLine = Strings.newBuilder("serializeState: storing edited data='").append(editedIdea).append("'").toString();
            Logger2.buffer.write("IdeaEditorView", logLine);
            outState.putString("editedData", editedIdea.toJson().toString());
        }

        return outState;
    }

    public void setDelegate(IdeaEditorViewDelegate delegate) {
        this.delegate = new WeakReference<>(delegate);
    }

    /**
     * As an inner class, it reads the outer editedIdea, originalIdea and delegate directly, and it
     * acts as the tab bar's delegate.
     */
    public class IdeaEditorContentView extends CompositeView implements IdeaEditorTabBarView.IdeaEditorTabBarDelegate  {

        public IdeaEditorContentView(Context context) {
            super(context);

            // Tab bar control
            tabBar = new IdeaEditorTabBarView();
            tabBar.setDelegate(this);
            addView(tabBar);
            tabBar.setCurrentSelection(0);

            // Register ctrl-enter keyboard shortcut
            EventBus.getInstance().register(this, KeyPress.class, new EventBus.Subscriber() {
                @Override
                public void onEvent(Object event) {
                    KeyPress kp = (KeyPress) event;
                    if(kp.keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (kp.event.hasModifiers(KeyEvent.META_CTRL_ON)) {
                            onCloseRequested();
                        }
                    }
                }
            });
        }

        @Override
        public void onTabSelected(int p) {
            showPage( p, null);
        }

        /**
         * Pages are created lazily and cached in pages, so switching back to a tab reuses the same
         * page object. Index 0 makes a text page, 1 a color page and any other index the icon
         * picker. The old page is deactivated and detached before the new one is attached and
         * activated with editedIdea, justCreated and restoreState; tab presses pass null for
         * restoreState.
         */
        public void showPage(int pageIndex, Bundle restoreState) {
            TabSheet page = pages.get(pageIndex);
            boolean justCreated = page == null;
            if (page == null) {
                if (pageIndex == 0)
                    page = new TextTabSheet(this);
                else if (pageIndex == 1)
                    page = new ColorTabSheet();
                else
                    page = new IconPickerScreen();
                pages.put( pageIndex, page);
            }
            if (currentPage != null) {
                currentPage.deactivateTab();
                currentPage.removeFromSuperview();
            }
            currentPage = page;
            addView(currentPage);
            currentPage.activateTab( editedIdea, justCreated, restoreState);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = 1000;
            if(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
                width = MeasureSpec.getSize(widthMeasureSpec);
            int height = 1000;
            if(MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
                height = MeasureSpec.getSize(heightMeasureSpec);

            // On tablets the editor is capped at 320 by 480 dp, scaled.
            if(Settings2.isTablet()) {
                width = Math.min(width, Settings2.dpToPxScaled(320.0f));
                height = Math.min(height, Settings2.dpToPxScaled(480.0f));
            }

            // The tab bar sits at the top, and the current page gets the remaining height below
            // it; e.g. a height of 800 with a bar bottom of 120 leaves 680.
            measureChild(tabBar, -width, 0);
            setChildPosition(tabBar, 0, 0);

            if (currentPage != null) {
                measureChild(currentPage, -width, height - getChildBottom(tabBar));
                setChildPosition(currentPage, 0, getChildBottom(tabBar));
            }

            setMeasuredDimension(width, height);
        }

        /**
         * The back key closes the editor as its close button does.
         */
        public void goBack() {
            onCloseRequested();
        }

        @Override
        public void onCloseRequested() {
            Logger2.buffer.write("IdeaEditorView", ">>pleaseCloseEditView");
            // Unregistering first stops a later Ctrl+Enter from repeating the close.
            EventBus.getInstance().unregister(this);
            currentPage.deactivateTab();
            tabView.hideKeyboard();

            // The modified flag comes from ThemeSelection.equals between the edited and original
            // copies; setDelegate must have been called before closing.
            delegate.get().onEditFinished( IdeaEditorView.this, editedIdea, !editedIdea.equals(originalIdea));
        }

        public SparseArray<TabSheet> pages = new SparseArray<>( 3);
        public TabSheet currentPage;
        public IdeaEditorTabBarView tabBar;
    }
}
