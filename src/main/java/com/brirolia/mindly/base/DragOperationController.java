/*
 * Coordinates dragging an idea view between three kinds of target: a drop target found by the
 * host, a dock area that holds at most one idea, and a delete area. A gesture source asks
 * canStartDrag, onDropOnto starts the drag, onDragMove repositions the view and recomputes the
 * destination, and onDragEndedInDock or onDragEnd finishes it. Drops go through host calls that
 * report back via callbacks, ending in endDragOperation on success or in cancelDrag, which
 * animates the view back. The docked idea lives in the static DragControllerState, so every
 * controller in the process shares it and it outlives any single controller.
 */
package com.brirolia.mindly.base;

import app.animation.DeleteAreaView;
import app.animation.DockAreaView;
import app.animation.DragAnimationListener;
import app.animation.IdeaGestureListener;
import app.animation.ToolbarSize;
import app.common.BooleanCallback;
import app.common.ConverterListener;
import app.common.Logger2;
import app.model.Idea;
import app.ui.Settings2;
import app.view.compat.ViewCompatHelpers;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.animation.DecelerateInterpolator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/*
 * Controls how an idea functions during drag operations on the solar system
 */

public class DragOperationController implements IdeaGestureListener, IdeaView.IdeaViewDelegate {
	
	/**
	 * Held weakly so the controller does not keep its host alive; isOperative treats a cleared
	 * reference like an inactive host, and the load, accept and delete callbacks check it before
	 * touching the host or the view.
	 */
	public WeakReference<Host> hostRef;

	/**
	 * Non-null only between onDropOnto and endDragOperation; canStartDrag refuses a new drag while
	 * it is set, and onDragMove, onDragEndedInDock and cancelDrag do nothing when it is null.
	 */
	public IdeaView draggedIdeaView;
	public DragSource dragSource;
	/**
	 * Where the view would land if released now; reset to NONE at drag start and recomputed by
	 * updateCurrentDestination, which onDragEndedInDock calls once more before acting on it.
	 */
	public Destination currentDestination;	
	
	/**
	 * Services the controller needs from the screen that owns it: its views, loading and storing
	 * ideas, hit testing and return locations, and its active state.
	 */
	public interface Host {
		void refreshViews();
		void beginDrag(Point location, boolean shouldScaleWhenDropped);
		void setDragging(boolean dragging);
		void loadIdea(String ideaURL, ConverterListener converterListener);
		void acceptIdea(String ideaURL, Idea ideaOrNil, BooleanCallback callback);
		void deleteIdea(String ideaURL, String id, BooleanCallback callback);
		float distanceTo(Point location_screen);
		void setDragActive(boolean dragActive);
		DeleteAreaView getSolarSystem();
		DockAreaView getDockArea();
		Point findReturnLocation(String groupId, String id, CompositeView currentContainerIfAny);
		Point findDropTargetAt(Point location_screen);
		FragmentManager getFragmentManager();
		boolean isActive();
	}
	
	/**
	 * Where the current drag began: DOCK when the dragged idea is the docked one, otherwise
	 * DELEGATE. endDragOperation resets it to NONE, and before the first drag the field is still
	 * null.
	 */
	public enum DragSource {
		/**
		 * Each constant's toString returns its own name, the same text the default enum toString
		 * would give.
		 */
		NONE {
			@Override
			public String toString() {
				return "NONE";
			}
		},
		DELEGATE {
			@Override
			public String toString() {
				return "DELEGATE";
			}
		},
		DOCK {
			@Override
			public String toString() {
				return "DOCK";
			}
		}
	}	
	
	/**
	 * NONE at drop time cancels the drag; each other value selects one branch of
	 * onDragEndedInDock.
	 */
	public enum Destination {
		NONE {
			@Override
			public String toString() {
				return "NONE";
			}
		},
		DELEGATE {
			@Override
			public String toString() {
				return "DELEGATE";
			}
		},
		DELETE {
			@Override
			public String toString() {
				return "DELETE";
			}
		},
		DOCK {
			@Override
			public String toString() {
				return "DOCK";
			}
		}
	}

