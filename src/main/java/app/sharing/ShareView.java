/*
 * Builds the sharing screen for one idea. It shows a scrolling stack of format items (native
 * document, PDF, text, image, OPML) above a menu of Send, Open In and Copy To Clipboard rows, and
 * the visible rows depend on how many items are selected. Choosing Send or Open In shows a
 * progress bar and asks each selected item, one after another, to write its file. Each finished
 * cache file becomes a content Uri appended to a shared result list, and the size of that list
 * picks the next item to generate. Copy To Clipboard builds text in memory instead. All results go
 * to a weakly held ShareDelegate, which has to be set before the user acts.
 */
package app.sharing;

import app.animation.ButtonView;
import app.animation.TextDialogFragment;
import app.common.BooleanCallback;
import app.common.ColorPalette;
import app.common.FileCallback;
import app.common.Logger2;
import app.common.Pair;
import app.common.ThreadQueue;
import app.model.Idea;
import app.persistence.ExportImportUtils;
import app.persistence.IdeaDocument;
import app.ui.Settings2;
import app.ui.SvgIcon;

import shared.export.util.ExportUtils;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.core.content.FileProvider;

import com.brirolia.mindly.base.CompositeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the delegate for the menu (row choices) and for every format item (selection, locked
 * tap, expand tap), so all user input arrives through the callbacks below.
 */
public class ShareView extends CompositeView implements SharingListView.SharingListListener, SharingItemView.SharingItemListener
{
    /**
     * Passed unchanged to each item's generate call; PdfItem hands it on to the PDF writer.
     */
    private final Date date;
    /**
     * The idea being exported; every generator and the clipboard path read from it.
     */
    private final Idea idea;

    /**
     * Flag value passed to backingFileToStreamUri when a generated file is turned into a Uri.
     */
    public static final int NO_FLAGS = 0;
    
    /**
     * Kept as fields so updateMenu and onRowChosen can query specific items. The same views are
     * also the children of itemLayout, in the order they are added in the constructor.
     */
    private MindlyItem mindlyItem;
    private PdfItem pdfItem;
    private TextItem textItem;
    private ImageItem imageItem;
    private OpmlItem opmlItem;
    /**
     * Vertical container inside scrollView. Every child is a ShareItem, which countSelected and
     * collectAttachments rely on when they cast.
     */
    private ItemLayout itemLayout;
    private ScrollView scrollView;

    private SharingListView actionMenu;
    /**
     * Non-null only while an attachment run is in progress; onRowChosen treats it as a busy flag.
     */
    private ProgressBar progressBar;

    ///---------------------------------

    public interface ShareDelegate
    {
       /**
        * Shares text together with its HTML form
        * @param text String content
        * @param html HTML content
        */
        void shareFormatted(String text, String html);

        /**
         * Shares plain text
         * @param text String content
         */
        void shareText(String text);

        /**
         * Shares the file at the given Uri
         * @param format Format
         * @param fileUri Content Uri
         */
        void shareFile(ShareFormat format, Uri fileUri);

        /**
         * Called when the file Uris have been generated
         * @param results Format : Content Uri
         */
        void onAttachmentsReady(ArrayList<Pair<ShareFormat, Uri>> results);

        /**
         * Used to show the full-version message when a locked item is tapped.
         */
        FragmentManager getFragmentManager();
    }
    /**
     * Held weakly, and the code calls get() without a check, so setDelegate must run before any
     * row or locked item can be chosen.
     */
    private WeakReference<ShareDelegate> delegateRef;

    /**
     * Menu row identifiers; each constant is also passed to findViewWithTag in updateMenu to look
     * up its row.
     */
    public enum ShareAction {
        Send, OpenIn, CopyToClipboard
    }

    /**
     * Export formats, each with a MIME type and a short identifier. The identifier feeds analytics
     * names, while file suffixes come from each item's generate. For example, TXT gives the event
     * share_text but a file ending in .txt.
     */
    public enum ShareFormat {
        Mindly("application/mindly", "mindly"),
        PDF("application/pdf", "pdf"),
        OPML("text/xml", "opml"),
        HTML("text/html", "html"),
        TXT("text/plain", "text"),
        PNG("image/png", "png");

        public final String mimeType;
        public final String extension;

        ShareFormat(String mimeType, String extension) {
            this.mimeType = mimeType;
            this.extension = extension;
        }
    }

