/*
 * Shows a share screen for one idea of a document and carries out the chosen share action: copying
 * the idea as plain text or text plus HTML, opening an exported file in a viewer app, or sending
 * exported files through a system chooser. The hosting activity must implement SharingHost.
 * onActivityCreated reads "fileURL" and "ideaIdentifier" from the arguments and gets the document
 * either at once or through an asynchronous request. setContent then builds a ShareView whose
 * delegate is this fragment. The inner SharingView places a CloseBar on top, the ShareView below
 * it and any overlay over both, and the copy actions and the close bar finish by asking the host
 * to close the fragment.
 */
package app.sharing;

import app.persistence.IdeaDocument;
import app.common.Pair;
import app.common.LocalizationListener;
import app.common.Logger2;
import app.model.Idea;
import app.ui.OutlinedView;
import app.ui.Settings2;
import app.animation.CloseBar;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirolia.mindly.base.CompositeView;

import java.util.ArrayList;
import java.util.List;

/**
 * ShareView calls back into the ShareDelegate methods here; the preference listener is only
 * registered between onResume and onPause.
 */
public class SharingViewFragment extends Fragment implements ShareView.ShareDelegate, SharedPreferences.OnSharedPreferenceChangeListener
{
        			
    public SharingViewFragment()
    {
        Logger2.buffer.log(TAG,">>SharingViewFragment: new instance");
        setHasOptionsMenu(false);
    }
    
       
	// Fragment Delegate ================================================================================================================================================
	
    public interface SharingHost 
    {
    	/**
    	 * loadDocument may return null, in which case onActivityCreated falls back to
    	 * requestDocument, whose listener can itself receive null when loading fails.
    	 */
    	void closeFragment(Fragment fragment);
    	IdeaDocument loadDocument(String fileURL);
    	void requestDocument(String fileURL, LocalizationListener localizationListener);    	
    }
        
    public final SharingHost getSharingHost()
    {
    	// Throws ClassCastException if the activity does not implement SharingHost, and returns
    	// null while the fragment is detached, which is why the asynchronous callback checks
    	// getActivity before using it.
    	return (SharingHost) getActivity();
    }
    
    private static final String TAG = "SharingViewFragment";	
    /**
     * Passed as the flags of queryIntentActivities, so no extra match flags are set.
     */
    public static final int DEFAULT_FLAGS = 0;    
	
    // UI ================================================================================================================================================