	/**
	 * The reference must be set first, since dockAreaView() and the other helpers read the host
	 * through it. The controller then becomes the dock's drag delegate, clears the dragging flag
	 * and rebuilds the dock from the shared state, so an idea docked under an earlier controller
	 * shows again.
	 */
	public DragOperationController(Host aHost) {
		super();
		hostRef = new WeakReference<Host>(aHost);		

		dockAreaView().setDragDelegate(this);
		hostRef.get().setDragging(false);
		this.updateDockAreaViewContents();		
	}	
	
	@Override
	public IdeaGestureListener createDragSession(IdeaView sender) {
		// Every gesture session gets this same controller, so only one drag can run at a time, as
		// canStartDrag enforces.
		return this;
	}
	/*
	 * IdeaGestureListener
	 */
	
	@Override
	public boolean canStartDrag() {
		return isOperative() && draggedIdeaView == null;
	}	

	@Override
	public void onDropOnto(IdeaView draggedView, Point location) {
        Logger2.buffer.write(LOG_SECTION, ">>handleDragStart at " + location);

        // Both areas are shown so they can act as targets while the view moves.
        solarSystemView().setHidden(false);
		dockAreaView().setHidden(false);
		this.currentDestination = Destination.NONE;
		this.draggedIdeaView = draggedView;
		// Making the controller the view's delegate routes its taps to onSingleTap and
		// onDoubleTap, which ignore them during the drag.
		this.draggedIdeaView.setDelegate(this);
		
		// If the dragged idea view lives in another container,
		// move it into the dock area's container
		if(this.draggedIdeaView.superView() != dockAreaView().superView()) {
			this.draggedIdeaView.removeFromSuperview();
			dockAreaView().superView().addView(this.draggedIdeaView);
		}				
		
	    this.draggedIdeaView.setCenterLocation(location); // put the view where our finger is
	    hostRef.get().setDragging(true);
	    hostRef.get().setDragActive(true);		
		
	    // The source is decided by identity: if the dragged view's ideaId equals the docked idea's
	    // identifier, the drag came from the dock. The docked copy is then hidden and the
	    // destination computed at once, so a release without moving still has one; host beginDrag
	    // gets true here and false for a delegate drag.
	    if(this.dockedIdea()!=null && this.draggedIdeaView.ideaId.equals(this.dockedIdea().identifier)) {
			Logger2.buffer.write(LOG_SECTION, "CASE: Dragging idea from DOCK");
			
			this.dragSource = DragSource.DOCK;
			dockAreaView().dockedView.setHidden(true); // while in the drag, we do not show anything as "docked". it is all done by the drag view
			this.updateCurrentDestination();
		    hostRef.get().beginDrag(location, true);
		} else {
			Logger2.buffer.write(LOG_SECTION, "CASE: Dragging idea from DELEGATE");

			// A delegate drag starts at scale 0.55, the same default updateCurrentDestination
			// applies away from the dock and delete areas, and fades alpha from 0.7 to 1 over 200
			// ms. Its destination stays NONE until the first move.
			this.dragSource = DragSource.DELEGATE;	
	    	this.draggedIdeaView.setAlpha(0.7f);
			this.draggedIdeaView.setScale(0.55f);

        	Logger2.buffer.write(LOG_SECTION, "DEBUG: Animations block - STARTING");
			
        	// Animate the transition
		    this.draggedIdeaView.animate().setDuration(200)
		    .alpha(1);
	    	
			hostRef.get().beginDrag(location, false);				
	        Logger2.buffer.write(LOG_SECTION, "DEBUG: Animations block - ENDING");
		}		
	}
	
	@Override
	public void onDragMove(Point location) {
        Logger2.buffer.write(LOG_SECTION, ">>handleDragUpdateAt at "+location);
		
		// Moves that arrive after the drag has ended or been cancelled are dropped here.
		if(this.draggedIdeaView!=null) {
	        this.draggedIdeaView.setCenterLocation(location); // put the view where our finger is

	    	this.updateCurrentDestination();
		}
	}
	
