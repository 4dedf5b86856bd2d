/*
 * Hosts the solar-system screen: one central idea with its children arranged around it, plus
 * overlays (the inline idea editor and the slide-up menu) stacked in a container view. onResume
 * loads the document named in the arguments and restores saved state. User actions from the view
 * arrive through the callback methods, which change the Idea tree, update the view at the matching
 * child index and then save through PersistenceController. currentIdea, solarSystem,
 * solarSystemView and drillStack are shared by drill-down, drill-up and drag-and-drop, so they
 * must be reassigned together. State that must survive a pause is written in onPause to a bundle
 * keyed by TAG and read back in onResume, and EventBus subscriptions exist only between those two
 * calls.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.print.PrintManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.base.HelpViewActivity;
import com.brirolia.mindly.base.IdeaView;
import com.brirolia.mindly.highlights.MainActivity;
import com.brirolia.mindly.purchase.PremiumHMSActivity;

import app.animation.DecodedImage;
import app.animation.DragDropDialog;
import app.animation.PictureCaptureUtility;
import app.animation.SolarDrillMovieView;
import app.animation.TouchConsumingView;
import app.common.BooleanCallback;
import app.common.EventBus;
import app.common.ConverterListener;
import app.common.LocalizationListener;
import app.common.Logger2;
import app.editor.IdeaEditorView;
import app.editor.ThemeSelection;
import app.events.ActionDispatcher;
import app.events.KeyValue;
import app.events.StatusChangedEvent;
import app.model.ContentType;
import app.model.Idea;
import app.model.ImageKey;
import app.persistence.DocumentSummary;
import app.persistence.IdeaDocument;
import app.persistence.PersistenceController;
import app.purchase.PurchaseBannerView;
import app.sharing.PdfPrintAdapter;
import app.view.compat.ViewCompatHelpers;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Map;

/**
 * Implements several callback interfaces so that one instance serves the solar system view, the
 * persistence listener, the picture helper, preferences, the banner, the editor delegate and the
 * menu host. It is registered with PersistenceController from onCreate until onDetach.
 */