    ///---------------------------------

    private static class ItemLayout extends CompositeView
    {
        /**
         * Set by ShareView.onMeasure before this layout is measured; onMeasure here uses it and
         * ignores the incoming specs.
         */
        private int width;

        ItemLayout(Context cx)
        {
            super(cx);
        }

        @Override
        public void onMeasure(int wSpec, int hSpec)
        {
            // Stacks the children top to bottom at full width, each as tall as it reports for that
            // width. For example, heights 120, 200 and 90 give y positions 0, 120 and 320 and a
            // measured height of 410.
            int parentW = this.width;
            int currY = 0;

            for(int i = 0; i < getChildCount(); i++)
            {
                SharingItemView child = (SharingItemView)getChildAt(i);
                int childH = child.measureHeight(parentW);

                measureChild(child, parentW, childH);
                setChildPosition(child, 0, currY);
                currY = currY + childH;
            }

            setMeasuredDimension(parentW, currY);
        }
    }

    ///---------------------------------

    public ShareView(Idea idea, Date date)
    {
        // Uses the app-wide context from Settings2 rather than one passed in by the caller.
        super(Settings2.context);
        this.idea = idea;
        this.date = date;
        setBackgroundColor(ColorPalette.WHITE.color);

        // Add item container
        scrollView = new ScrollView(getContext());
        addView(scrollView);
        itemLayout = new ItemLayout(getContext());
        scrollView.addView(itemLayout);

        // Add item list
        mindlyItem = new MindlyItem();
        mindlyItem.setDelegate(this);
        // The order of addView calls fixes both the on-screen order and the order in which
        // collectAttachments generates files, so results list their formats in this order.
        itemLayout.addView(mindlyItem);

        pdfItem = new PdfItem();
        pdfItem.setDelegate(this);
        itemLayout.addView(pdfItem);

        textItem = new TextItem();
        textItem.setDelegate(this);
        itemLayout.addView(textItem);

        imageItem = new ImageItem();
        imageItem.setDelegate(this);
        itemLayout.addView(imageItem);

        opmlItem = new OpmlItem();
        opmlItem.setDelegate(this);
        itemLayout.addView(opmlItem);

        // Add menu
        actionMenu = new SharingListView();
        // Each row is added with its ShareAction, and updateMenu later finds that row by passing
        // the same constant to findViewWithTag.
        actionMenu.addRow(ShareAction.Send, Settings2.localizeUpper("Choice.Share", "SHARE"));
        actionMenu.addRow(ShareAction.OpenIn, Settings2.localizeUpper("SharingView:OpenInOtherApp", "OPEN IN OTHER APP"));
        actionMenu.addRow(ShareAction.CopyToClipboard, Settings2.localizeUpper("SharingView:CopyToClipboard", "COPY TO CLIPBOARD"));
        actionMenu.setDelegate(this);
        addView(actionMenu);

        // Applies locked states and row visibility for the starting selection.
        updateMenu();
    }

    ///---------------------------------

    private static void hideProgress(ShareView view)
    {
        // Static and takes the view explicitly so the anonymous callbacks can call it. It does
        // nothing when no progress bar is shown; otherwise it removes the bar and reverses the
        // four disable calls made by showProgress.
        if(view.progressBar != null)
        {
            view.removeView(view.progressBar);
            view.progressBar = null;

            view.setEnabled(true);
            view.scrollView.setEnabled(true);
            view.itemLayout.setEnabled(true);
            view.actionMenu.setEnabled(true);
        }
    }

    ///---------------------------------