	@Override
	public void onDragEnd(Point location) {
        Logger2.buffer.write(LOG_SECTION, ">>handleDragCancel(location) at location " + location);	
		// A gesture that ends this way never commits; it always takes the animated return path.
		this.cancelDrag();
	}
	
	@Override
	public void onDragEndedInDock(Point location) {
        Logger2.buffer.write(LOG_SECTION, ">>handleDragDoneAt(location) at location " + location);
        final Destination targetDelegate = Destination.DELEGATE;
        final Destination targetDelete = Destination.DELETE;
        final Destination targetDock = Destination.DOCK;

		// Guards against a second end after endDragOperation has already cleared the view.
		if(this.draggedIdeaView==null) {
            Logger2.warn(LOG_SECTION, "--handleDragDoneAt: We already terminated drag");				
			return;
		}
		
		// The decision uses the view's own screen centre, not the passed location, which is only
		// logged; re-applying it and recomputing makes the destination match where the view
		// actually is.
		Point locationOnScreen = this.draggedIdeaView.screenCenterLocation();		
		this.draggedIdeaView.setCenterLocation(locationOnScreen); // So we can recompute the destination based on this
		this.updateCurrentDestination();
		
		if(this.currentDestination == Destination.NONE) {
            Logger2.buffer.write(LOG_SECTION, "Fine, too long away from any target so we just cancel the whole show");
			this.cancelDrag();
			return;
		}
		
		// Snap the view onto its target before committing: 0.7 is kept for a delegate drop, the
		// dock uses its own scale for the view, and the delete area uses its height ratio. A
		// delegate drop with no target under the centre keeps its current position.
		float newScale = 0.7f;
		if(this.currentDestination == targetDock) {
			this.draggedIdeaView.setCenterLocation(dockAreaView().screenCenterLocation());
			newScale = dockAreaView().computeScale(this.draggedIdeaView);
		} else if(this.currentDestination == targetDelete) {
			this.draggedIdeaView.setCenterLocation(solarSystemView().screenCenterLocation());
			newScale = solarSystemView().heightRatio(this.draggedIdeaView);
		} else if(this.currentDestination == targetDelegate) {
			Point newLoc = hostRef.get().findDropTargetAt(locationOnScreen);
			if(newLoc!=null) {
				this.draggedIdeaView.setCenterLocation(newLoc);
			}
		}
		
		this.draggedIdeaView.setScale(newScale);
		if(this.currentDestination == targetDelete) {
			// Only a delete that comes from a delegate goes through the host's deleteIdea, and
			// only after confirmation; dismissing the dialog runs onCancelAction and so
			// cancelDrag.
			if(this.dragSource == DragSource.DELEGATE) {
				AcceptDeleteDialog deleteDialog = new AcceptDeleteDialog();
				deleteDialog.onCancelAction = new Runnable() {
        			@Override
        			public void run() {
        				DragOperationController.this.cancelDrag();
        			}
        		};
        		deleteDialog.onDeleteAction = new Runnable() {
        			@Override
        			public void run() {
        				if(isOperative()==false) {
        		            Logger2.buffer.write(LOG_SECTION, "Ignoring deleteAction block - we are not operative");        					
        					return;
        				}
        				
        				// The view's groupId and ideaId identify the idea to the host. On success
        				// the drag ends with the view removed; on failure a toast is shown and the
        				// view animates back.
        				hostRef.get().deleteIdea(DragOperationController.this.draggedIdeaView.groupId, DragOperationController.this.draggedIdeaView.ideaId, new BooleanCallback(){
        			          @Override
        			          public void onResult(final boolean result)
        			          {
        			        	if(isOperative()==false) {
        					        Logger2.buffer.write(LOG_SECTION, "Ignoring deleteAction block - we are not operative");        					
        		    				return;
        		            	}        			          
        			          
        		        		if(result) {
        		                    Logger2.buffer.write(LOG_SECTION, "DEBUG: Success with deleting idea");

        		        			if(DragOperationController.this.dragSource == DragSource.DOCK) {
        		        				setDockedIdea(null, null);
        		        			}
        		                    DragOperationController.this.endDragOperation();							
        		        		} else {
        		                    Logger2.buffer.write(LOG_SECTION, "ERROR: Failed to delete idea..canceling drag");
    		                	    Settings2.showToast(Settings2.localize("FailedToDeleteElement:Message", "Failed to delete element"));

    		            		    DragOperationController.this.cancelDrag();		
        		        		}
        			          }
        		          });	
        			}
           		};
           		
    			// Both runnables are assigned before show, because onCreateDialog builds its item
    			// list from onDeleteAction.
    			FragmentManager fm = hostRef.get().getFragmentManager();
                Logger2.buffer.write(LOG_SECTION, "About to show AcceptDeleteDialog)");
        		deleteDialog.show(fm, "AcceptDeleteDialog");	
			} else {
				// If this came from the dock, we simply do it without asking
				solarSystemView().swallowIdeaView();
				// A dock-sourced delete clears only the shared docked idea; the host's deleteIdea
				// is not called on this path.
				setDockedIdea(null, null);							
				
				this.endDragOperation();
			}
		} else if(this.currentDestination == targetDelegate) {
			// fetchDockedIdea yields the idea being dragged: for a delegate source it is found
			// inside the loaded root, for a dock source it is the docked idea. A null result is
			// reported as a failed load and cancels the drag.
			this.fetchDockedIdea(new ConverterListener() {
	        	@Override
	        	public void onConverted(final Idea ideaOrNil)
	        	{
    	        	if(isOperative()==false) {
    			        Logger2.buffer.write(LOG_SECTION, "Ignoring afterLoadingDraggedIdea block - we are not operative");
    					return;
    	        	}
	        		
					if(ideaOrNil == null) {					    
                        Logger2.buffer.write(LOG_SECTION, "ERROR: Failed to load idea..canceling drag");
	                	Settings2.showToast(Settings2.localize("DocumentOpeningFailureDialog:Title", "Could not open document"));
		                DragOperationController.this.cancelDrag();
					} else {
						// The host receives the idea under the dragged view's groupId. When the
						// drag began at the dock, a successful hand-over also empties the dock, so
						// the idea moves rather than being copied.
						hostRef.get().acceptIdea(DragOperationController.this.draggedIdeaView.groupId, ideaOrNil, new BooleanCallback(){
				          @Override
				          public void onResult(final boolean result)
				          {
				        	if(isOperative()==false) {
						        Logger2.buffer.write(LOG_SECTION, "Ignoring acceptDraggedIdea block - we are not operative");        					
					            return;
				            }				        	  
				        	  
			        		if(result) {
			        			Logger2.buffer.write(LOG_SECTION, "DEBUG: Success!");

			        			if(DragOperationController.this.dragSource == DragSource.DOCK) {
			        				setDockedIdea(null, null);
			        			}
					            DragOperationController.this.endDragOperation();							
			        		} else {
							    DragOperationController.this.cancelDrag();		
			        		}
				          }
				        });						
					}
		    	}
			});			
		} else if(this.currentDestination == targetDock) {
			// Docking replaces whatever was docked: the view is taken into the dock, and
			// setDockedIdea stores the idea with the view's groupId as its URL and rebuilds the
			// dock contents.
			this.fetchDockedIdea(new ConverterListener() {
	        	@Override
	        	public void onConverted(final Idea ideaOrNil) {						
    	        	if(isOperative()==false) {
    			        Logger2.buffer.write(LOG_SECTION, "Ignoring afterLoadingDockedIdea block - we are not operative");
    					return;
    	        	}

					if(ideaOrNil == null) {
                        Logger2.buffer.write(LOG_SECTION, "ERROR: Failed to load idea..canceling drag");
	                	Settings2.showToast(Settings2.localize("DocumentOpeningFailureDialog:Title", "Could not open document"));
						
		                DragOperationController.this.cancelDrag();
					} else {
						dockAreaView().takeIdeaViewInside(DragOperationController.this.draggedIdeaView);
						setDockedIdea(DragOperationController.this.draggedIdeaView.groupId, ideaOrNil);
						DragOperationController.this.endDragOperation();
					}
				}
			});			
		} else {			
            Logger2.buffer.write(LOG_SECTION, "ERROR: This should never happen");			
		}
	}	
	