    public IdeaDocument document;
    /**
     * Null until setContent runs; it then holds the matched idea or the document's root idea, and
     * onAttachmentsReady reads it for the mail subject.
     */
    public Idea idea;
	/**
	 * Rebuilt on every setContent call; the previous one is removed from its parent first so only
	 * one ShareView sits in the view.
	 */
	public ShareView contentView;
	/**
	 * When set, kept drawn above the content and measured to the full size of the view.
	 */
	public OutlinedView overlay;
	/**
	 * Created in onCreateView; setContent adds children to it, so it must exist before any
	 * document arrives.
	 */
	public SharingView view;

	
	// Fragment Lifecycle ================================================================================================================================================
	
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    Logger2.buffer.log(TAG, ">>onCreate: savedInstanceState=" + savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);		
	    Logger2.buffer.log(TAG, ">>onActivityCreated for SharingViewFragment");	    
	    // The arguments must have been set by the creator; an absent key yields a null string
	    // here.
	    String fileURL = getArguments().getString("fileURL");
	    final String ideaIdentifier = getArguments().getString("ideaIdentifier");
	    Logger2.buffer.log(TAG, "--onActivityCreated: savedInstanceState contains fileURL=" + fileURL 
	    							+ ", ideaIdentifier=" + ideaIdentifier);
		// A non-null result means the document is ready now and the content is built
		// synchronously; otherwise the host is asked to deliver it later.
		document = getSharingHost().loadDocument(fileURL);
		if (document != null)
		{
			setContent(document, ideaIdentifier);
		}
		else
		{
	    Logger2.buffer.log(TAG, "--onActivityCreated: no idea document available - will ask for one");
			
			getSharingHost().requestDocument(fileURL, new LocalizationListener() 
			{				
				@Override
				public void onLocalization(IdeaDocument document) 
				{
					// The callback may arrive long after the request, so a failed load closes the
					// fragment only if it is still attached to an activity.
					if (document != null)
					{
						setContent(document, ideaIdentifier);						
					}
					else
					{
						Settings2.showToast(Settings2.localize("DocumentOpeningFailureDialog:Title", "Could not load document"));
						if (getActivity() != null) getSharingHost().closeFragment(SharingViewFragment.this);										
					}
				}
			});						
		}		
	}
       
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{		
	    Logger2.buffer.log(TAG, ">>onCreateView for SharingViewFragment");
	    // The view is built in code with the application-wide context from Settings2; the inflater
	    // and container are not used.
	    view = new SharingView(Settings2.context);
		return view;
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();		
	    Logger2.buffer.log(TAG, ">>onStart for SharingViewFragment");
	    Settings2.prefsHelper.trackScreen("Sharing");
	}
	
	
	@Override
	public void onResume() 
	{
	    Logger2.buffer.log(TAG, ">>onResume for SharingViewFragment");
		super.onResume();
	    // Paired with the unregister call in onPause so the preference store does not keep a
	    // reference to a paused fragment.
	    Settings2.getPrefs().registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onPause() 
	{
	    Logger2.buffer.log(TAG, ">>onPause for SharingViewFragment");
		super.onPause();
		Settings2.markStartTime();
	    Settings2.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDetach() 
	{
		super.onDetach();
	    Logger2.buffer.log(TAG, ">>onDetach for SharingViewFragment");
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
	    Logger2.buffer.log(TAG, ">>onSaveInstanceState for SharingViewFragment");		
	}	
	
    
	// ShareDelegate ================================================================================================================================================
	
	@Override
	public void shareFormatted(String plainText, String htmlText)
	{
	    Logger2.buffer.log(TAG, ">>pleaseCopyHTMLToClipboard");
		ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		// Putting both forms in one clip lets the pasting app choose HTML or fall back to the
		// plain text.
		ClipData clip = ClipData.newHtmlText("Mindly document", plainText, htmlText);
		clipboard.setPrimaryClip(clip);
	    Logger2.buffer.log(TAG, "--pleaseCopyHTMLToClipboard: Placed text+html to clipboard, now closing fragment");
        Settings2.showToast(Settings2.localize("TextCopiedToSystemClipboard:Message", "Copied as text into clipboard"));
		// Closing happens right after the copy, so the share screen does not stay open after a
		// clipboard action.
		getSharingHost().closeFragment(this);		
	}	
	
	@Override
	public void shareText(String text) 
	{
	    Logger2.buffer.log(TAG, ">>pleaseCopyTextToClipboard");
	    
		// getActivity must be non-null here, so this assumes the fragment is still attached when
		// ShareView calls back.
		ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Mindly document", text);
		clipboard.setPrimaryClip(clip);
	    Logger2.buffer.log(TAG, "--pleaseCopyTextToClipboard: Placed text to clipboard, now closing fragment");
        Settings2.showToast(Settings2.localize("TextCopiedToSystemClipboard:Message", "Copied as text into clipboard"));
		getSharingHost().closeFragment(this);
	}

	@Override
	public void shareFile(ShareView.ShareFormat type, Uri uri) 
	{
	    String message = ">>pleaseOpenInOtherApp: type=" + type + " uri=" + uri;
	    Logger2.buffer.log(TAG, message);
		try
		{
	    	Intent callViewer = new Intent(Intent.ACTION_VIEW);
	    	// The format's MIME type decides which installed apps can handle the view intent.
	    	callViewer.setDataAndType(uri, type.mimeType);
	    	// NO_HISTORY keeps the viewer out of the back stack, so leaving it does not return to
	    	// it; the grant lets the viewer read the FileProvider URI.
	    	callViewer.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    	startActivity(callViewer);	
		}
		catch (ActivityNotFoundException e)
		{
			Logger2.logException(TAG, "ERROR: Could not open " + type + " via intent",  e);
			// A missing handler gets a toast with the raw format name, while any other failure
			// gets the localized generic message.
			Settings2.showToast("No application found to open " + type.name());			
		}
		catch (Exception e)
		{
			Logger2.logException(TAG, "ERROR: Could not open " + type + " via intent",  e);
			Settings2.showToast(Settings2.localize("GenericErrorSituation:Message", "Something went wrong"));			
		}
	}

	@Override
	public void onAttachmentsReady(ArrayList<Pair<ShareView.ShareFormat, Uri>> attachments) 
	{
		try 
		{
		    	
			// An empty list only logs an error and starts nothing.
			if (!attachments.isEmpty())
			{
				// One file uses ACTION_SEND with a single stream, while two or more use
				// ACTION_SEND_MULTIPLE with a list.
				boolean singleAttachment = attachments.size() == 1;
				Idea idea = this.idea;
				// With a null idea the subject becomes "About ''"; with an idea text of "Plans" it
				// becomes "About 'Plans'".
				String subject = "About '" + (idea == null ? "" : idea.getText()) + "'";
				String content = singleAttachment ? "See attached file." : "See attached files.";
				
				// prepare email
				
	        	Intent emailIntent = new Intent(singleAttachment ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
				attachFiles(emailIntent, attachments);		
				PackageManager pm = getActivity().getPackageManager();
				// Lists every activity that accepts a send of this MIME type, which the loop
				// filters for special handling.
				List<ResolveInfo> emailApps = pm.queryIntentActivities(emailIntent, DEFAULT_FLAGS);
				List<LabeledIntent> intents = new ArrayList<LabeledIntent>();
				for (int i = 0; i < emailApps.size(); i++) 
				{
					ResolveInfo ri = emailApps.get(i);
					String packageName = ri.activityInfo.packageName;					
					String emoji = "";
					Intent guestIntent = null;
					
					// Only packages whose names contain "android.gm", plus "com.evernote" for a
					// single file, get a custom intent with a subject, and only the first also
					// gets body text; other apps are left to the chooser's regular list.
					boolean gmail = packageName.contains("android.gm");
					boolean evernote = packageName.contains("com.evernote");
					if (gmail || (evernote && singleAttachment))
					{						
						guestIntent = new Intent(singleAttachment ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
						guestIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
						if (gmail) guestIntent.putExtra(Intent.EXTRA_TEXT, content);						
						attachFiles(guestIntent, attachments);
						emoji = "   \uD83D\uDCDD\uD83D\uDCCE";
					}
					
					if (guestIntent != null) 
					{
						guestIntent.setPackage(packageName);
						// An explicit component makes the labeled entry open exactly the activity
						// that matched, not another one in the same package.
						guestIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
					    // The label is the app's own label with the marker string appended, so
					    // these entries stand apart from the regular chooser targets.
					    LabeledIntent li = new LabeledIntent(guestIntent, packageName, ri.loadLabel(pm) + emoji, ri.icon);
						intents.add(li);
					}
				}
		            
	        	// show supported apps for emails
				
				LabeledIntent[] extraIntents = intents.toArray( new LabeledIntent[ intents.size() ]);
				// The initial intents are shown in the chooser ahead of the targets resolved for
				// emailIntent.
				Intent openInChooser = Intent.createChooser(emailIntent, Settings2.localize("Choice.Share", "Share"));
				openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
				startActivity(openInChooser);
			}
			else
			{
				// nothing to share
			    Logger2.logError(TAG, "LOGIC ERROR: Cannot share without attachments");				
			}
		} 
		catch (Exception e) 
		{
			Logger2.logException(TAG, ("ERROR: Could not send email"), e);
			Settings2.showToast(Settings2.localize("GenericErrorSituation:Message", "Something went wrong"));			
		}
	}

	public static void attachFiles(final Intent intent, final ArrayList<Pair<ShareView.ShareFormat, Uri>> attachments)
	{
		boolean singleAttachment = attachments.size() == 1;
		if (singleAttachment)
		{
			final String mimeType = attachments.get(0).x.mimeType;
			final Uri uri = attachments.get(0).y;
			intent.setType(mimeType);
			intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		}
		else
		{
			intent.setType("*/*");
			ArrayList<Uri> uris = new ArrayList<Uri>();
			for (Pair<ShareView.ShareFormat, Uri> item : attachments)
			{
				uris.add(item.y);
			}					
			intent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
		}		
	}
	    
	/**
	 * Must run after onCreateView because it adds to view. The document's root idea is searched
	 * for ideaIdentifier, and the root itself is used when no match is found, so idea is non-null
	 * afterwards.
	 */
	public final void setContent(IdeaDocument document, String ideaIdentifier)
	{
	    Logger2.buffer.log(TAG, ">>setContent: we have an idea document");				
		this.document = document;
		idea = document.idea.findIdeaWithIdentifier(ideaIdentifier);
		if (idea != null)
		{
		    Logger2.buffer.log(TAG, "--onActivityCreated: we found our idea within the document");
		}
		else
		{
		    Logger2.logError(TAG, "--setContent: ERROR: Could not found idea within the document, using root idea instead");
		    idea = this.document.idea; // fallback
		}
		
		if (contentView != null)
		{
			contentView.removeFromSuperview();
			contentView = null;			
		}						
		contentView = new ShareView(idea, document.dateModified);
		contentView.setDelegate(this);
		// A newly added child is drawn above the existing ones, so the overlay is brought forward
		// again afterwards.
		view.addView(contentView);
		
		if (overlay != null) view.bringChildToFront(overlay);
	}
		
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
	{
	}
		    
	public class SharingView extends CompositeView implements CloseBar.CloseBarDelegate
	{
		public CloseBar chooser;
		
		public SharingView(Context context) 
		{
			super(context);			    
			// The bar serves as the title strip; its close request comes back through
			// onCloseRequested and closes the fragment.
			chooser = new CloseBar();	
			chooser.setDelegate(this);
			chooser.setTitle(Settings2.localize("Choice.Share", "Share"));
			addView(chooser);
		}
	    
	    // CloseBarDelegate ================================================================================================================================================
	    
		@Override
		public void onCloseRequested() 
		{
		    Logger2.buffer.log(TAG, ">>pleaseCloseTheView");
	    	getSharingHost().closeFragment(SharingViewFragment.this);
		}
	    
	    // CompositeView ================================================================================================================================================

		
		@Override
		public void onMeasure(int widthSpec, int heightSpec) 
		{
			// An UNSPECIFIED spec gives no usable size, so 1000 px is used for that dimension
			// instead.
			int width = MeasureSpec.getMode(widthSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec.getSize(widthSpec) : 1000;
			int height = MeasureSpec.getMode(heightSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec.getSize(heightSpec) : 1000;
			if (Settings2.isTablet())
			{
				// On tablets the panel is shrunk to a centered-size box: the width is 80% of the
				// short screen side, and the height follows the screen's short-to-long ratio, each
				// at least 320 dp. For a 1600x2560 screen this gives 1280 by 800, then each is
				// capped by the spec size.
				float requestedWidth = Math.max(Settings2.dpToPxScaled(320.0f), Math.min(Settings2.screenBounds.width(), Settings2.screenBounds.height()) * 0.80f);
				float requestedHeight = Math.max(Settings2.dpToPxScaled(320.0f), Math.min(Settings2.screenBounds.width(), Settings2.screenBounds.height()) * requestedWidth / Math.max(Settings2.screenBounds.width(), Settings2.screenBounds.height()));
				width = (int) Math.min(requestedWidth, width);
				height = (int) Math.min(requestedHeight, height);
			}
			// The bar gets the full width and its natural height, pinned at the top left.
			measureChild(chooser, width, MeasureSpec.UNSPECIFIED);
			setChildPosition(chooser, 0, 0);
			ShareView subviews = contentView;
			if (subviews != null) 
			{				
				// The content gets the height left below the bar and starts at the bar's bottom
				// edge.
				measureChild(contentView, width, height - chooser.getMeasuredHeight());
				setChildPosition(contentView, 0, getChildBottom(chooser));
			}
			OutlinedView overlay = SharingViewFragment.this.overlay;
			if (overlay != null) 
			{				
				// The overlay is measured to the whole panel so it can cover both the bar and the
				// content.
				measureChild(overlay, width, height);				
			}
			setMeasuredDimension(width, height);
		}	
	}
	
}