    @Override
    public void onRowChosen(Object object)
    {
        // progressBar doubles as the busy flag and the menu is disabled while it exists, so
        // reaching here means a tap arrived during a run.
        if(progressBar != null)
        {
            // Actions are already being executed; shouldn't be possible to get here
            Logger2.logWarning("SharingView", "Logic error: Cannot call menu action while waiting result");
            return;
        }

        // The object is the ShareAction that was given to addRow for the chosen row.
        ShareAction action = (ShareAction)object;
        if(action == ShareAction.Send)
        {
            // Show progress until attachments generated
            showProgress();
            // Send generates every selected item and then passes the whole list of format and Uri
            // pairs to the delegate at once.
            Settings2.prefsHelper.trackEvent("share_via_send");

            // Filled by the generation chain; its size is also the index of the next item to
            // generate.
            ArrayList<Pair<ShareFormat, Uri>> results = new ArrayList<>();
            collectAttachments(results, new BooleanCallback()
            {
                @Override
                public void onResult(boolean result)
                {
                    // The progress bar is removed before either outcome is reported, so the menu
                    // is usable again.
                    hideProgress(ShareView.this);
                    if(result)
                    {
                        delegateRef.get().onAttachmentsReady(results);
                    }
                    else
                    {
                        // On failure, results may already hold Uris for items that finished before
                        // the failing one; these are not passed on.
                        Settings2.showToast("Failed to generate attachments");
                    }
                }
            });
        }

        // Copy runs only with exactly one selection, and updateMenu shows this row only when that
        // selection is text or OPML, so at most one of the two branches below runs.
        if(action == ShareAction.CopyToClipboard && countSelected() == 1)
        {
            if(textItem.isItemSelected())
            {
                boolean includeNotes = textItem.hasOptionSelected(TextItem.INCLUDE_NOTES_OPTION);
                boolean includeHtml = textItem.isHtmlEnabled();
                // With HTML enabled the delegate receives both the HTML document and a plain
                // outline built with the same notes setting, so the target can take either form.
                if(includeHtml)
                {
                    Settings2.prefsHelper.trackShare(ShareFormat.HTML.extension);
                    String html = ExportUtils.toHtmlDocument(idea, includeNotes);
                    String txt = ExportUtils.toOutlineText(idea, includeNotes);

                    delegateRef.get().shareFormatted(txt, html);
                }
                else
                {
                    Settings2.prefsHelper.trackShare(ShareFormat.TXT.extension);
                    String txt = ExportUtils.toOutlineText(idea, includeNotes);

                    delegateRef.get().shareText(txt);
                }
            }

            // OPML is copied as its XML text rather than as a file.
            if(opmlItem.isItemSelected())
            {
                Settings2.prefsHelper.trackShare(ShareFormat.OPML.extension);
                String opml = ExportUtils.toOpmlDocument(idea);
                delegateRef.get().shareText(opml);
            }
        }

        if(action == ShareAction.OpenIn)
        {
            // Show progress until attachment generated
            showProgress();
            // Open In generates files the same way as Send but passes only the first result to the
            // delegate; updateMenu shows this row only for a single selection.
            Settings2.prefsHelper.trackEvent("share_via_open");

            ArrayList<Pair<ShareFormat, Uri>> results = new ArrayList<>();
            collectAttachments(results, new BooleanCallback()
            {
                @Override
                public void onResult(boolean result)
                {
                    hideProgress(ShareView.this);
                    // The emptiness check comes before get(0), so a successful run that produced
                    // nothing falls through to the failure toast.
                    if(result && !results.isEmpty())
                    {
                        Pair<ShareFormat, Uri> fileInfo = results.get(0);
                        // A result in the native format is not passed on here; updateMenu already
                        // hides Open In when that item is selected.
                        if(fileInfo.x != ShareFormat.Mindly)
                        {
                            delegateRef.get().shareFile(fileInfo.x, fileInfo.y);
                        }
                    }
                    else
                    {
                        Settings2.showToast("Failed to generate attachments");
                    }
                }
            });
        }
    }

    /**
     * Reached for a locked item. It records the event and shows a full-version message through the
     * delegate's fragment manager.
     */
    @Override
    public void onUnselected()
    {
        // Locked items need the full version
        Settings2.prefsHelper.trackError("sharing_needs_full_version");

        TextDialogFragment.showText(delegateRef.get().getFragmentManager(), Settings2.localize("ActionNeedsFullVersionAlertView:Message", "This feature requires Mindly Full Version"));
    }