	/*
	 * IdeaViewDelegate
	 */
	
	// handleSingleTap
	@Override
	public void onSingleTap(IdeaView aView) {
        // Views whose delegate is this controller, the dragged view and the docked view built in
        // updateDockAreaViewContents, get their taps logged and ignored.
        Logger2.buffer.write(LOG_SECTION, "Ignoring single tap on idea view - dragged view");
	}
	
	// handleDoubleTap
	@Override
	public void onDoubleTap(IdeaView aView) {
        Logger2.buffer.write(LOG_SECTION, "Ignoring double tap on idea view - dragged view");				
	}

	/**
	 * Docks an idea without a drag; it replaces any docked idea and rebuilds the dock view through
	 * setDockedIdea.
	 */
	public void addNewIdeaToDock(final String groupId, final Idea theIdea) {
        Logger2.buffer.write(LOG_SECTION, ">>addNewIdeaToDock in DragOperationContorller with idea="+theIdea + " from URL="+groupId);    			

        setDockedIdea(groupId, theIdea);
	}
	
	/**
	 * Delivers the dragged idea to the listener. A delegate source needs the host to load the
	 * document by groupId and then the descendant matching ideaId; a failed load passes null on.
	 * Any other source answers synchronously with the shared docked idea, which may also be null.
	 */
	public void fetchDockedIdea(final ConverterListener l) {		
		if(this.dragSource == DragSource.DELEGATE) {
			// Load the root idea and then find the specific idea in it
			hostRef.get().loadIdea(this.draggedIdeaView.groupId, new ConverterListener() {
	        	@Override
	        	public void onConverted(final Idea ideaOrNil) {
					// ideaOrNil is the root idea - but we really need the individual subidea for this specific drag view
					if(ideaOrNil==null)
						l.onConverted(null);
					else
						l.onConverted(ideaOrNil.findDescendant(DragOperationController.this.draggedIdeaView.ideaId));
				}
			});
		} else {
			// The idea is already docked here
			l.onConverted(dockedIdea());
		}
	}
	