public class SolarSystemViewFragment extends Fragment
implements SolarSystemView.SolarSystemCallbacks,
		PersistenceController.Listener,
		PictureCaptureUtility.ActivityHost,
		SharedPreferences.OnSharedPreferenceChangeListener,
		PurchaseBannerView.BannerListener,
		IdeaEditorView.IdeaEditorViewDelegate,
		SolarMenuController.SolarMenuHost
{
	/**
	 * Used as the log tag and also as the key of the state bundle that onPause writes and onResume
	 * reads, so renaming it means previously saved state is no longer found.
	 */
	private static final String TAG = "SolarSystemViewFragment";

	public static final int INITIAL_INDEX = 0;

	/**
	 * Marker type returned by getHostActivity; it declares no methods.
	 */
	public interface MainActivityHost
	{
	}

	//the idea shown in the centre of the solar system (may be a link)
	public Idea currentIdea;

	//the idea whose children are shown around the centre (the link target when currentIdea is a link)
	public Idea solarSystem;

	public SolarSystemView solarSystemView;
	public SolarSystemContainerView containerView;
	/**
	 * Created with this fragment as its ActivityHost. onActivityResult forwards results to it, and
	 * addContent starts image selection and photo capture through it.
	 */
	public PictureCaptureUtility activityResultHandler = new PictureCaptureUtility(this);

	//true once the document has been loaded and the solar system view is shown
	public boolean solarSystemReady;

	/**
	 * Persisted in the state bundle so that the startEditing argument opens the editor only once,
	 * even though onResume runs again after every pause.
	 */
	public boolean everStartedEditing = false;

	public IdeaDocument ideaDocument;

	//image idea that arrived before the solar system view was ready
	public Idea pendingImageIdea;

	public IdeaEditorView ideaEditorView;
	/**
	 * Describes the edit in progress with keys such as action, fileURL, ideaIdentifier or
	 * insertionIndex. handleIdeaEditorResult accepts only an event whose saved state equals this
	 * bundle, and onPause and onResume carry it across pauses.
	 */
	public Bundle ideaEditingAction;

	/**
	 * The slide-up menu overlay, or null when it is closed; the container measures it only while
	 * it is present.
	 */
	public SlideUpPanel solarMenu;

	//saved states of the views we drilled down from, most recent first
	public ArrayList<Bundle> drillStack = new ArrayList<Bundle>();

	public SolarSystemViewFragment()
	{
		Logger2.buffer.write(TAG, ">>SolarSystemViewFragment: new instance");
	}

	/**
	 * Applies a result from an editor shown by the host, delivered as an ActionDispatcher event by
	 * the subscriber registered in onResume. The result counts only when the fragment is waiting
	 * (ideaEditingAction is not null) and the event's savedState equals that bundle. A result that
	 * is not dirty changes nothing beyond clearing the pending action.
	 */
	public static void handleIdeaEditorResult(SolarSystemViewFragment fragment, ActionDispatcher editingAction) throws Exception
	{
		Logger2.buffer.write(TAG, ">>handleIdeaEditorResult: result=" + editingAction);

		Bundle ideaEditingAction = fragment.ideaEditingAction;
		if (ideaEditingAction == null)
		{
			Logger2.logWarning(TAG, "SolarSystemViewFragment is not waiting for IdeaEditingResultEvent. Ignoring.");
		}
		else if (!ViewCompatHelpers.bundlesEqual(editingAction.savedState, ideaEditingAction))
		{
			Logger2.logError(TAG, "ERROR: We found mismatching mIdeaEditorAction: [" + fragment.ideaEditingAction.toString() + "], luggage=[" + editingAction.savedState + "]");
		}
		else
		{
			Logger2.buffer.write(TAG, "Got response for mIdeaEditorAction: " + fragment.ideaEditingAction);
			// Cleared before acting, so a second delivery of the same result falls into the first
			// branch and is ignored with a warning.
			fragment.ideaEditingAction = null;

			if (editingAction.dirty)
			{
				if (editingAction.savedState.getString("action").equals("edit"))
				{
					String edited_idea_ident = editingAction.savedState.getString("ideaIdentifier");
					// The edited idea is either the centre itself or one found with findChild.
					// indexOfIdea searches only solarSystem.children, so when the centre was
					// edited it yields Integer.MIN_VALUE and no child view is touched.
					Idea edited_idea = fragment.solarSystem.identifier.equalsIgnoreCase(edited_idea_ident)?fragment.solarSystem:fragment.solarSystem.findChild(edited_idea_ident);
					if (edited_idea != null)
					{
						// The idea goes to the event's controller first, so the view refresh and
						// the save below see whatever the controller changed.
						editingAction.controller.onConverted(edited_idea);
						int index = fragment.indexOfIdea(edited_idea.identifier);
						if (index != Integer.MIN_VALUE)
						{
							fragment.solarSystemView.modifyIdea(edited_idea, index);
						}
						// Save failures are reported through a SaveFailureHandler built on this
						// fragment, not through a caller's callback.
						fragment.updateAndSaveDocument(new SaveFailureHandler(fragment));
					}
				}

				if (editingAction.savedState.getString("action").equals("new_web_link"))
				{
					// A fresh URL idea is passed to the controller and then placed in the dock
					// with a null first argument, instead of being inserted into the tree here.
					Idea new_idea = new Idea(ContentType.URL);

					editingAction.controller.onConverted(new_idea);

					fragment.solarSystemView.addIdeaToDock(null, new_idea);
				}
			}
		}
	}

	/**
	 * Records an analytics event for the two limit reasons that have one, then opens the premium
	 * screen with the reason's name. Any other reason only opens the screen.
	 */
	public static void pleaseStartPremiumActivity(SolarSystemViewFragment fragment, DragDropDialog.UpgradeLimitReason reason)
	{
		if (reason == DragDropDialog.UpgradeLimitReason.TOO_MANY_DOCUMENTS)
		{
			// The event carries only the properties that createEventProperties supplies, converted
			// for the analytics instance before sending.
			AnalyticsTracker tracker = Settings2.analytics;
			Map<String, Object> properties = tracker.createEventProperties();
			tracker.analyticsInstance.onEvent("doc_limit_reached", tracker.convertProperties(properties));
			tracker.onEventLogged();
		}
		if (reason == DragDropDialog.UpgradeLimitReason.TOO_MANY_SUB_ELEMENTS)
		{
			AnalyticsTracker tracker = Settings2.analytics;
			Map<String, Object> properties = tracker.createEventProperties();
			tracker.analyticsInstance.onEvent("elem_limit_reached", tracker.convertProperties(properties));
			tracker.onEventLogged();
		}
		String reasonName = reason.toString();
		Logger2.buffer.write(TAG, ">>pleaseStartPremiumActivity");
		fragment.startActivity(PremiumHMSActivity.createIntent(reasonName));
	}

	/**
	 * Does nothing when no menu is open; share, print, openMindmap and openMenu call it to close
	 * the menu.
	 */
	public void removeSolarMenu()
	{
		if (solarMenu != null)
		{
			containerView.removeView(solarMenu);
			solarMenu = null;
		}
	}

	/**
	 * Gives the index after index, wrapping to 0 past the last child. For example, with 3
	 * children, index 2 gives 0 and index 0 gives 1. With no children it returns 0, so an
	 * insertion lands at the start.
	 */
	public final int nextIndexWrapped(int index)
	{
		if (solarSystem.children.size() < 1)
		{
			return 0;
		}
		else
		{
			return (index + 1) % solarSystem.children.size();
		}
	}

	/**
	 * @return Integer.MIN_VALUE if not found (case insensitive search)
	 */
	public int indexOfIdea(String ideaIdentifier)
	{

		// Linear scan over the direct children of solarSystem in order, so with duplicate
		// identifiers the first match wins. Callers compare the result against Integer.MIN_VALUE,
		// not -1.
		int i = 0;
		for (Idea idea : solarSystem.children)
		{
			if (idea.identifier.equalsIgnoreCase(ideaIdentifier))
			{
				return i;
			}
			i++;
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * False whenever either URL is missing, so ideas dragged from nowhere (null fileURL) always
	 * count as coming from another document.
	 */
	public final boolean isCurrentDocument(String fileURL)
	{
		return fileURL != null && ideaDocument != null && fileURL.equals(ideaDocument.fileUrl);
	}

	/**
	 * Appends a copy of idea as the last child of currentIdea's parent. The parent's children are
	 * not laid out in the current view, so only the save follows and reports back through
	 * callback.
	 */
	public void copyIdeaIntoParent(final String fileURL, final Idea idea, final BooleanCallback callback)
	{
		Logger2.buffer.write(TAG, ">>copyIdeaIntoParent");

		// The flag tells copy whether the source belongs to the document shown here.
		final Idea copiedIdea = idea.copy(isCurrentDocument(fileURL));

		Idea parent = currentIdea.getParent();
		parent.addChild(copiedIdea);

		updateAndSaveDocument(callback);
	}

	/**
	 * Adds a copy under the child at targetIndex of solarSystem, refreshes that child's view at
	 * the same index and then saves. targetIndex must be a valid child index.
	 */
	public void copyIdeaInside(final String fileURL, final Idea idea, final int targetIndex, final BooleanCallback callback)
	{
		Logger2.buffer.write(TAG, ">>copyIdeaInside");

		final Idea copiedIdea = idea.copy(isCurrentDocument(fileURL));

		Idea destinationIdea = solarSystem.children.get(targetIndex);
		destinationIdea.addChild(copiedIdea);
		solarSystemView.modifyIdea(destinationIdea, targetIndex);

		updateAndSaveDocument(callback);
	}

	/**
	 * Detaches idea from its parent and, if it is a direct child of solarSystem, from the view as
	 * well. It returns firstInsertionIndex shifted for the removal. Example: with children
	 * [A,B,C,D], moving B (index 1) to insertion index 3 leaves D at index 2, so 2 is returned and
	 * inserting there gives [A,C,B,D]. An index at or before the removed one is returned
	 * unchanged.
	 */
	public final int removeIdeaForMoving(Idea idea, int firstInsertionIndex)
	{
		Logger2.buffer.write(TAG, ">>removeIdeaForMoving: " + idea);
		int currentIndex = solarSystem.children.indexOf(idea);
		if (currentIndex > -1)
		{
			Logger2.buffer.write(TAG, "--removeIdeaForMoving: removing from SolarSystemView as well ");
			solarSystemView.removeIdeaAt(currentIndex);
			if (firstInsertionIndex > currentIndex)
			{
				firstInsertionIndex--;
			}
		}
		// Runs for ideas outside the solar system too, so a descendant anywhere in the tree is
		// unlinked from its own parent.
		removeIdeaFromParent(idea);

		return firstInsertionIndex;
	}

	/**
	 * An idea under a LINK parent cannot be removed; this throws a RuntimeException, which
	 * propagates to the calling drop action.
	 */
	private void removeIdeaFromParent(Idea idea)
	{
		Idea parent = idea.getParent();
		if (parent.type == ContentType.LINK)
		{
			throw new RuntimeException("Cannot remove idea from within LINK");
		}

		parent.children.remove(idea);
	}

	/**
	 * Replaces any open editor so that at most one IdeaEditorView is in the container, and blocks
	 * interaction with the solar system until hideIdeaEditor runs.
	 */
	public final void showIdeaEditor(Bundle ideaEditorAction, Idea ideaToShow)
	{
		hideIdeaEditor();
		ideaEditorView = new IdeaEditorView(ideaEditorAction, ideaToShow);
		ideaEditorView.setDelegate(this);
		containerView.addView(ideaEditorView);
		solarSystemView.setUserInteractionState(false);
	}

	/**
	 * Does nothing without an open editor. Otherwise it detaches the editor and re-enables
	 * interaction, balancing the blocking done in showIdeaEditor.
	 */
	public final void hideIdeaEditor()
	{
		if (ideaEditorView != null)
		{

			ideaEditorView.removeFromSuperview();
			ideaEditorView = null;
			solarSystemView.setUserInteractionState(true);

		}
	}

	/**
	 * Persists the whole ideaDocument through PersistenceController and reports success to
	 * callback. The callback is invoked on every path, so it must not be null. Interaction is
	 * blocked while the save runs so that no edit can start against a tree that is still being
	 * written. Without a document it reports false at once.
	 */
	public void updateAndSaveDocument(final BooleanCallback callback)
	{
		Logger2.buffer.write(TAG, ">>updateSolarSystemAndSaveDocument");
		if (ideaDocument == null)
		{
			Logger2.logError(TAG, "ERROR: should not happen, no idea document");
			callback.onResult(false);
			return;
		}

		PersistenceController store = PersistenceController.getInstance();

		// Block user interaction until the document has been saved
		solarSystemView.setUserInteractionState(false);

		store.updateDocument(ideaDocument, new BooleanCallback()
		{
			public void onResult(boolean flag)
			{
				// Interaction comes back whatever the outcome, before the caller's callback runs.
				solarSystemView.setUserInteractionState(true);
				callback.onResult(flag);
			}
		});
	}

	/**
	 * Casts the activity to MainActivity, so the fragment works only inside that activity.
	 */
	public final MainActivityHost getHostActivity() { return (MainActivity) getActivity(); }

	@Override
	public void openIdea(String ideaIdentifier)
	{

		// Searches all descendants, not only direct children, so an idea at any depth below the
		// centre can be opened for editing.
		Idea idea = solarSystem.findDescendant(ideaIdentifier);
		if (idea != null)
		{
			startEditingIdea(idea);
		}
		else
		{
			Logger2.logWarning(TAG, "LOGIC ERROR: Could not find idea with identifier " + ideaIdentifier + " for editing");
		}
	}
	
	/**
	 * Records the edit in ideaEditingAction and opens an editor. URL and IMAGE ideas go to the
	 * host activity's showLuggage, whose result handleIdeaEditorResult matches against this
	 * bundle; all other types use the inline IdeaEditorView, which reports to onEditFinished.
	 * ideaDocument must be set, because its fileUrl is stored.
	 */
	public final void startEditingIdea(Idea idea)
	{
		String ideaIdentifier = idea.identifier;
		ideaEditingAction = new Bundle();
		ideaEditingAction.putString("fileURL", ideaDocument.fileUrl);
		ideaEditingAction.putString("ideaIdentifier", ideaIdentifier);
		ideaEditingAction.putString("action", "edit");
		if (idea.type == ContentType.URL || idea.type == ContentType.IMAGE)
		{
			((MainActivity) getHost()).showLuggage(ideaEditingAction, idea);
		}
		else
		{
			showIdeaEditor(ideaEditingAction, idea);
		}

	}

	/**
	 * Removes an idea in one of three cases. A direct child of solarSystem is removed from the
	 * tree and the view, then saved. An idea elsewhere in this document is removed from the tree
	 * and saved, because no view shows it. An idea in another document is handled by saving this
	 * document first and then having PersistenceController delete it from the other file. callback
	 * receives the final result in every case.
	 */
	@Override
	public void deleteIdea(final String fileURL, final String ideaIdentifier, final BooleanCallback callback)
	{
		if (ideaDocument == null)
		{
			Logger2.logError(TAG, "ERROR: should not happen, no idea document");
			callback.onResult(false);
			return;
		}

		// A null fileURL is treated as another document, so only the third case can apply to it.
		boolean otherDocument = fileURL == null || !fileURL.equals(ideaDocument.fileUrl);

		Idea ideaInSolarSystem = otherDocument ? null : solarSystem.findChild(ideaIdentifier);
		if (ideaInSolarSystem != null)
		{
			Logger2.buffer.write(TAG, "CASE: Idea to delete IS within our solarsystem");
			// The index is taken before removal, because after removeFromParent the idea can no
			// longer be found in children.
			int index = solarSystem.children.indexOf(ideaInSolarSystem);
			ideaInSolarSystem.removeFromParent();
			solarSystemView.removeIdeaAt(index);
			updateAndSaveDocument(callback);
			return;
		}

		Idea ideaInDocument = otherDocument ? null : solarSystem.getRoot().findDescendant(ideaIdentifier);
		if (ideaInDocument != null)
		{
			Logger2.buffer.write(TAG, "CASE: Idea to delete IS within our document (but not in our solar system)");
			ideaInDocument.removeFromParent();
			updateAndSaveDocument(callback);
		}
		else
		{
			Logger2.buffer.write(TAG, "CASE: Idea to delete is NOT within our document");
			// Save our own document first, then let the persistence layer delete from the other one
			updateAndSaveDocument(new BooleanCallback()
			{
				public void onResult(boolean success)
				{
					if (success)
					{
						// Runs only after this document saved successfully. A cross-document move
						// inserts its copy here before calling deleteIdea, so this order writes
						// the copy before the source is deleted.
						PersistenceController.getInstance().deleteIdea(fileURL, ideaIdentifier, callback);
					}
					else
					{
						Logger2.logError(TAG, "ERROR: failed to updateSolarSystemAndSaveDocument");
						callback.onResult(false);
					}
				}
			});
		}
	}

	/**
	 * Opens DragDropDialog for a dropped idea and fills in only the actions that fit the focused
	 * drop target. Each action runs later, when the user picks it, and passes a result to
	 * callback. Cancelling reports false. Element counts, sameDocument and isOwnChild are captured
	 * now, so the actions use the state at drop time.
	 */
	@Override
	public void acceptIdea(final String fileURL, final Idea idea, final BooleanCallback callback)
	{
		Logger2.buffer.write(TAG, ">>acceptDraggedIdea: idea = " + idea + " fileURL=" + fileURL);

		DragDropDialog dialog = new DragDropDialog();
		dialog.cancelCallback = new Runnable()
		{
			@Override
			public void run()
			{
				callback.onResult(false);
			}
		};

		// The free-limit checks below add the dragged element count to the document's current
		// total. For example, 5 dragged elements dropped into a 40-element document are tested as
		// 45.
		final int draggedElementCount = idea.getElementCount();
		final int documentElementCount = solarSystem.getRoot().getElementCount();
		final boolean sameDocument = isCurrentDocument(fileURL);
		// True only when the dragged idea is already a child here (according to hasChild) and
		// comes from the same document. Move actions are not offered in that case.
		boolean isOwnChild = sameDocument && solarSystem.hasChild(idea.identifier);

		// Find which part of the solar system view currently has the drag focus
		SolarSystemView view = solarSystemView;
		// Finds which view holds the drag focus: an orbiting idea view, an adder view or the
		// parent idea view. The labelled break leaves the block at the first match. Without a
		// focused object, target stays null and the dialog is shown with only its cancel action
		// set here.
		SolarSystemView.DropTarget target = null;
		findTarget:
		if (view.mFocusedObject != null)
		{
			for (int i = 0, size = view.mIdeaViews.size(); i < size; i++)
			{
				if (view.mIdeaViews.get(i) == view.mFocusedObject)
				{
					target = new SolarSystemView.DropTarget();
					target.type = SolarSystemView.DropTargetType.IDEA;
					target.index = i;
					break findTarget;
				}
			}
			for (int i = 0, size = view.mAdderViews.size(); i < size; i++)
			{
				if (view.mAdderViews.get(i) == view.mFocusedObject)
				{
					target = new SolarSystemView.DropTarget();
					target.type = SolarSystemView.DropTargetType.ADDER;
					// With no idea views the adder index is forced to 0, so insertion begins at
					// the start of an empty ring.
					target.index = view.mIdeaViews.size() <= 0 ? 0 : i;
					break findTarget;
				}
			}
			if (view.mParentIdeaView == view.mFocusedObject)
			{
				target = new SolarSystemView.DropTarget();
				target.type = SolarSystemView.DropTargetType.PARENT;
				target.index = 0;
			}
			else
			{
				Logger2.logWarning("SolarSystemView", "LOGIC ERROR: Could not find focus object while we have drag target");
			}
		}

		Logger2.buffer.write(TAG, "Current object at focus is: " + target);

		if (target != null)
		{
			SolarSystemView.DropTargetType targetType = target.type;
			// Adder targets insert between neighbours: nextIndexWrapped turns the adder index into
			// the position after the idea it follows.
			if (targetType == SolarSystemView.DropTargetType.ADDER)
			{
				Logger2.buffer.write(TAG, "CASE: Drag destination is ADDER");
				final SolarSystemView.DropTarget adderTarget = target;
				dialog.copyHereAction = new Runnable()
				{
					@Override
					public void run()
					{
						// A copy always grows the document, so the limit is checked whether or not
						// the source is this document.
						if (!Settings2.isWithinFreeLimit(draggedElementCount + documentElementCount))
						{
							Logger2.logWarning(TAG, "Exceeded free version limit. Idea has total elements = " + (draggedElementCount + documentElementCount));
							pleaseStartPremiumActivity(SolarSystemViewFragment.this, DragDropDialog.UpgradeLimitReason.TOO_MANY_SUB_ELEMENTS);
							callback.onResult(false);
						}
						else
						{
							Logger2.buffer.write(TAG, ">>copyIdeaAfterIndex");
							// Example: with 4 children and adder index 3, the copy goes to index
							// 0.
							int insertionIndex = nextIndexWrapped(adderTarget.index);
							Idea copiedIdea = idea.copy(isCurrentDocument(fileURL));
							solarSystem.insertChild(copiedIdea, insertionIndex);
							solarSystemView.insertIdea(copiedIdea, insertionIndex);
							updateAndSaveDocument(callback);
						}
					}
				};

				if (!isOwnChild && fileURL != null)
				{
					// Moving is pointless when the idea would land right next to its current position
					String draggedIdentifier = idea.identifier;
					int targetIndex = nextIndexWrapped(adderTarget.index);
					int size = solarSystem.children.size();
					boolean nextToItself = true;
					if (targetIndex != Integer.MIN_VALUE && size >= 1)
					{
						// Neighbour indices wrap around the ring. With 3 children and adder index
						// 2, targetIndex is 0, so before is (0+3-1)%3 = 2 and after is 0. If
						// either of those children has the dragged identifier, no move action is
						// offered.
						int afterIndex = targetIndex % size;
						int beforeIndex = (targetIndex + size - 1) % size;
						if (!solarSystem.children.get(beforeIndex).identifier.equalsIgnoreCase(draggedIdentifier) && !solarSystem.children.get(afterIndex).identifier.equalsIgnoreCase(draggedIdentifier))
						{
							nextToItself = false;
						}
					}
					else
					{
						// An empty solar system has no neighbours, so moving is allowed.
						nextToItself = false;
					}

					if (!nextToItself)
					{
						dialog.moveHereAction = new Runnable()
						{
							@Override
							public void run()
							{
								// A move within the same document keeps the element total
								// unchanged, so only a move from another document is checked
								// against the free limit.
								if (!sameDocument && !Settings2.isWithinFreeLimit(draggedElementCount + documentElementCount))
								{
									Logger2.logWarning(TAG, "Exceeded free version limit. Idea has total elements = " + (draggedElementCount + documentElementCount));
									pleaseStartPremiumActivity(SolarSystemViewFragment.this, DragDropDialog.UpgradeLimitReason.TOO_MANY_SUB_ELEMENTS);
									callback.onResult(false);
								}
								else
								{
									Logger2.buffer.write(TAG, ">>moveIdeaAfterIndex: " + adderTarget.index);
									int insertionIndex = nextIndexWrapped(adderTarget.index);
									// For the same document, the original idea is detached and
									// reinserted at the index adjusted by removeIdeaForMoving. For
									// another document, a copy is inserted here and deleteIdea
									// then saves this document before removing the source from its
									// own file.
									if (isCurrentDocument(fileURL))
									{
										int newIndex = removeIdeaForMoving(idea, insertionIndex);
										solarSystem.insertChild(idea, newIndex);
										solarSystemView.insertIdea(idea, newIndex);
										updateAndSaveDocument(callback);
									}
									else
									{
										Idea copiedIdea = idea.copy(false);
										solarSystem.insertChild(copiedIdea, insertionIndex);
										solarSystemView.insertIdea(copiedIdea, insertionIndex);
										deleteIdea(fileURL, idea.identifier, callback);
									}
								}
							}
						};
					}
				}

				// Linking is offered only for a non-link idea that exists in this document's tree
				// but is not already a direct child here.
				if (!idea.isLink() && solarSystem.getRoot().findDescendant(idea.identifier) != null && indexOfIdea(idea.identifier) == Integer.MIN_VALUE)
				{
					dialog.createLinkAction = new Runnable()
					{
						@Override
						public void run()
						{
							if (!Settings2.isWithinFreeLimit(draggedElementCount + documentElementCount))
							{
								Logger2.logWarning(TAG, "Exceeded free version limit. Idea has total elements = " + (draggedElementCount + documentElementCount));
								pleaseStartPremiumActivity(SolarSystemViewFragment.this, DragDropDialog.UpgradeLimitReason.TOO_MANY_SUB_ELEMENTS);
								callback.onResult(false);
							}
							else
							{
								Logger2.buffer.write(TAG, ">>createLinkAfterIndex: " + adderTarget.index);
								int insertionIndex = nextIndexWrapped(adderTarget.index);
								// The new LINK idea stores only the target identifier.
								// showDocument and drillDownView resolve it with resolveLink when
								// it becomes the centre.
								Idea link = new Idea(ContentType.LINK);
								link.linkTarget = idea.identifier;
								solarSystem.insertChild(link, insertionIndex);
								solarSystemView.insertIdea(link, insertionIndex);
								updateAndSaveDocument(callback);
							}
						}
					};
				}
			}
			else if (targetType == SolarSystemView.DropTargetType.PARENT)
			{
				Logger2.buffer.write(TAG, "CASE: Drag destination is PARENT");
				// PARENT drops go under currentIdea's parent, the idea one level above the current
				// centre.
				Idea parent = currentIdea.getParent();
				// Dropping an idea onto itself as parent, or into a LINK parent, is refused with
				// false before any dialog appears.
				if (parent.identifier.equalsIgnoreCase(idea.identifier))
				{
					Logger2.buffer.write(TAG, "CASE: Drag destination is its origin (shadow view) but also PARENT");
					callback.onResult(false);
					return;
				}
				if (parent.isLink())
				{
					Logger2.buffer.write(TAG, "CASE: Drag destination is LINK but also PARENT");
					callback.onResult(false);
					return;
				}
				// With a null fileURL the idea belongs to no document, so only copying is offered.
				if (fileURL == null)
				{
					Logger2.buffer.write(TAG, "CASE: We are dragging some idea that does not belong to any place (such as freshly taken image)");
					dialog.copyInsideAction = new Runnable()
					{
						@Override
						public void run()
						{
							if (!Settings2.isWithinFreeLimit(draggedElementCount + documentElementCount))
							{
								Logger2.logWarning(TAG, "Exceeded free version limit. Idea has total elements = " + (draggedElementCount + documentElementCount));
								pleaseStartPremiumActivity(SolarSystemViewFragment.this, DragDropDialog.UpgradeLimitReason.TOO_MANY_SUB_ELEMENTS);
								callback.onResult(false);
							}
							else
							{
								copyIdeaIntoParent(fileURL, idea, callback);
							}
						}
					};
				}
				else
				{
					Logger2.buffer.write(TAG, "CASE: Normal PARENT case - copying / moving idea inside it)");
					dialog.copyInsideAction = new Runnable()
					{
						@Override
						public void run()
						{
							if (!Settings2.isWithinFreeLimit(draggedElementCount + documentElementCount))
							{
								Logger2.logWarning(TAG, "Exceeded free version limit. Idea has total elements = " + (draggedElementCount + documentElementCount));
								pleaseStartPremiumActivity(SolarSystemViewFragment.this, DragDropDialog.UpgradeLimitReason.TOO_MANY_SUB_ELEMENTS);
								callback.onResult(false);
							}
							else
							{
								copyIdeaIntoParent(fileURL, idea, callback);
							}
						}
					};
					if (!isOwnChild)
					{
						dialog.moveInsideAction = new Runnable()
						{
							@Override
							public void run()
							{
								if (!sameDocument && !Settings2.isWithinFreeLimit(draggedElementCount + documentElementCount))
								{
									Logger2.logWarning(TAG, "Exceeded free version limit. Idea has total elements = " + (draggedElementCount + documentElementCount));
									pleaseStartPremiumActivity(SolarSystemViewFragment.this, DragDropDialog.UpgradeLimitReason.TOO_MANY_SUB_ELEMENTS);
									callback.onResult(false);
								}
								else
								{
									Logger2.buffer.write(TAG, ">>moveIdeaIntoParent");
									// The same-document move passes 0 as the insertion index
									// because the returned index is not used here; the idea is
									// appended to the end of the parent's children.
									if (isCurrentDocument(fileURL))
									{
										removeIdeaForMoving(idea, 0);
										currentIdea.getParent().addChild(idea);
										updateAndSaveDocument(callback);
									}
									else
									{
										// A cross-document move copies first and then deletes the
										// source through deleteIdea, which saves this document
										// before deleting.
										Idea copiedIdea = idea.copy(false);
										currentIdea.getParent().addChild(copiedIdea);
										deleteIdea(fileURL, idea.identifier, callback);
									}
								}
							}
						};
					}
				}
			}
			else
			{
				Logger2.buffer.write(TAG, "CASE: Drag destination is IDEA");
				final SolarSystemView.DropTarget ideaTarget = target;
				// Reading the destination by the view's index relies on mIdeaViews and
				// solarSystem.children sharing the same order.
				Idea destinationIdea = solarSystem.children.get(ideaTarget.index);
				// A link is not a valid destination (false). Dropping an idea onto its own shadow
				// is a no-op reported as success (true).
				if (destinationIdea.isLink())
				{
					Logger2.buffer.write(TAG, "CASE: Drag destination is LINK");
					callback.onResult(false);
					return;
				}
				if (destinationIdea.identifier.equalsIgnoreCase(idea.identifier))
				{
					Logger2.buffer.write(TAG, "CASE: Drag destination is its origin (shadow view)");
					callback.onResult(true);
					return;
				}
				if (fileURL == null)
				{
					Logger2.buffer.write(TAG, "CASE: We are dragging some idea that does not belong to any place (such as freshly taken image)");
					dialog.copyInsideAction = new Runnable()
					{
						@Override
						public void run()
						{
							if (!Settings2.isWithinFreeLimit(draggedElementCount + documentElementCount))
							{
								Logger2.logWarning(TAG, "Exceeded free version limit. Idea has total elements = " + (draggedElementCount + documentElementCount));
								pleaseStartPremiumActivity(SolarSystemViewFragment.this, DragDropDialog.UpgradeLimitReason.TOO_MANY_SUB_ELEMENTS);
								callback.onResult(false);
							}
							else
							{
								copyIdeaInside(fileURL, idea, ideaTarget.index, callback);
							}
						}
					};
				}
				else
				{
					Logger2.buffer.write(TAG, "CASE: Normal case - copying / moving idea inside other)");
					dialog.copyInsideAction = new Runnable()
					{
						@Override
						public void run()
						{
							if (!Settings2.isWithinFreeLimit(draggedElementCount + documentElementCount))
							{
								Logger2.logWarning(TAG, "Exceeded free version limit. Idea has total elements = " + (draggedElementCount + documentElementCount));
								pleaseStartPremiumActivity(SolarSystemViewFragment.this, DragDropDialog.UpgradeLimitReason.TOO_MANY_SUB_ELEMENTS);
								callback.onResult(false);
							}
							else
							{
								copyIdeaInside(fileURL, idea, ideaTarget.index, callback);
							}
						}
					};
					if (!isOwnChild)
					{
						dialog.moveInsideAction = new Runnable()
						{
							@Override
							public void run()
							{
								if (!sameDocument && !Settings2.isWithinFreeLimit(draggedElementCount + documentElementCount))
								{
									Logger2.logWarning(TAG, "Exceeded free version limit. Idea has total elements = " + (draggedElementCount + documentElementCount));
									pleaseStartPremiumActivity(SolarSystemViewFragment.this, DragDropDialog.UpgradeLimitReason.TOO_MANY_SUB_ELEMENTS);
									callback.onResult(false);
								}
								else
								{
									Logger2.buffer.write(TAG, ">>moveIdeaInside");
									if (isCurrentDocument(fileURL))
									{
										// The destination is fetched before removal, because
										// removing the dragged idea may shift it;
										// removeIdeaForMoving returns its new index for the view
										// refresh. Example: with children [A,B,C], moving A into C
										// moves C from index 2 to 1, so modifyIdea is called with
										// 1.
										Idea destination = solarSystem.children.get(ideaTarget.index);
										int destinationIndex = removeIdeaForMoving(idea, ideaTarget.index);
										destination.addChild(idea);
										solarSystemView.modifyIdea(destination, destinationIndex);
										updateAndSaveDocument(callback);
									}
									else
									{
										Idea copiedIdea = idea.copy(false);
										solarSystem.children.get(ideaTarget.index).addChild(copiedIdea);
										solarSystemView.modifyIdea(solarSystem.children.get(ideaTarget.index), ideaTarget.index);
										deleteIdea(fileURL, idea.identifier, callback);
									}
								}
							}
						};
					}
				}
			}
		}

		// The dialog is shown on every path that reaches this point, even when no action field was
		// set.
		FragmentManager fragmentManager = getFragmentManager();
		Logger2.buffer.write(TAG, "About to show AcceptDragDialog)");
		dialog.show(fragmentManager, "AcceptDragDialog");
	}

	@Override
	public void loadIdea(String fileURL, ConverterListener callback)
	{
		// Only the document shown here can be served; any other URL yields null through the
		// listener. fileURL must not be null when a document is loaded.
		if (ideaDocument != null && fileURL.equals(ideaDocument.fileUrl))
		{
			callback.onConverted(ideaDocument.idea);
		}
		else
		{
			callback.onConverted(null);
		}
	}

	@Override
	public void handleAdderTap(String goAfterIdentifier, CompositeView popupAnchorView)
	{
		// A new idea goes after goAfterIdentifier. If that is null or not a child, insertion
		// starts at 0. Example: after the last of 5 children (index 4), (4+1)%5 gives 0, the front
		// of the ring.
		int currentIndex = goAfterIdentifier != null ?  indexOfIdea(goAfterIdentifier):Integer.MIN_VALUE;
		int firstInsertIndex = currentIndex == Integer.MIN_VALUE ? 0 : (currentIndex + 1) % solarSystem.children.size();

		// This idea only seeds the editor; for the "new" action onEditFinished builds a separate
		// TEXT idea.
		Idea idea = Idea.createNewIdea(solarSystem, solarSystem.children.size());

		ideaEditingAction = new Bundle();
		ideaEditingAction.putInt("insertionIndex", firstInsertIndex);
		ideaEditingAction.putString("action", "new");
		showIdeaEditor(ideaEditingAction, idea);
	}

	/**
	 * Called by the inline editor. It hides the editor first. On success it either inserts a new
	 * TEXT idea at the stored insertion index, or applies the chosen theme to the edited idea,
	 * refreshes its view and saves. A failed save only shows a toast, and the tree keeps the
	 * change in memory.
	 */
	@Override
	public void onEditFinished(IdeaEditorView editorView, ThemeSelection selectedTheme, boolean success)
	{
		hideIdeaEditor();
		
		if (success)
		{
			Bundle action = editorView.luggage;
			if (action.getString("action").equals("new"))
			{
				Idea added = new Idea(ContentType.TEXT);
				selectedTheme.onIdeaChanged(added);

				int firstInserionIndex = action.getInt("insertionIndex");
				// Clamped because the child count may have dropped since the editor opened. For
				// example, a stored index of 5 with 3 children inserts at 3, the end.
				firstInserionIndex = Math.min(firstInserionIndex, solarSystem.children.size());

				solarSystem.insertChild(added, firstInserionIndex);
				solarSystemView.insertIdea(added, firstInserionIndex);

				// The same blocking save as updateAndSaveDocument, written out here so that a
				// failure shows a localized toast instead of going to a caller.
				solarSystemView.setUserInteractionState(false);

				PersistenceController.getInstance().updateDocument(ideaDocument, new BooleanCallback()
				{
					public void onResult(boolean flag)
					{
						solarSystemView.setUserInteractionState(true);
						if (!flag)
						{
							Logger2.logError(TAG, "ERROR: We could not save/update document after adding new element!");
							Settings2.showToast(Settings2.localize("DocumentSaveFailed:Message","Failed to save document"));
						}
					}
				});
			}
			else
			{
				String ideaIdentifier = editorView.luggage.getString("ideaIdentifier");
				Idea edited = solarSystem.identifier.equalsIgnoreCase(ideaIdentifier)?solarSystem:solarSystem.findChild(ideaIdentifier);

				if (edited != null)
				{
					selectedTheme.onIdeaChanged(edited);
					// When the centre itself was edited, the central view is rebound and each
					// child view is refreshed at its index. Otherwise only the matching child view
					// is refreshed, if one exists.
					if (edited == solarSystem)
					{
						solarSystemView.mCentralIdeaView.bindIdea(solarSystemView.mCentralText, edited);
						for (int i = 0, len = edited.children.size(); i < len; i++)
						{
							solarSystemView.modifyIdea(edited.children.get(i), i);
						}
					}
					else
					{
						int index = indexOfIdea(edited.identifier);
						if (index != Integer.MIN_VALUE)
						{
							solarSystemView.modifyIdea(edited, index);
						}
					}

					updateAndSaveDocument(new BooleanCallback()
					{
						public void onResult(boolean flag)
						{
							Logger2.buffer.write(TAG, "--pleaseCloseIdeaEditor: block-updateSolarSystemAndSaveDocument: success=" + flag);
							if (!flag)
							{
								Logger2.logError(TAG, "ERROR: We could not save/update document after editing!");
								Settings2.showToast(Settings2.localize("DocumentSaveFailed:Message","Failed to save document"));
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Opens the premium screen with no reason name, unlike pleaseStartPremiumActivity.
	 */
	@Override
	public void onResult(String unableToOpenSendPage)
	{
        Logger2.buffer.write(TAG, ">>pleaseStartPremiumActivity");
		startActivity(PremiumHMSActivity.createIntent(null));
	}

	@Override
	public void openSearch()
	{
		// Search and the other host screens below need a loaded document; without one they only
		// log.
		if (ideaDocument == null)
		{
			Logger2.logError(TAG, "ERROR: should not happen, no idea document");
			return;
		}

		((MainActivity) getHost()).showSearch(ideaDocument);
	}

	@Override
	public void addContent()
	{
        Logger2.buffer.write(TAG, ">>showAddContentMenu");

        // Builds a popup anchored on the add-content button. Clicks are matched by comparing item
        // titles with the same localized strings used to add the items, so the two must stay in
        // step. The photo item is added only when the device reports the camera feature.
        SolarSystemView view = solarSystemView;
        PopupMenu addContentMenu = new PopupMenu(Settings2.context, view.mAddContentButton);
        addContentMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                Logger2.buffer.write(TAG, "--buttonPressed: onMenuItemClick with title=" + item.getTitle());
                if (item.getTitle().equals(Settings2.localize("Choice.SelectImage","Select image")))
                {
                    activityResultHandler.selectImage(getActivity(), solarSystemView);
                }
                else if (item.getTitle().equals(Settings2.localize("Choice.TakePhoto","Take photo")))
                {
                    activityResultHandler.takePhoto(getActivity(), solarSystemView);
                }
                else if (item.getTitle().equals(Settings2.localize("Choice.AddWebLink","Add web link")))
                {
                	// The "new_web_link" action is what handleIdeaEditorResult checks before
                	// adding the resulting URL idea to the dock.
                	ideaEditingAction = new Bundle();
                	ideaEditingAction.putString("action", "new_web_link");
					((MainActivity) getHost()).showHtmlPage(ideaEditingAction, null);
                }
                return true;
            }
        });

        addContentMenu.getMenu().add(Settings2.localize("Choice.SelectImage","Select image"));
        if (getActivity().getPackageManager().hasSystemFeature("android.hardware.camera"))
        {
            addContentMenu.getMenu().add(Settings2.localize("Choice.TakePhoto","Take photo"));
        }
        addContentMenu.getMenu().add(Settings2.localize("Choice.AddWebLink","Add web link"));
        addContentMenu.show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Logger2.buffer.write(TAG, ">>onActivityCreated for SolarSystemViewFragment");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Forwards every activity result to the picture helper. Exceptions are logged and caught
		// here, so they do not leave this method.
		try
		{
			if (activityResultHandler != null)
			{
				activityResultHandler.handleActivityResult(requestCode, resultCode, data);
			}
		}
		catch (Exception e)
		{
			Logger2.logException(TAG, "onActivityResult - got exception", e);
		}

	}

	@Override
	public void openHelp()
	{
		startActivity(new Intent(getActivity(), HelpViewActivity.class));
	}

	@Override
	public boolean isActive()
	{
		// The fragment counts as active only between onResume and onPause.
		return isResumed();
	}

	@Override
	public void onIndexSaved()
	{
	}

	/**
	 * Pops the back stack down to and including the entry named by this fragment's tag, so that
	 * entry must have been added with the tag as its name.
	 */
	public void closeView()
	{
		((MainActivity) getHost()).getFragmentManager().popBackStack(getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	    // Registered for the fragment's whole lifetime; onDetach removes it.
	    PersistenceController.getInstance().addListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
	{
		Logger2.buffer.write(TAG, ">>onCreateView for SolarSystemViewFragment");

		// The container starts empty; showDocument adds the solar system view later, during
		// onResume.
		containerView = new SolarSystemContainerView();

		return containerView;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		PersistenceController.getInstance().removeListener(this);
		// EventBus is unregistered here as well as in onPause.
		EventBus.getInstance().unregister(this);
	}

	/**
	 * Lays out the overlays on top of whatever the CompositeView base places: the slide-up menu
	 * and, when both exist, the idea editor. It reads the enclosing fragment's fields on every
	 * measure pass.
	 */
	public class SolarSystemContainerView extends CompositeView
	{
		public SolarSystemContainerView()
		{
			super(Settings2.context);
		}

		@Override
		public void onMeasure(int widthSpec, int heightSpec)
		{
	        // An UNSPECIFIED measure spec has no usable size, so 1000 is used as the fallback
	        // width or height.
	        int parentWidth = MeasureSpec.getMode(widthSpec) != MeasureSpec.UNSPECIFIED
	                ? MeasureSpec.getSize(widthSpec) : 1000;

	        int parentHeight = MeasureSpec.getMode(heightSpec) != MeasureSpec.UNSPECIFIED
	                ? MeasureSpec.getSize(heightSpec) : 1000;

			super.onMeasure(widthSpec, heightSpec);

			if (solarMenu != null)
			{
				measureChild(solarMenu, parentWidth, parentHeight);
			}

			if (SolarSystemViewFragment.this.ideaEditorView != null && SolarSystemViewFragment.this.solarSystemView != null)
			{
				if (Settings2.isTablet())
				{
					// On tablets the editor pops up over the idea being edited
					Bundle action = SolarSystemViewFragment.this.ideaEditorView.luggage;
	
					String fileUrl = action.getString("fileURL");
					String identifier = action.getString("ideaIdentifier");
					// The editor's luggage bundle names the idea being edited. Without a matching
					// view, the popup rect is left unchanged.
					IdeaView ideaView = SolarSystemViewFragment.this.solarSystemView.findIdeaView(fileUrl, identifier);
					if (ideaView != null)
					{
						Rect displayRect = new Rect();
						SolarSystemViewFragment.this.solarSystemView.getChildDisplayRect(ideaView, displayRect);
						SolarSystemViewFragment.this.ideaEditorView.setPopupRect(displayRect);
					}
				}

				// The editor is always positioned at the container's origin.
				measureChild(SolarSystemViewFragment.this.ideaEditorView, parentWidth, parentHeight);
				setChildPosition(SolarSystemViewFragment.this.ideaEditorView, 0, 0);
			}

	    }
	}

	/**
	 * Rebuilds the screen on each resume. It reads the arguments and the state bundle saved in
	 * onPause, restores an open editor, and loads the document from the host or asks for it
	 * asynchronously. It then registers the EventBus subscribers that onPause unregisters.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		Logger2.buffer.write(TAG, ">>onResume for SolarSystemViewFragment=");

		Settings2.analytics.trackScreenView("SolarSystem");

		// Missing arguments become an empty bundle so that lookups return defaults.
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		Bundle state = Settings2.getStateBundle(TAG);

		ideaEditingAction = state.getBundle("mIdeaEditingAction");

		String fileUrl = args.getString("fileURL");
		// A saved identifier wins over the argument, so after a pause the screen reopens at the
		// level the user had drilled to.
		String ideaIdentifier = state.getString("ideaIdentifier", args.getString("ideaIdentifier"));
		everStartedEditing = state.getBoolean("mDidEverStartEditing");
		if (state.containsKey("mIdeaEditorView"))
		{

			// Any editor left over is removed before the saved one is restored, keeping a single
			// editor.
			hideIdeaEditor();

			ideaEditorView = new IdeaEditorView(state.getBundle("mIdeaEditorView"));
			ideaEditorView.setDelegate(this);
			containerView.addView(ideaEditorView);
		}

		if (solarSystemView != null)
		{
			// Interaction stays blocked while a restored editor is open.
			solarSystemView.setUserInteractionState(ideaEditorView == null);
		}
		
		Logger2.buffer.write(TAG, "--onResume: state contains " + "fileURL=" + fileUrl + ", " + "ideaIdentifier=" + ideaIdentifier);

		// When loadDocument returns null, the else branch asks the host with requestDocument and
		// finishes the setup in its listener.
		IdeaDocument document = ((MainActivity) getHost()).loadDocument(fileUrl);
		ideaDocument = document;
		if (document != null)
		{
			showDocument(document, ideaIdentifier);

			// View state saved in onPause is applied after showDocument has created the new view.
			solarSystemView.restoreState(state.getBundle("mSolarSystemView"));

			solarSystemReady = true;

			// An image that arrived while the view was not ready is added now.
			if (pendingImageIdea != null)
			{
				solarSystemView.addIdeaToDock(null, pendingImageIdea);
				pendingImageIdea = null;
			}
			if (args.getBoolean("startEditing"))
			{
				Log.d(TAG, "--onResume: Arguments contain startEditing command");
				// Only the first resume with startEditing opens the editor, and it opens on the
				// document root.
				if (!everStartedEditing)
				{

					Log.d(TAG, "--onResume: Seems we have never started editing ... doing now");
					everStartedEditing = true;
					startEditingIdea(document.idea);

				}
			}

		}
		else
		{
			Logger2.buffer.write(TAG, "--onResume: no idea document available - will ask for one");
			((MainActivity) getHost()).requestDocument(fileUrl, new LocalizationListener()
				{
				// Runs when the document arrives. It repeats the restore steps of the synchronous
				// branch but does not handle the startEditing argument. On failure the fragment
				// closes itself after a toast.
				public void onLocalization(IdeaDocument document)
				{
						if (document != null)
						{
							showDocument(document, ideaIdentifier);

							solarSystemView.restoreState(state.getBundle("mSolarSystemView"));

							solarSystemReady = true;

							if (pendingImageIdea != null)
							{
								solarSystemView.addIdeaToDock(null, pendingImageIdea);
								pendingImageIdea = null;
							}
							
						}
						else
						{
							Settings2.showToast(Settings2.localize("DocumentOpeningFailureDialog:Title", "Could not load document"));
							((MainActivity) getHost()).closeFragment(SolarSystemViewFragment.this);
						}
				}
				});
		}
		
		// Editor results from screens shown by the host arrive as ActionDispatcher events.
		// Exceptions are logged so that one bad event does not escape the subscriber.
		EventBus.getInstance().register(this, ActionDispatcher.class, new EventBus.Subscriber()
		{
			public void onEvent(Object event)
			{
			    Logger2.buffer.write(TAG, "--onResume(SolarSystemViewFragment): block: got IdeaEditingResultEvent from eventbus");
				try
				{
					handleIdeaEditorResult(SolarSystemViewFragment.this, (ActionDispatcher)event);
				
				}
				catch (Exception ee)
				{
				    Logger2.logException(TAG, "Exception during handling IdeaEditingResultEvent", ee);
				}

			}
			});
		
		// A KeyValue event names an idea to jump to. The drill stack is cleared because its saved
		// states belong to the previous drill path.
		EventBus.getInstance().register(this, KeyValue.class, new EventBus.Subscriber()
		{
			public void onEvent(Object event)
			{
			    Logger2.buffer.write(TAG, "--onResume(SolarSystemViewFragment): block: got MindmapDrillEvent from eventbus");
				KeyValue keyValue = (KeyValue)event;
				
				if (ideaDocument != null)
				{
					Idea descendant = ideaDocument.idea.findDescendant(keyValue.value);
					if (descendant != null)
					{
						drillStack.clear();
						showDocument(ideaDocument, keyValue.value);
					}
					else
					{
					    Logger2.logWarning(TAG, "WARNING: Could not find idea " + keyValue.value + " to drill into (from Mindmap)");
					}
				}
				else
				{
				    Logger2.logError(TAG, "ERROR: This should not happen - no idea document set (cannot drill from Mindmap)");
				}
			}
		});

		// A status change only refreshes the settings icon, and only when a view exists.
		EventBus.getInstance().register(this, StatusChangedEvent.class, new EventBus.Subscriber()
			{
			public void onEvent(Object payload)
			{
					if (solarSystemView != null)
					{
						solarSystemView.updateSettingsIcon();
					}
			}
			});
		// The container and the preference listener are switched on here and off in onPause.
		containerView.activate();
		Settings2.getPrefs().registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Makes the idea with ideaIdentifier the centre, falling back to the root when it is not
	 * found, and resolves a LINK so that solarSystem is the idea whose children are shown. Any
	 * previous view is detached and replaced by a new SolarSystemView inserted at index 0, below
	 * the editor and menu overlays. View state is not carried over; callers restore it afterwards
	 * when needed.
	 */
	public final void showDocument(IdeaDocument document, String ideaIdentifier)
	{
	    Logger2.buffer.write(TAG, ">>setContent: we have an idea document, ideaIdentifier=" + ideaIdentifier);
	    ideaDocument = document;
	    
	    currentIdea = document.idea.findDescendant(ideaIdentifier);
	    
	    if (currentIdea == null)
	    {
	    	Logger2.logError(TAG, "--setContent: ERROR: Could not found idea within the document, displaying root idea instead");
	    	currentIdea = ideaDocument.idea;
	    }
	    
	    solarSystem = currentIdea.isLink()?currentIdea.resolveLink():currentIdea;
	    
		if (solarSystemView != null)
		{

			if (solarSystemView.isAttachedToWindow())
			{
				solarSystemView.removeFromSuperview();
			}
			solarSystemView = null;
		}
	    	    
	    solarSystemView = new SolarSystemView(this, ideaDocument.fileUrl, currentIdea);
	    containerView.addView(solarSystemView, 0);

		solarSystemView.requestFocusFromTouch();
	    switch(Settings2.trialState)
		{
		case 1:

			break;
		}
	}

	public boolean canHandleBack()
	{
		return true;
	}

	@Override
	public void openSettings()
	{

		((MainActivity) getHost()).showSettings();

	}

	/**
	 * Drills up one level; at the root the fragment pops itself instead. Otherwise a view for the
	 * parent is built at the old view's size and given the most recent saved drill state. Two
	 * movies then run: touchA, built from the old view, and touchB, a reversed drill movie built
	 * on the new view. The new view's content stays hidden until touchB ends.
	 */
	@Override
	public void goHome()
	{
		solarSystemView.setUserInteractionState(false);

		if (!currentIdea.hasParent())
		{
			((MainActivity) getHost()).getFragmentManager().popBackStack(getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			return;
		}
	    final Idea parent = currentIdea.getParent();

		final SolarSystemView oldView = solarSystemView;
		final SolarSystemView newView = new SolarSystemView(this, ideaDocument.fileUrl, parent);
		final int widthSpec = View.MeasureSpec.makeMeasureSpec(oldView.getWidth(), View.MeasureSpec.EXACTLY);
		final int heightSpec = View.MeasureSpec.makeMeasureSpec(oldView.getHeight(), View.MeasureSpec.EXACTLY);
		newView.measure(widthSpec, heightSpec);

		if (!drillStack.isEmpty())
		{
			// drillStack works as a stack with the newest state at index 0, matching
			// drillStack.add(0, ...) in drillDownView.
			newView.restoreState(drillStack.remove(0));
			newView.refreshLayout();
		}
		containerView.addView(newView);

		final TouchConsumingView touchA = oldView.createRotateMovie(true);

		touchA.measure(widthSpec, heightSpec);

		// Staggering depends on the solar system being left, because solarSystem is reassigned
		// only below; more than 6 children turns it on.
		boolean doStaggered = solarSystem.children.size() > 6;
		final TouchConsumingView touchB = newView.prepareDrillDown(currentIdea.identifier, doStaggered);
		((SolarDrillMovieView)touchB).reversed = true;

		touchB.measure(widthSpec, heightSpec);
		// touchB goes beneath the new content at index 0, and touchA goes on top, so the leaving
		// content covers the arriving one.
		newView.addView(touchB, 0);
		newView.addView(touchA);
		
		// The parent becomes both the centre and the solar system, with no link resolution here,
		// unlike showDocument and drillDownView.
		currentIdea = parent;
		solarSystem = parent;
		
		touchA.requestPermission(new BooleanCallback()
		{
			public void onResult(boolean didEndNormally)
			{
			    Logger2.buffer.write(TAG, "Disappeareance animation completed!" + didEndNormally);
				if (didEndNormally)
				{
					touchA.removeFromSuperview();
				}
			}
		});

		solarSystemView = newView;

		solarSystemView.setContentHidden(true);
		
		touchB.requestPermission(new BooleanCallback()
		{
			public void onResult(boolean didEndNormally)
			{
			    Logger2.buffer.write(TAG, "Drill-up animation completed! didEndNormally=" + didEndNormally);
				// Cleanup runs only if no later navigation has replaced the view, so a stale movie
				// does not unhide content or remove views that another navigation now manages.
				if (didEndNormally && solarSystemView == newView)
				{
					touchB.removeFromSuperview();
					oldView.removeFromSuperview();
					solarSystemView.setContentHidden(false);

					solarSystemView.requestFocusFromTouch();
				}
			}
		});

	}

	@Override
	public void drillDown(String ideaIdentifier)
	{
		if (ideaDocument == null)
		{
			Logger2.logError(TAG, "ERROR: should not happen, no idea document");
			return;
		}

		// Only children found with findChild on solarSystem can be drilled into; any other
		// identifier is logged and ignored.
		Idea newCurrentIdea = solarSystem.findChild(ideaIdentifier);
		if (newCurrentIdea != null)
		{

			drillDownView(newCurrentIdea, ideaIdentifier);

		}
		else
		{
			Logger2.logWarning(TAG, "LOGIC ERROR: Could not find idea with identifier " + ideaIdentifier + " for drill-down");
		}

	}

	/**
	 * Drills into newCurrentIdea. It resolves a LINK as showDocument does, builds the child view
	 * at the old view's size, pushes the old view's state onto drillStack for goHome, and plays
	 * two movies inside the new view. oldView is detached right after its state and drill movie
	 * are taken, so the completion handlers check attachment before removing anything.
	 */
	private void drillDownView(Idea newCurrentIdea, String ideaIdentifier)
	{
		currentIdea = newCurrentIdea;
		
		solarSystem = currentIdea.isLink()?currentIdea.resolveLink():currentIdea;
		
		solarSystemView.setUserInteractionState(false);

		final SolarSystemView oldView = solarSystemView;
		final SolarSystemView newView = new SolarSystemView(this, ideaDocument.fileUrl, currentIdea);
		final int widthSpec = View.MeasureSpec.makeMeasureSpec(oldView.getWidth(), View.MeasureSpec.EXACTLY);
		final int heightSpec = View.MeasureSpec.makeMeasureSpec(oldView.getHeight(), View.MeasureSpec.EXACTLY);
		newView.measure(widthSpec, heightSpec);
		containerView.addView(newView);

		// The layering is the reverse of goHome: the new view's rotate movie goes beneath at index
		// 0 and the old view's drill movie on top.
		final TouchConsumingView touchA = newView.createRotateMovie(false);
		newView.addView(touchA, 0);
		touchA.measure(widthSpec, heightSpec);

		// Here staggering depends on the new solarSystem, reassigned above, having more than 6
		// children.
		boolean doStaggered = solarSystem.children.size() > 6;
		final TouchConsumingView touchB = oldView.prepareDrillDown(ideaIdentifier, doStaggered);
		newView.addView(touchB);
		touchB.measure(widthSpec, heightSpec);

		// State is pushed before oldView is detached; goHome later restores it into the parent
		// view.
		drillStack.add(0, oldView.createState());
		oldView.removeFromSuperview();

		solarSystemView = newView;

		touchA.requestPermission(new BooleanCallback()
		{
			public void onResult(boolean didEndNormally)
			{
			    Logger2.buffer.write(TAG, "Appearance animation completed! didEndNormally=" + didEndNormally);
				if (didEndNormally)
				{
					if (touchA.isAttachedToWindow())
					{
						touchA.removeFromSuperview();
					}
				}
			}
		});

		solarSystemView.setContentHidden(true);

		touchB.requestPermission(new BooleanCallback()
		{
			public void onResult(boolean didEndNormally)
			{
			    Logger2.buffer.write(TAG, "Drill-down animation completed! didEndNormally=" + didEndNormally);
				if (didEndNormally)
				{
					if (touchB.isAttachedToWindow())
					{
						touchB.removeFromSuperview();
					}
					if (oldView.isAttachedToWindow())
					{
						oldView.removeFromSuperview();
					}

					// Content is shown only if this view is still current when the movie ends.
					if (solarSystemView == newView)
					{
						solarSystemView.setContentHidden(false);
						solarSystemView.requestFocusFromTouch();
					}
				}
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// This fragment's state is saved in onPause through the state bundle, not in outState.
		Logger2.buffer.write(TAG, ">>onSaveInstanceState for SolarSystemViewFragment (doing nothing)");
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Logger2.buffer.write(TAG, ">>onStart for SolarSystemViewFragment");
	}

	/**
	 * Saves everything onResume needs into a fresh state bundle under TAG and detaches the
	 * listeners. solarSystemReady becomes false first, so images delivered while paused are held
	 * in pendingImageIdea.
	 */
	@Override
	public void onPause()
	{

		Logger2.buffer.write(TAG, ">>onPause for SolarSystemViewFragment");
		super.onPause();

		Settings2.markStartTime();

	    solarSystemReady = false;
	    EventBus.getInstance().unregister(this);
		containerView.deactivate();

		Bundle state = Settings2.putEmptyStateBundle(TAG);

		// ideaIdentifier is written as soon as there is a centre, and written again below together
		// with fileURL when a document is loaded.
		if (currentIdea != null) {
			state.putString("ideaIdentifier", currentIdea.identifier);
		}
		
		state.putBoolean("mDidEverStartEditing", everStartedEditing);

		if (ideaEditorView != null)
		{
			state.putBundle("mIdeaEditorView", ideaEditorView.saveState());
		}

		if (ideaEditingAction != null)
		{
			state.putBundle("mIdeaEditingAction", ideaEditingAction);
		}

		if (ideaDocument != null && currentIdea != null)
		{
			Logger2.buffer.write(TAG, "--onPause: storing fileURL=" + ideaDocument.fileUrl + ", ideaIdentifier=" + currentIdea.identifier);
			state.putString("fileURL", ideaDocument.fileUrl);
			state.putString("ideaIdentifier", currentIdea.identifier);
		}

		if (solarSystemView != null)
		{
			// View state is stored under mSolarSystemView, which onResume passes to restoreState
			// after showDocument.
			state.putBundle("mSolarSystemView", solarSystemView.createState());
		}

		Settings2.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
	}


	public void drillBackAnimationCompleted()
	{
		
	}

	@Override
	public void share()
	{
		if (ideaDocument == null)
		{
			Logger2.logError(TAG, "ERROR: should not happen, no idea document");
			return;
		}

		((MainActivity) getHost()).showSharing(ideaDocument, ideaDocument.idea.identifier);

		removeSolarMenu();
	}

	@Override
	public void print()
	{
		if (ideaDocument == null)
		{
			Logger2.logError(TAG, "ERROR: should not happen, no idea document");
			return;
		}

		IdeaDocument document = ideaDocument;
		// Prints through the system PrintManager, using a PdfPrintAdapter over the current
		// document, then closes the menu.
		Activity activity = (MainActivity) getHost();
		Logger2.buffer.write("MainActivity", ">>printIdea: doc=" + document);
		PrintManager printManager = (PrintManager) activity.getSystemService("print");
		printManager.print("Mindly Document", new PdfPrintAdapter(activity, document), null);

		removeSolarMenu();
	}

	@Override
    public void openMindmap()
	{
		if (ideaDocument == null)
		{
			Logger2.logError(TAG, "ERROR: should not happen, no idea document");
			return;
		}
		
		((MainActivity) getHost()).showMindmap(ideaDocument, ideaDocument.idea.identifier);
		removeSolarMenu();
    }

	@Override
	public void openMenu()
	{
		// Removes any open menu first so that only one is attached. The blur provider reads
		// solarSystemView when asked, so it blurs whichever view is current at that time. Both the
		// grid and the panel report to a new SolarMenuController.
		removeSolarMenu();

		Settings2.analytics.trackScreenView("SolarMenu");
		SolarMenuController controller = new SolarMenuController(this);

		BlurDrawable.ViewProvider blurFromView = new BlurDrawable.ViewProvider()
		{
			@Override
			public CompositeView getView()
			{
				return solarSystemView;
			}
		};

		IdeaGridView myList = new IdeaGridView();
		myList.setDelegate(controller);

		myList.addCell(3, Settings2.localizeUpperWrapped("Choice.Home", "Home"), SvgIcon.HOME_ICON, SvgIcon.HOME_ICON_ACTIVE);
		myList.addCell(5, Settings2.localizeUpperWrapped("Choice.Mindmap", "Mindmap"), SvgIcon.OPEN_MINDMAP_ICON, SvgIcon.OPEN_MINDMAP_ICON_ACTIVE);
		myList.addCell(2, Settings2.localizeUpperWrapped("Choice.Print", "Print"), SvgIcon.PRINT_ICON, SvgIcon.PRINT_ICON_ACTIVE);
		myList.addCell(4, Settings2.localizeUpperWrapped("Choice.Share", "Share"), SvgIcon.SHARE_ICON, SvgIcon.SHARE_ICON_ACTIVE);

		// Search is a full-version feature: the search field is built only while the trial is active.
		SearchField searchField = Settings2.isTrialActive() ? new SearchField(new CloseButtonListener(controller)) : null;

		SlideUpPanel menu = new SlideUpPanel(blurFromView, myList, searchField);
		menu.setDelegate(controller);

		solarMenu = menu;
		containerView.addView(solarMenu);
	}

	@Override
	public void onCompleteChanged(boolean complete, String fileUrl)
	{
	    Logger2.buffer.write(TAG, ">>batchUpdateDone in SolarSystemViewFragment");
	}
	
	/**
	 * Stores the picture as a PNG attachment keyed by ImageKey.fromSha1 of its bytes, then creates
	 * an IMAGE idea for the dock. The idea is made only after the attachment store succeeds; on
	 * failure or a null image nothing happens. If the view is not ready, the idea waits in
	 * pendingImageIdea until onResume or the document request adds it, and a newer image replaces
	 * an older waiting one.
	 */
	@Override
	public void deliverImage(DecodedImage decodedImage)
	{
		if (decodedImage != null)
		{
			final Bitmap bitmap = decodedImage.bitmap;

		    byte[] imageBytes = ViewCompatHelpers.bitmapToPngBytes(bitmap);

		    final ImageKey key = ImageKey.fromSha1(imageBytes, "png");

		    ByteArrayInputStream inputStream = new ByteArrayInputStream(imageBytes);
		    
			PersistenceController.getInstance().mState.storeAttachment2(key, inputStream, new BooleanCallback()
			{

				@Override
				public void onResult(boolean success)
				{
					if (success)
					{
					    Idea newIdea = new Idea(ContentType.IMAGE);
					    newIdea.setImage(bitmap, key);

					    if (solarSystemReady)
					    {
						    solarSystemView.addIdeaToDock(null, newIdea);
					    }
					    else
					    {
					    	// shown once the solar system view is ready (see onResume)
					    	pendingImageIdea = newIdea;
					    }
					}
				}
			});
		}
	}

	@Override
	public void onProxyAdded(DocumentSummary proxy)
	{
	}

	@Override
	public void onProxyUpdated(DocumentSummary proxy)
	{
		// Reloads when the shown document has changed. If the central idea still exists, the view
		// is rebuilt with showDocument and the previous view state is reapplied, so the position
		// survives. Otherwise the fragment closes.
		Logger2.buffer.write(TAG, ">>documentUpdated in SolarSystemViewFragment");

		// The document being displayed here has been updated: refresh
		if (ideaDocument != null && proxy.fileUrl.equals(ideaDocument.fileUrl))
		{
			((MainActivity) getHost()).requestDocument(proxy.fileUrl, new LocalizationListener()
				{
				public void onLocalization(IdeaDocument document)
				{
				    if (document != null)
				    {
				    	if (document.idea.findDescendant(currentIdea.identifier) != null)
				    	{
							// State is captured from the old view before showDocument replaces it.
							Bundle state = solarSystemView.createState();
				    	    showDocument(document, currentIdea.identifier);
							solarSystemView.restoreState(state);
				    	}
				    	else
				    	{
				    		Logger2.logWarning(TAG, "We are closing document view as its central idea appears to have been deleted");
				    		((MainActivity) getHost()).closeFragment(SolarSystemViewFragment.this);
				    	}
				    }
				    else
				    {
				    	Logger2.logWarning(TAG, "--documentUpdated(block): loadIdeaDocument returned NULL!");
				    }
				}
				});
		}
	}

	@Override
	public void onDocumentDeleted(String fileURL)
	{
		// Closes the fragment when its own document was deleted; without a loaded document there
		// is nothing to close.
		if (ideaDocument == null)
		{
		//don't care
		}
		else if (ideaDocument.fileUrl.equals(fileURL))
		{
			((MainActivity) getHost()).getFragmentManager().popBackStack(getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		
	}

	@Override
	public void onCleared()
	{
	}


}