    @Override
    public void onSelected(SharingItemView view)
    {
        // Row visibility is refreshed first so the menu matches the new selection.
        updateMenu();

        // Posted to the main queue. Heights come from measureHeight, so the scroll target does not
        // depend on layout having already run.
        ThreadQueue.postToMain(new Runnable()
        {
            @Override
            public void run()
            {
                // Scroll to make sure the last selected item is visible
                ItemLayout itemLayout = ShareView.this.itemLayout;
                // Repeats the stacking done in ItemLayout.onMeasure to find the bottom edge of the
                // last selected item.
                int width = itemLayout.width;
                int currY = 0;
                int maxY = 0;

                for(int i = 0; i < itemLayout.getChildCount(); i++)
                {
                    SharingItemView child = (SharingItemView)itemLayout.getChildAt(i);
                    currY = currY + child.measureHeight(width);

                    if(child.isItemSelected())
                    {
                        // Mark bottom of last selected item
                        maxY = currY;
                    }
                }

                int scrollY = ShareView.this.scrollView.getScrollY();
                int visibleH = ShareView.this.scrollView.getMeasuredHeight();
                // Scrolls only when that edge is below the visible window. For example, items 100
                // tall with the fourth selected give maxY 400; with scrollY 0 and a visible height
                // of 300 it scrolls to 100, so the item's bottom meets the window's bottom.
                if(scrollY + visibleH < maxY)
                {
                    int maxScroll = Math.max(0, maxY - visibleH);
                    ShareView.this.scrollView.smoothScrollTo(0, maxScroll);
                }
            }
        });
    }

    /**
     * Expanding or collapsing an item changes its measured height, so the whole view is measured
     * again, and that reaches ItemLayout.onMeasure through the scroll view.
     */
    @Override
    public void onTapped(SharingItemView view)
    {
        // Ask layout to re-layout in response to expand/collapse.
        requestLayout();
    }

    ///---------------------------------

    private int countSelected()
    {
        int count = 0;
        // Counts the selected children; every child is a ShareItem added in the constructor.
        for(int i = 0; i < itemLayout.getChildCount(); i++)
        {
            ShareItem item = (ShareItem)itemLayout.getChildAt(i);
            if(item.isItemSelected())
            {
                count++;
            }
        }

        return count;
    }

    private void collectAttachments(ArrayList<Pair<ShareFormat, Uri>> results, BooleanCallback callback)
    {
        // First create a list of selected items
        ArrayList<ShareItem> itemList = new ArrayList<>();
        // Takes a snapshot of the selection in display order; generateNext works through this
        // list, not the live views.
        for(int i = 0; i < itemLayout.getChildCount(); i++)
        {
            ShareItem item = (ShareItem)itemLayout.getChildAt(i);
            if(item.isItemSelected())
            {
                itemList.add(item);
            }
        }

        // Records one analytics event per run. Several items give a combined event, and a single
        // item gives an event named after its format, for example share_pdf; no event is recorded
        // when nothing is selected.
        if(itemList.size() > 1)
        {
            Settings2.prefsHelper.trackEvent("share_multiple_items");
        }
        else if(itemList.iterator().hasNext())
        {
            ShareFormat format = itemList.iterator().next().getFormat();
            Settings2.prefsHelper.trackEvent("share_" + format.extension);
        }

        // Starts the chain. results is expected to be empty here, because its size picks the item
        // to generate.
        generateNext(itemList, results, callback);
    }

    /**
     * Holds the chain state for one item's generation. When the item reports its file, this posts
     * either a failure step or a success step to the main thread.
     */
    static class ItemFileCallback implements FileCallback
    {
        final ShareView shareView;
        final BooleanCallback callback;
        final ArrayList results;
        final ShareView.ShareItem item;
        final ArrayList items;

        ItemFileCallback(ShareView shareView, BooleanCallback callback,
                ArrayList results, ShareView.ShareItem item, ArrayList items)
        {
            this.shareView = shareView;
            this.callback = callback;
            this.results = results;
            this.item = item;
            this.items = items;
        }

        static class CallbackFailureTask implements Runnable
        {
            final ItemFileCallback owner;

            CallbackFailureTask(ItemFileCallback owner)
            {
                this.owner = owner;
            }

            @Override
            public void run()
            {
                // Ends the chain with false; later items are not generated.
                owner.callback.onResult(false);
            }
        }

        static class CallbackSuccessTask implements Runnable
        {
            final ItemFileCallback owner;
            final File file;

            CallbackSuccessTask(ItemFileCallback owner, File file)
            {
                this.owner = owner;
                this.file = file;
            }

            @Override
            public void run()
            {
                // On UI thread...
                ArrayList results1 = owner.results;
                // The format is read at this point, so for TextItem it reflects the HTML option as
                // it is now.
                ShareFormat format = owner.item.getFormat();
                // Turns the cache file into a content Uri through the app's FileProvider, so other
                // apps can be given access.
                Uri uri = owner.shareView.backingFileToStreamUri(file, NO_FLAGS);
                results1.add(new Pair<>(format, uri));
                // Adding to results increased its size, so this call either generates the next
                // item or finishes the chain.
                owner.shareView.generateNext(owner.items, owner.results, owner.callback);
            }
        }