	/**
	 * Both areas are looked up from the host on every call rather than cached.
	 */
	public DeleteAreaView solarSystemView() {
		return hostRef.get().getSolarSystem();
	}
	public DockAreaView dockAreaView() {
		return hostRef.get().getDockArea();
	}	
	/**
	 * Reads the process-wide state, not a field of this controller.
	 */
	public final Idea dockedIdea() {
		return DragControllerState.getInstance().dockedIdea;
	}	

	/**
	 * Tag for every log line here, including those written from the static nested classes.
	 */
	private static final String LOG_SECTION = "DragOperationController";	
	
	/**
	 * False when the host reference is missing or cleared or the host reports itself inactive;
	 * callbacks use it to return early rather than touch a host that is gone.
	 */
	public final boolean isOperative() {
		return hostRef!=null && hostRef.get()!=null && hostRef.get().isActive();
	}
	
	public void endDragOperation() {
        Logger2.buffer.write(LOG_SECTION, ">>endDragOperation");

		// This shared function serves as a cleanup point
		// for successful and non-successful drag operations
		if(this.draggedIdeaView!= dockAreaView().dockedView && this.draggedIdeaView!=null) {
            Logger2.buffer.write(LOG_SECTION, "endDragOperation: removing mDraggedIdeaView with parent" + this.draggedIdeaView.getParent());
        	            
        	// Reached only when the dock has not adopted this view as its dockedView; a view the
        	// dock holds is left in place.
        	this.draggedIdeaView.setHidden(true);
        	this.draggedIdeaView.removeFromSuperview();
        }
        // Clearing the view here is what lets canStartDrag accept the next drag.
        this.draggedIdeaView = null;
        
        this.dragSource = DragSource.NONE;
        hostRef.get().setDragging(false);
        // Drag stays active while an idea is docked, matching updateDockAreaViewContents.
        hostRef.get().setDragActive(this.dockedIdea()==null? false:true);
        if(hostRef!=null && hostRef.get()!=null) {
        	hostRef.get().refreshViews();
        }
	}
	
	public void cancelDrag() 
	{
        Logger2.buffer.write(LOG_SECTION, ">>handleDragCancel");		
		
		if(this.draggedIdeaView==null) {
            Logger2.buffer.write(LOG_SECTION, "--handleDragCancel: We already canceled drag");			
			return;
		}
		
    	// All animations run for 200 ms with deceleration; each play call adds one without
    	// ordering, so position and scale change together.
    	AnimatorSet animatorSet = new AnimatorSet();
	    animatorSet.setInterpolator(new DecelerateInterpolator());
	    animatorSet.setDuration(200);    	
	    
    	// A delegate-sourced view goes back to where the host places that idea, if it finds a
    	// spot, and shrinks to 0.55; without a location only the scale animates.
    	if(this.dragSource == DragSource.DELEGATE) {
            Logger2.buffer.write(LOG_SECTION, "CASE: We should return dragged view to the solar system");
            
	        // Animate the transition
            String viewGroupId = this.draggedIdeaView.groupId;
            String viewId = this.draggedIdeaView.ideaId;
            CompositeView currentContainerIfAny = this.draggedIdeaView.superView();
            Point dest = null;
            if(hostRef!=null && hostRef.get()!=null) {
            	// get the position for this particular idea view so we can return it there
    			dest = hostRef.get().findReturnLocation(viewGroupId, viewId, currentContainerIfAny);
            }
		    if(dest!=null) {
			    // ObjectAnimator drives the view through its OwnXCenter and OwnYCenter properties,
			    // so the view needs matching int setters.
			    animatorSet.play(ObjectAnimator.ofInt(this.draggedIdeaView, "OwnXCenter", dest.x));
				animatorSet.play(ObjectAnimator.ofInt(this.draggedIdeaView, "OwnYCenter", dest.y));
		    }
	    	
		    animatorSet.play(ObjectAnimator.ofFloat(
		    		this.draggedIdeaView, "scale", this.draggedIdeaView.getScaleX(), 0.55f));
		  
    	} else {
            Logger2.buffer.write(LOG_SECTION, "CASE: We should return dragged view to the dock");

		    // Any other source returns to the dock centre, expressed in the coordinates of the
		    // view's current container, and to the scale the dock uses for this view.
		    Point dest = dockAreaView().centerLocationInView(this.draggedIdeaView.superView()); // set the target position for the drag view
		    animatorSet.play(ObjectAnimator.ofInt(this.draggedIdeaView, "OwnXCenter", dest.x));
			animatorSet.play(ObjectAnimator.ofInt(this.draggedIdeaView, "OwnYCenter", dest.y));

			float newScale = dockAreaView().computeScale(this.draggedIdeaView);
			animatorSet.play(ObjectAnimator.ofFloat(
					this.draggedIdeaView, "scale", this.draggedIdeaView.getScaleX(), newScale));
    	}
		
    	// cancelDrag itself never clears draggedIdeaView or dragSource.
    	animatorSet.addListener(new DropAnimationListener(this));
    	animatorSet.start();		
	}	
	
	/**
	 * Lazily created singleton, synchronized on the class, that holds the docked idea and its URL;
	 * being static, it is shared by all controllers and survives the one that set it.
	 */
	public static class DragControllerState {
		public static DragControllerState instance = null;

		public Idea dockedIdea;
		public String dockedUrl;		

		private DragControllerState() {
		}
		
		public static synchronized DragControllerState getInstance() {
			if(instance==null) {				
				instance = new DragControllerState();				
			} 
			
			return instance;
		}		
	}		
	