        @Override
        public void onFile(File file)
        {
            // Every item generator uses a null file to report any failure.
            if (file == null)
            {
                ThreadQueue.postToMain(new CallbackFailureTask(this));
            }
            else
            {
                ThreadQueue.postToMain(new CallbackSuccessTask(this, file));
            }
        }
    }

    private void generateNext(ArrayList<ShareItem> itemList, ArrayList<Pair<ShareFormat, Uri>> results, BooleanCallback callback)
    {
        // The index comes from how many results exist. For example, with three items and two Uris
        // stored, item 2 is generated next; once there are three results, the chain reports
        // success.
        int index = results.size();
        if(index >= itemList.size())
        {
            // All items done
            ThreadQueue.postToMain(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.onResult(true);
                }
            });

            return;
        }

        ShareItem item = itemList.get(index);
        FileCallback callback1 = new ItemFileCallback(this, callback, results, item, itemList);
        // Each generator eventually calls callback1.onFile, and that call continues the chain.
        item.generate(idea, date, callback1);
    }

    private void showProgress()
    {
        // A second call while the bar is showing does nothing.
        if (progressBar == null)
        {
            progressBar = new ProgressBar(Settings2.context);
            progressBar.setIndeterminate(true);
            insertViewAboveView(progressBar, scrollView);

            // Blocks interaction while files are generated; hideProgress reverses these four
            // calls.
            setEnabled(false);
            scrollView.setEnabled(false);
            itemLayout.setEnabled(false);
            actionMenu.setEnabled(false);
        }
    }

    private void updateMenu()
    {
        // Update locked state only for paid options
        boolean shouldPrompt = !Settings2.isTrialActive();
        // Text, image and OPML are locked when no trial is active; the native and PDF items are
        // never locked here.
        textItem.setLocked(shouldPrompt);
        imageItem.setLocked(shouldPrompt);
        opmlItem.setLocked(shouldPrompt);

        // Several items selected shows only Send. One item shows Send, shows Copy for text or
        // OPML, and shows Open In unless the native item is chosen. None selected hides all three
        // rows.
        int items = countSelected();
        if(items > 1)
        {
            ((ButtonView)actionMenu.findViewWithTag(ShareAction.Send)).setHidden(false);
            actionMenu.requestLayout();
            ((ButtonView)actionMenu.findViewWithTag(ShareAction.CopyToClipboard)).setHidden(true);
            actionMenu.requestLayout();
            ((ButtonView)actionMenu.findViewWithTag(ShareAction.OpenIn)).setHidden(true);
            actionMenu.requestLayout();
        }
        else if(items == 1)
        {
            ((ButtonView)actionMenu.findViewWithTag(ShareAction.Send)).setHidden(false);
            actionMenu.requestLayout();

            // CopyToClipboard can be used with text and OPML
            boolean isTextSelected = textItem.isItemSelected() ||opmlItem.isItemSelected();
            ((ButtonView)actionMenu.findViewWithTag(ShareAction.CopyToClipboard)).setHidden(!isTextSelected);
            actionMenu.requestLayout();

            ((ButtonView)actionMenu.findViewWithTag(ShareAction.OpenIn)).setHidden(mindlyItem.isItemSelected());
            actionMenu.requestLayout();
        }
        else
        {
            // No selection
            ((ButtonView)actionMenu.findViewWithTag(ShareAction.Send)).setHidden(true);
            actionMenu.requestLayout();
            ((ButtonView)actionMenu.findViewWithTag(ShareAction.CopyToClipboard)).setHidden(true);
            actionMenu.requestLayout();
            ((ButtonView)actionMenu.findViewWithTag(ShareAction.OpenIn)).setHidden(true);
            actionMenu.requestLayout();
        }

        // The view is measured again so onMeasure sizes the menu to the rows now visible.
        requestLayout();
    }

    ///---------------------------------

    private Uri backingFileToStreamUri(File file, int flags)
    {
        // Content Uri through the app's FileProvider
        return FileProvider.getUriForFile(
                Settings2.context,
                "com.brirolia.mindly.fileprovider",
                file);
    }

    @Override
    public void onMeasure(final int wSpec, final int hSpec)
    {
        // A spec with mode UNSPECIFIED falls back to 1000 pixels in that direction; any other mode
        // uses the given size.
        int parentWidth = (MeasureSpec.getMode(wSpec) == MeasureSpec.UNSPECIFIED)? 1000 : MeasureSpec.getSize(wSpec);
        int parentHeight = (MeasureSpec.getMode(hSpec) == MeasureSpec.UNSPECIFIED)? 1000 : MeasureSpec.getSize(hSpec);

        // Measure menu based on its visible row count
        int menuHeight = 0;
        SharingListView menu = actionMenu;
        // The menu height is the number of visible rows times rowHeight. For example, two visible
        // rows of 120 give 240, which places the menu at parentHeight minus 240 and leaves the
        // rest for the scroll view.
        for(int i = 0; i < menu.getChildCount(); i++)
        {
            if(!((ButtonView)menu.getChildAt(i)).isHidden())
            {
                menuHeight = menuHeight + menu.rowHeight;
            }
        }
        measureChild(actionMenu, -parentWidth, menuHeight);
        setChildPosition(actionMenu, 0, parentHeight - menuHeight);

        // Resize SharingItemView guts by setting width
        itemLayout.width = parentWidth;
        // itemLayout.width is set just before this call so ItemLayout measures its items at the
        // current width.
        measureChild(scrollView, parentWidth, parentHeight - menuHeight);

        // Center the progress indicator
        if(progressBar != null)
        {
            // While a run is in progress, the progress bar is measured and centred again on every
            // pass.
            measureChild(progressBar, -parentWidth, -parentHeight);
            setChildCenter(progressBar, parentWidth / 2, parentHeight / 2);
        }

        setMeasuredDimension(parentWidth, parentHeight);
    }

    public void setDelegate(ShareDelegate del)
    {
        // Only a weak reference is kept, so the caller has to keep the delegate reachable
        // elsewhere.
        delegateRef = new WeakReference<>(del);
    }

    ///---------------------------------

    private abstract static class ShareItem extends SharingItemView
    {
        ShareItem(SvgIcon icon, String title, String description)
        {
            super(icon, title, description);
        }

        /**
         * Each subclass names its format here and, in generate, writes a file and reports either
         * that file or null through the FileCallback.
         */
        public abstract ShareFormat getFormat();
        public abstract void generate(Idea idea, Date date, FileCallback callback);

        /**
         * Builds a file for given idea in application-specific cache directory
         */
        File buildCacheFile(Idea idea, String extension) throws IOException
        {
            // Remove invalid filename characters
            String fileName = idea.getTitle().trim().replaceAll("[^a-zA-Z0-9.-]", "_");
            // Leading and trailing underscores are stripped after the character replacement. For
            // example, the title "  My Idea!!! v2 " trims to "My Idea!!! v2", maps to
            // "My_Idea____v2" and then collapses to "My_Idea_v2".
            while(fileName.startsWith("_"))
            {
                fileName = fileName.substring(1);
            }
            while(fileName.endsWith("_"))
            {
                fileName = fileName.substring(0, fileName.length() - 1);
            }

            int oldFileNameLength;
            // Loops because a single replaceAll pass does not fully collapse a run: "___" becomes
            // "__" after one pass and "_" after the next.
            do
            {
                oldFileNameLength = fileName.length();
                fileName = fileName.replaceAll("__", "_");
            }
            while(oldFileNameLength != fileName.length());

            // A title with no allowed characters, such as "!!!", is empty by this point and gets
            // the default stem.
            if(fileName.length() < 1)
            {
                // Fall back to a default name when nothing is left
                fileName = "document";
            }

            // Use only the first 32 chars
            int stemLength = Math.min(32, fileName.length());
            // The 32-character cap applies only to the stem, and the extension is appended
            // afterwards. For example, a 40-character stem plus ".pdf" gives a 36-character name.
            fileName = fileName.substring(0, stemLength) + extension;

            // Create common file cache dir if missing
            File outDir = new File(Settings2.context.getCacheDir(), "shared");
            // Every export goes into the one "shared" subfolder of the cache directory, so a later
            // export with the same name writes to the same path.
            if(!outDir.exists())
            {
                outDir.mkdir();
            }

            // Build full path for output file
            return new File(outDir, fileName);
        }
    }

    ///---------------------------------

    private static class MindlyItem extends ShareItem
    {
        MindlyItem()
        {
            super(
                    SvgIcon.MINDLY_ICON, "Mindly",
                    Settings2.localize("SharingView:MindlyFormatDescription", "Native Mindly documents enable sharing with other Mindly users."));
        }

        @Override
        public ShareFormat getFormat()
        {
            return ShareFormat.Mindly;
        }

        @Override
        public void generate(final Idea idea, final Date date, final FileCallback callback)
        {
            // Builds the path and the document on the calling thread, then lets ExportImportUtils
            // write them; its boolean result becomes the file or null. Exceptions thrown before
            // the export call are reported as null at once.
            try
            {
                Logger2.Companion.log("MindlyShareItem", "--createFileGenerator: Now executing file generation");

                final File file = buildCacheFile(idea, ".mindly");
                IdeaDocument doc = new IdeaDocument();
                doc.idea = idea;
                // Both the creation and the modification time are set to the current time.
                doc.dateCreated = doc.dateModified = new Date();

                ExportImportUtils.exportToFile(doc, file, new BooleanCallback()
                {
                    @Override
                    public void onResult(boolean result)
                    {
                        callback.onFile(result ? file : null);
                    }
                });
            }
            catch (Exception e)
            {
                callback.onFile(null);
            }
        }
    }

    private static class PdfItem extends ShareItem
    {
        PdfItem()
        {
            super(
                    SvgIcon.PDF_ICON, "PDF",
                    Settings2.localize("SharingView:PDFFormatDescription", "PDF is well suited for printing document contents."));
            // A single option with an empty key, on by default; generate reads it back with
            // hasOptionSelected("").
            addOption("", Settings2.localize("Choice.IncludeNotes", "Include notes"), true);
        }

        @Override
        public ShareFormat getFormat()
        {
            return ShareFormat.PDF;
        }

        @Override
        public void generate(final Idea idea, final Date date, final FileCallback callback)
        {
            // The file is written on the file queue, and the outcome (the written file, or null
            // after any exception) is posted back to the main thread.
            ThreadQueue.getFileQueue().post(new Runnable()
            {
                @Override
                public void run()
                {
                    File file = null;
                    try
                    {
                        // The option is read on the file queue thread when the run starts.
                        boolean includeNotes = hasOptionSelected("");

                        Logger2.Companion.log("PDFShareItem", "--createFileGenerator: Now executing file generation");
                        file = buildCacheFile(idea, ".pdf");

                        PdfCreator.writePdfFile(idea, date, includeNotes, file);
                    }
                    catch (Exception e)
                    {
                        Logger2.logException("PDFShareItem", "Export failed", e);
                        file = null;
                    }

                    final File file1 = file;
                    ThreadQueue.postToMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onFile(file1);
                        }
                    });
                }
            });
        }
    }

    private static class TextItem extends ShareItem
    {
        /**
         * Option keys shared by the constructor, generate and the clipboard path in onRowChosen.
         */
        static final String INCLUDE_NOTES_OPTION = "notes";
        static final String HTML_OPTION = "html";

        TextItem()
        {
            super(
                    SvgIcon.TEXT_ICON, "Text",
                    Settings2.localize("SharingView:TextFormatDescriptionV2", "Nested list of element titles. Easy to embed in other documents."));

            addOption(INCLUDE_NOTES_OPTION, Settings2.localize("Choice.IncludeNotes", "Include notes"), true);
            addOption(HTML_OPTION, Settings2.localize("SharingView:HTMLFormatting", "HTML formatting"), false);
        }

        @Override
        public ShareFormat getFormat()
        {
            // The format follows the HTML option each time this is called.
            return isHtmlEnabled()? ShareFormat.HTML : ShareFormat.TXT;
        }

        @Override
        public void generate(final Idea idea, final Date date, final FileCallback callback)
        {
            ThreadQueue.getFileQueue().post(new Runnable()
            {
                @Override
                public void run()
                {
                    File file = null;

                    try
                    {
                        final boolean includeNotes = hasOptionSelected(INCLUDE_NOTES_OPTION);
                        final boolean includeHtml = isHtmlEnabled();

                        // On a background thread...
                        Logger2.Companion.log("TextShareItem", "--createFileGenerator: Now executing file generation");

                        // The suffix and the content both follow the same includeHtml value read
                        // at the start of this run.
                        final String extension = includeHtml ? ".html" : ".txt";
                        file = buildCacheFile(idea, extension);

                        // Write text outlines to file
                        String text;
                        if(includeHtml)
                        {
                            // HTML
                            Logger2.Companion.log("HTMLCreator", ">>createHTMLFromIdea");
                            String html = ExportUtils.toHtmlDocument(idea, includeNotes);
                            ExportUtils.writeStringToFile(html, file);
                            Logger2.Companion.log("HTMLCreator", "<<createHTMLFromIdea");
                        }
                        else
                        {
                            // TXT
                            Logger2.Companion.log("PlainTextCreator", ">>createTextOutlineFromIdea");
                            text = ExportUtils.toOutlineText(idea, includeNotes);
                            ExportUtils.writeStringToFile(text, file);
                            Logger2.Companion.log("PlainTextCreator", "<<createTextOutlineFromIdea");
                        }
                    }
                    catch (Exception e)
                    {
                        Logger2.logException("TextShareItem", "Export failed", e);
                        file = null;
                    }

                    final File file1 = file;
                    ThreadQueue.postToMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onFile(file1);
                        }
                    });
                }
            });
        }

        /**
         * Used by getFormat, by generate and by the clipboard path in onRowChosen.
         */
        boolean isHtmlEnabled()
        {
            return hasOptionSelected(HTML_OPTION);
        }
    }

    private static class ImageItem extends ShareItem
    {
        ImageItem()
        {
            super(
                    SvgIcon.IMAGE_ICON, "Image",
                    Settings2.localize("SharingView:ImageFormatDescription", "Mind map as PNG image."));

            // Empty option key read back in generate; the transparent background is off by
            // default.
            addOption("", Settings2.localize("Choice.TransparentBackground", "Transparent background"), false);
        }

        @Override
        public ShareFormat getFormat()
        {
            return ShareFormat.PNG;
        }

        @Override
        public void generate(final Idea idea, final Date date, final FileCallback callback)
        {
            ThreadQueue.getFileQueue().post(new Runnable()
            {
                @Override
                public void run()
                {
                    // On a background thread...
                    File file = null;

                    try
                    {
                        boolean transparent = hasOptionSelected("");
                        Logger2.Companion.log("PNGShareItem", "--createFileGenerator: Now executing file generation");
                        file = buildCacheFile(idea, ".png");

                        // Renders the idea to a bitmap; try-with-resources closes the stream even
                        // when compress throws.
                        Bitmap bitmap = ExportUtils.renderBitmap(idea, transparent);
                        try (FileOutputStream stream = new FileOutputStream(file))
                        {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 85, stream);
                        }
                    }
                    catch (Exception e)
                    {
                        // Any failure, including one during rendering, reports null to the chain.
                        file = null;
                        Logger2.logException("PNGShareItem", "Export failed", e);
                    }

                    final File file1 = file;
                    ThreadQueue.postToMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onFile(file1);
                        }
                    });
                }
            });
        }
    }

    private static class OpmlItem extends ShareItem
    {
        OpmlItem()
        {
            super(
                SvgIcon.OPML_ICON, "OPML",
                    Settings2.localize("SharingView:OPMLFormatDescription", "OPML contains titles and notes. For interoperability with other apps."));
        }

        @Override
        public ShareFormat getFormat()
        {
            return ShareFormat.OPML;
        }

        @Override
        public void generate(final Idea idea, final Date date, final FileCallback callback)
        {
            // Same pattern as the other generators: the file is written on the file queue and the
            // result is posted back. OPML has no options, so its output depends only on the idea.
            ThreadQueue.getFileQueue().post(new Runnable()
            {
                @Override
                public void run()
                {
                    File file = null;

                    try
                    {
                        Logger2.Companion.log("OPMLShareItem", "--createFileGenerator: Now executing file generation");
                        file = buildCacheFile(idea, ".opml");
                        Logger2.Companion.log("OPMLCreator", ">>createOPMLFromIdea");
                        String opml = ExportUtils.toOpmlDocument(idea);
                        ExportUtils.writeStringToFile(opml, file);
                        Logger2.Companion.log("OPMLCreator", "<<createOPMLFromIdea");
                    }
                    catch (Exception e)
                    {
                        Logger2.logException("OPMLShareItem", "Export failed", e);
                        file = null;
                    }

                    final File file1 = file;
                    ThreadQueue.postToMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onFile(file1);
                        }
                    });
                }
            });
        }
    }
}