	/**
	 * A null idea empties the dock. A non-null idea is prepared for docking before the dock view
	 * is rebuilt from the new state, so the rebuilt view binds the prepared idea.
	 */
	public final void setDockedIdea(String theURL, Idea theIdea) {
        Logger2.buffer.write(LOG_SECTION, ">>setDockedIdea in DragOperationController with idea="+theIdea + " ideaURL="+theURL);

			DragControllerState.getInstance().dockedIdea = theIdea;
		if(theIdea!=null) {
			theIdea.prepareForDocking();
		}
		DragControllerState.getInstance().dockedUrl = theURL;

		this.updateDockAreaViewContents();
	}	
	
	/**
	 * One-item confirmation dialog for deletes; its behavior comes entirely from the two runnables
	 * set by the controller.
	 */
	public static class AcceptDeleteDialog extends DialogFragment {
		
		// The containing controller should set these actions
		public Runnable onCancelAction;
		public Runnable onDeleteAction;

	    @Override
	    public void onCancel(DialogInterface dialog) {
            Logger2.buffer.write(LOG_SECTION, "Dialog was canceled");
	    	// Cancelling covers back presses and touches outside the dialog, which onCreateDialog
	    	// enables.
	    	if(this.onCancelAction!=null) {
	    		this.onCancelAction.run();
	    	}
	    }	    
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			String[] actionArray = {};
			
			// Use the Builder class for convenient dialog construction		
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// With onDeleteAction set, the list holds exactly one localized Delete item.
			final ArrayList<String> actions = new ArrayList<String>();
			if(this.onDeleteAction!=null)
				actions.add(Settings2.localize("Choice.Delete", "Delete"));
			
			// If the dialog gets recreated, the runnables are not restored
			// and the actions array will be empty. In that case, simply cancel the dialog.
			if(actions.size()<1) {   
	            Logger2.buffer.write(LOG_SECTION, "--onCreateDialog: did not get any actions (this must be a recreation attempt).");				
	    		this.dismiss();
				return new Dialog(this.getActivity());
			}
			
			actionArray = actions.toArray(actionArray);
			builder.setItems(actionArray, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The 'which' argument contains the index position
					// of the selected item
		            Logger2.buffer.write(LOG_SECTION, "Selected item " + which + " in dialog");

					// The choice is matched by its localized label rather than by index, ignoring
					// case.
					if(actions.get(which).equalsIgnoreCase(Settings2.localize("Choice.Delete", "Delete"))) {
						AcceptDeleteDialog.this.onDeleteAction.run();							
					} else {
			            Logger2.buffer.write(LOG_SECTION, "ERROR: This should not happen!");
					}
				}
			});
			
			Dialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			
			return dialog;
		}
	}

	/**
	 * Rebuilds the dock from shared state on each call: a fresh normal-size IdeaView bound to the
	 * docked URL and idea, or an empty dock. Does nothing at all when the host has no dock area.
	 */
	public final void updateDockAreaViewContents() {
        Logger2.buffer.write(LOG_SECTION, ">>updateDockAreaViewContents: dockAreaView=" + (dockAreaView()!=null) + "dockedIdea="+dockedIdea());

        if(dockAreaView()!=null) {
        	if(dockedIdea()!=null) {
            	IdeaView dockedView = new IdeaView(ToolbarSize.NORMAL);
            	dockedView.setDelegate(this);
            	dockedView.bindIdea(DragControllerState.getInstance().dockedUrl, dockedIdea());
            	dockAreaView().takeIdeaViewInside(dockedView);
        	} else {
        		dockAreaView().takeIdeaViewInside(null);
        	}
        	// Drag mode is active whenever something is docked.
        	hostRef.get().setDragActive(dockedIdea()==null? false:true);
        }
	}	
	
	/*
	 * Recomputes the drop destination and scales the dragged idea view
	 * based on its proximity to the dock and delete areas.
	 */
	public void updateCurrentDestination() 
	{
        Logger2.buffer.write(LOG_SECTION, ">>updateCurrentDestination");
		
		// Both gravity radii are 60 dp on tablets and 40 dp otherwise, scaled to pixels.
		final float deleteGravityRadius = Settings2.dpToPxScaled(Settings2.isTablet()? 60:40);
		final float dockGravityRadius = Settings2.dpToPxScaled(Settings2.isTablet()? 60:40);		
		
        Logger2.buffer.write(LOG_SECTION, "updateCurrentDestination: deleteGravityRadius,dockGravityRadius="+deleteGravityRadius+","+dockGravityRadius);
		
		Point draggedIdeaView_center_screen = this.draggedIdeaView.screenCenterLocation();

        Logger2.buffer.write(LOG_SECTION, "updateCurrentDestination: distanceToDestination " + hostRef.get().distanceTo(draggedIdeaView_center_screen));		
		
		// Reset first so that leaving a gravity zone returns the view to 0.55.
		this.draggedIdeaView.setScale(0.55f); // default scale, may be overridden below
    	
		// Check if we can find something such as a delegate card under the center of our idea view
		Point currentDragTarget = hostRef.get().findDropTargetAt(draggedIdeaView_center_screen);
		
		// Priority: a drop target under the centre wins over the dock, and the dock over the
		// delete area; the comparisons are strict, so a view exactly on a radius falls through to
		// the next case.
		if(currentDragTarget!=null) {
            Logger2.buffer.write(LOG_SECTION, "updateCurrentDestination: currentDragTarget found");
            this.currentDestination = Destination.DELEGATE;
		} else {				
    		// Otherwise, check if we are near either the dock area or the delete area
		
	    	Point dockAreaView_center_screen = dockAreaView().screenCenterLocation();
	    	float distanceToDock = ViewCompatHelpers.distance(dockAreaView_center_screen, this.draggedIdeaView.screenCenterLocation());
            Logger2.buffer.write(LOG_SECTION, "updateCurrentDestination: ViewCompatHelpers.distance(dockAreaView(),mDraggedIdeaView) = "+distanceToDock);
			
	    	if(distanceToDock< dockGravityRadius) {
	    		
	    		currentDestination = Destination.DOCK;
				float newScale;
	    		float factor = 1.1f;
	    		// The target scale, the dock's scale for this view times 1.1, is blended with 0.55
	    		// by distance over radius; if the radius is 80 px and the view is 20 px from the
	    		// dock centre, the blend ratio is 0.25.
	    		newScale = ViewCompatHelpers.lerpClamped(dockAreaView().computeScale(this.draggedIdeaView)*factor, 0.55f, distanceToDock / dockGravityRadius);

                Logger2.buffer.write(LOG_SECTION, "updateCurrentDestination: dockGravityRadius entered! scale " + newScale + "distance "+distanceToDock);	        			
	    	
				this.draggedIdeaView.setScale(newScale);	
	    	} else {
		    	Point deleteAreaView_center_screen = solarSystemView().screenCenterLocation();
		    	float distanceToDelete = ViewCompatHelpers.distance(deleteAreaView_center_screen, this.draggedIdeaView.screenCenterLocation());
				
		    	if(distanceToDelete< deleteGravityRadius) {
		    		currentDestination = Destination.DELETE;
					float newScale;
		    		float factor = 1.2f;
		    		// Same blending toward the delete area, using its height ratio for the view
		    		// times 1.2.
		    		newScale = ViewCompatHelpers.lerpClamped(solarSystemView().heightRatio(this.draggedIdeaView)*factor, 0.55f, distanceToDelete / deleteGravityRadius);

                    Logger2.buffer.write(LOG_SECTION, "updateCurrentDestination: deleteGravityRadius entered! scale "+newScale);	        			
			    	
					this.draggedIdeaView.setScale(newScale);		    		

		    	} else {
		    		// None of the above
		    		currentDestination = Destination.NONE;
		    	}
	    	}
    	}
	}	

	/**
	 * Ends the drag of its owner when the return animation ends or is cancelled.
	 */
	public static class DropAnimationListener extends DragAnimationListener {
		/**
		 * The controller is held strongly for the animation's lifetime, unlike the host, which the
		 * controller holds only weakly.
		 */
		public final DragOperationController owner;

		public DropAnimationListener(DragOperationController owner) {
			this.owner = owner;
		}
	}
}
