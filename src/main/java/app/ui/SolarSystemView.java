/*
 * Lays out and drives an Android view that shows one central idea, its child ideas spaced on a
 * ring around it, adder slots in the gaps between them, toolbar buttons, and dock and delete areas
 * used while dragging. The constructor builds these views and adds each child through insertIdea.
 * layoutRing computes all ring geometry from mCurrentAngle, mExtended and the measured size, and
 * refreshLayout, onMeasure and the mode switches rerun it. Touch drags, fling velocity and arrow
 * keys all rotate the ring through startRotation, endRotation and an AnimationState whose angle
 * comes back through onAngleChanged. Taps, button presses and keys are forwarded to the
 * SolarSystemCallbacks host, and at seven children the ring switches to an extended layout that it
 * leaves again at six.
 */
package app.ui;

import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.base.DragOperationController;
import com.brirolia.mindly.base.IdeaAdderView;
import com.brirolia.mindly.base.IdeaView;
import com.brirolia.mindly.highlights.CustomButton;
import com.brirolia.mindly.persistence.PersistenceState;

import app.animation.SolarRotationAnimator;
import app.animation.AnimationState;
import app.animation.DeleteAreaView;
import app.animation.DockAreaView;
import app.animation.FlingAnimator;
import app.animation.IdeaGestureListener;
import app.animation.TouchConsumingView;
import app.animation.ParentIdeaView;
import app.animation.SolarAppearanceMovieView;
import app.animation.SolarDrillMovieView;
import app.animation.SolarExtensionMovieView;
import app.animation.ToolbarSize;
import app.animation.ViewAnimation;
import app.common.BooleanCallback;
import app.common.ColorPalette;
import app.common.ConverterListener;
import app.common.Logger2;
import app.common.ThreadQueue;
import app.model.Idea;
import app.persistence.PersistenceController;
import app.view.compat.ViewCompatHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Hosts the drag controller and acts as delegate for its buttons, adders, idea views and parent
 * view, and is the target of rotation animations, so most callbacks from its child views end up in
 * this class.
 */
public class SolarSystemView extends CompositeView
        implements
        DragOperationController.Host,
        ButtonPressListener,
        IdeaAdderView.IdeaAdderListener,
        IdeaView.IdeaViewDelegate,
        AnimationState.AnimationView,
        ParentIdeaView.ParentTapListener {
    /**
     * Operations the view hands to its host screen; the view holds the host only through a
     * WeakReference, so the host's lifetime is not extended by this view.
     */
    public interface SolarSystemCallbacks {
        void loadIdea(String groupId, ConverterListener l);
        void acceptIdea(String groupId, Idea folded, BooleanCallback l);
        void deleteIdea(String groupId, String id, BooleanCallback l);
        void handleAdderTap(String groupId, CompositeView adder);
        void goHome();
        void openIdea(String groupId);
        void openMenu();
        void openSettings();
        void share();
        void print();
        void openMindmap();
        void openSearch();
        void openHelp();
        void addContent();
        boolean isActive();
        FragmentManager getFragmentManager();

        void drillDown(String groupId);
    }


    // /////////////////////////////////////////////////////////////////////
    // Instance variables
    public Point mCenterPoint;
    /**
     * Center of the central idea view, from getCenterForSize; in normal mode it equals
     * mCenterPoint, the ring center, but in extended mode the ring center is computed separately
     * and the two differ.
     */
    public Point mCentralIdeaCenter;
    /**
     * Set by setContentHidden while a mode-change movie plays; layoutRing then hides every ring
     * view and onDraw skips the ring and the parent line.
     */
    public boolean mContentHidden;
    /**
     * Stays false until the constructor has inserted all children, so the refreshLayout calls made
     * during construction do nothing.
     */
    public boolean mReady;

    public IdeaView mCentralIdeaView;
    public ParentIdeaView mParentIdeaView;

    /**
     * getCallbacks returns null once the host has been collected, and callers other than isActive
     * assume the host is still alive.
     */
    public WeakReference<SolarSystemCallbacks> callbacksRef;

    public boolean mHasLink;
    public String mCentralText;

    /**
     * mIdeaViews and mAdderViews are kept index-aligned once there is at least one idea: adder i
     * carries idea i as its helper and sits half a slot after it, which is why insertIdea and
     * removeIdeaAt change both lists at the same index.
     */
    public ArrayList<IdeaView> mIdeaViews;
    public ArrayList<IdeaAdderView> mAdderViews;
    public RotationGestureTracker mRotationGestureTracker;
    /**
     * Rotation offset in radians added to every slot angle in computeAngle; animations change it
     * through onAngleChanged, and insertions, removals and the Space key shift it to keep slots in
     * place.
     */
    public float mCurrentAngle;
    /**
     * Closed circle rebuilt by layoutRing and fed to mPathMeasure, so a slot angle times the
     * radius gives an arc length along it.
     */
    public Path mRingPathBase;
    /**
     * True for seven or more ideas; ring views then use a fixed arc spacing on a larger circle
     * whose center lies off toward the lower right.
     */
    public boolean mExtended;
    public float mRingRadius;
    /**
     * Scratch path reused by onDraw for the line from the parent view to the central idea.
     */
    public Path mRingPath;

    public CustomButton openMenuButton;
    public CustomButton.IconButton mSettingsButton;
    public CustomButton mShareButton;
    public CustomButton mPrintButton;
    public CustomButton mindmapButton;
    public CustomButton mSearchButton;
    public CustomButton mAddContentButton;

    public AnimationState mSolarRotationAnimator;

    public PathMeasure mPathMeasure;


    /**
     * Scratch corners of the triangle whose circumcircle defines the extended ring; only
     * layoutRing writes them.
     */
    public Point mPointA = new Point();
    public Point mPointB = new Point();
    public Point mPointC = new Point();

    public RectF mRingRect = new RectF();
    /**
     * Reused output point for positionOnRing, so the layout loops do not allocate a Point for each
     * view.
     */
    public Point mTempChildPos = new Point();
    /**
     * The adder, idea or parent view currently snapped to during a drag; findDropTargetAt reports
     * its screen center.
     */
    public CompositeView mFocusedObject;
    /**
     * When the pointer is on a focused idea's center the scale is 1.1, and it eases toward 1.0 as
     * the distance grows toward this value; see updateFocusScale.
     */
    public final int mFocusScaleDistance = Settings2.dpToPxScaled(40);// Adjust how big the focused icon becomes

    /**
     * distanceTo only snaps focus to the nearest candidate when the pointer is closer than this.
     */
    public final int mSnapDistance = Settings2.dpToPxScaled(60); // Adjust how far away the finger is from an icon when we start snapping
    public final int mParentScaleDistance = Settings2.dpToPxScaled(40);


    public DragOperationController mDragController;

    public DockAreaView mDockArea;
    public DeleteAreaView mDeleteArea;
    public Paint mRingPaint;
    public Paint mDashedPaint;
    public CustomButton mHomeButton;
    public boolean mMeasured;
    /**
     * When set, newly created adders and all existing adders show the DOCK state instead of ADDER.
     */
    public boolean mDockingMode;
    
    /**
     * Written only by setUserInteractionState; taps, buttons, keys and rotation touches are
     * ignored while it is true.
     */
    public boolean mLocked;

    // /////////////////////////////////////////////////////////////////////
    // Constructor
    public SolarSystemView(final SolarSystemCallbacks sca, String text, Idea centralIdea) {
        // The order of steps matters: the parent view is chosen from the idea as given, before a
        // linked idea is swapped for its link target, and mReady is set only after all children
        // are inserted, so layout runs once at the end.
        super(Settings2.context);
        callbacksRef = new WeakReference<SolarSystemCallbacks>(sca);

        mCentralText = text;

        mRingPathBase = new Path();

        mRingPath = new Path();

        mRotationGestureTracker = new RotationGestureTracker();

        mIdeaViews = new ArrayList<IdeaView>();
        mAdderViews = new ArrayList<IdeaAdderView>();

        // Starts at the normal radius; layoutRing recomputes it once the view has been measured.
        mRingRadius = getCentralRadius();

        setFocusable(true);
        setFocusableInTouchMode(true);

        mAddContentButton=CustomButton.createButton(SvgIcon.ADD_CONTENT_ICON, SvgIcon.ADD_CONTENT_ICON_ACTIVE);
        mAddContentButton.setDelegate(this);
        addView(mAddContentButton);

        mDockArea = new DockAreaView(getContext());
        addView(mDockArea);
        mDeleteArea = new DeleteAreaView(getContext());
        addView(mDeleteArea);

        // Tablets get a column of separate buttons, while phones get a single menu button; each
        // set is positioned in onMeasure, which tells them apart by whether openMenuButton is
        // null.
        if(Settings2.isTablet()){
            mSettingsButton=CustomButton.createButton(SvgIcon.OPEN_SETTINGS_ICON, SvgIcon.OPEN_SETTINGS_ICON_ACTIVE);
            mSettingsButton.setDelegate(this);
            updateSettingsIcon();
            addView(mSettingsButton);

            mShareButton=CustomButton.createButton(SvgIcon.SHARE_ICON, SvgIcon.SHARE_ICON_ACTIVE);
            mShareButton.setDelegate(this);
            addView(mShareButton);

            mPrintButton=CustomButton.createButton(SvgIcon.PRINT_ICON, SvgIcon.PRINT_ICON_ACTIVE);
            mPrintButton.setDelegate(this);
            addView(mPrintButton);

            mindmapButton=CustomButton.createButton(SvgIcon.OPEN_MINDMAP_ICON, SvgIcon.OPEN_MINDMAP_ICON_ACTIVE);
            mindmapButton.setDelegate(this);
            addView(mindmapButton);

            mSearchButton=CustomButton.createButton(SvgIcon.OPEN_SEARCH_ICON, SvgIcon.OPEN_SEARCH_ICON_ACTIVE);
            boolean isTrialActive=Settings2.isTrialActive();
            // The search button is shown only during an active trial; onMeasure checks this again
            // on every measure.
            mSearchButton.setHidden(!isTrialActive);
            mSearchButton.setDelegate(this);
            addView(mSearchButton);

        }else{
            openMenuButton=CustomButton.createButton(SvgIcon.OPEN_MENU_ICON, SvgIcon.OPEN_MENU_ICON_ACTIVE);
            openMenuButton.setDelegate(this);
            addView(openMenuButton);
        }

        mHomeButton=CustomButton.createButton(SvgIcon.HOME_ICON, SvgIcon.HOME_ICON_ACTIVE);
        mHomeButton.setDelegate(this);
        addView(mHomeButton);

        mDragController = new DragOperationController(this);

        setBackground(Settings2.getBackgroundDrawable());

        mRingPaint = new Paint();
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(Settings2.dpToPxScaled(1));
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(Settings2.getGrayColor());

        mDashedPaint = new Paint();
        mDashedPaint.setStyle(Paint.Style.STROKE);
        mDashedPaint.setAntiAlias(true);
        mDashedPaint.setStrokeWidth(Settings2.dpToPxScaled(1));
        // The dash pattern is 1 dp drawn and 2 dp skipped, used for the parent line when the
        // central idea is a link.
        PathEffect effects = new DashPathEffect(new float[]{Settings2.dpToPxScaled(1), Settings2.dpToPxScaled(2)}, 0);
        mDashedPaint.setPathEffect(effects);
        mDashedPaint.setColor(ColorPalette.GRAY_46.color);

        mHasLink = centralIdea.isLinked();
        // Uses the parent of the idea that was passed in, not of the link target chosen below.
        setParentIdea(centralIdea.getParent());

        if (mHasLink) {
            Logger2.buffer.write("SolarSystemView","Detected link");
            // From here on the central view and its children come from the linked idea, while
            // mHasLink keeps the parent line dashed.
            centralIdea = centralIdea.getLinkIdeaRef();
        }

        
        String msg="New central idea has "+centralIdea.children.size()+" sub elements";
        Logger2.buffer.write("SolarSystemView",msg);

        mCentralIdeaView=new IdeaView(ToolbarSize.CENTRAL);
        mCentralIdeaView.setDelegate(this);
        // Index 0 puts the central view first among the children, so the other children are drawn
        // over it.
        addView(mCentralIdeaView, 0);
        mCentralIdeaView.bindIdea(text, centralIdea);

        // Creates the four placeholder adders; the first insertIdea call below removes them again
        // when the idea has children.
        ensureIdeaAdders();

        for (Idea child : centralIdea.children) {
            Logger2.buffer.write("SolarSystemView","");
            // Appends each child at the end; insertIdea pairs it with a new adder and may switch
            // to extended mode once seven exist, which before measuring only sets the flag.
            insertIdea(child, mIdeaViews.size());
        }

        mReady=true;
        refreshLayout();
    }

    /**
     * Replaces any previous parent view. With a parent, the home button is hidden and tapping the
     * parent view goes home instead; a bitmap is preferred, otherwise the parent's label and color
     * are used.
     */
    private void setParentIdea(Idea parent) {
        if (mParentIdeaView != null){
            mParentIdeaView.removeFromSuperview();
        }
        
        if (parent != null) {
            mHomeButton.setHidden(true);
            Bitmap bitmap = parent.getBitmap();
            if (bitmap != null) {
                mParentIdeaView = new ParentIdeaView(bitmap);
            } else {
                mParentIdeaView = new ParentIdeaView(parent.getLabel(), parent.getColor().color);
            }
            mParentIdeaView.setDelegate(this);
            addView(mParentIdeaView);
        } else {
            mHomeButton.setHidden(false);
        }
        requestLayout();
    }

    @Override
    public View getView() {
        Logger2.buffer.write("SolarSystemView",">>targetViewForAnimation in Callback");
        return this;
    }

    @Override
    public DeleteAreaView getSolarSystem() {
        return mDeleteArea;
    }


    ///////////////////////////////////////////////////
    // IdeaViewDelegate functions
    public Object mPendingSingleTap;

    /**
     * A single tap is delayed by 300 ms so a double tap can cancel it. The token object identifies
     * this tap: onDoubleTap clears mPendingSingleTap, and then the delayed run no longer
     * matches and does not drill down.
     */
    @Override
    public void onSingleTap(final IdeaView view) {
        // The central idea never drills down; a single tap on it opens it like a double tap. While
        // one tap is pending, further single taps on any ring idea are dropped.
        Logger2.buffer.write("SolarSystemView",">>handleTapOnIdeaView");
        
        if (!isUserInteractionEnabled()){
            return;
        }

        if (view == mCentralIdeaView) {
            Logger2.buffer.write("SolarSystemView","--handleTapOnIdeaView: editing central view");
            onDoubleTap(view);
            return;
        }
            
        if(mPendingSingleTap!=null){
            Logger2.buffer.write("SolarSystemView","Single tap already pending");
            return;
        }
        
        final Object tap=mPendingSingleTap=new Object();
        view.startTapAnimation();
        Logger2.buffer.write("SolarSystemView","ANIMATED");

        ThreadQueue.postToMainDelayed(300,new Runnable(){
            @Override
            public void run() {
                if(tap==mPendingSingleTap){
                    mPendingSingleTap=null;
                    // Checked again when the delay ends, because interaction may have been locked
                    // during the 300 ms.
                    if(isUserInteractionEnabled()) {
                        getCallbacks().drillDown(view.ideaId);
                        return;
                    }
                    Logger2.buffer.write("SolarSystemView","Ignoring drill because something has been disabled");
                }
                Logger2.buffer.write("IdeaView",">>stopTapAnimation in IdeaView");
            }
        });
    }

    ///////////////////////////////////////////////////
    // AnimationState.AnimationView
    @Override
    public void onAngleChanged(float current) {
        // Angle updates only apply once startRotation has created the animation state; each one
        // stores the angle and reruns the ring layout.
        String msg="OBSERVED new current angle "+current+" and mSolarRotationAnimator!=null="+ (mSolarRotationAnimator !=null);
        Logger2.buffer.write("SolarSystemView",msg);
        if (mSolarRotationAnimator != null) {
            mCurrentAngle = current;
            
            refreshLayout();
            requestLayout();
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public Point findDropTargetAt(Point c) {
        // Reports where a dropped idea should go: the screen center of whatever distanceTo last
        // snapped to, or null when nothing is focused.
        return (mFocusedObject != null) ? mFocusedObject.screenCenterLocation() : null;
    }

    @Override
    public void loadIdea(String groupId, ConverterListener l) {
        getCallbacks().loadIdea( groupId, l);
    }

    @Override
    public void acceptIdea(String groupId, Idea folded, BooleanCallback l) {
        getCallbacks().acceptIdea(groupId, folded, l);
    }

    @Override
    public void deleteIdea(String groupId, String id,BooleanCallback l) {
        getCallbacks().deleteIdea(groupId, id, l);
    }

    @Override
    public FragmentManager getFragmentManager() {
        return getCallbacks().getFragmentManager();
    }

    public IdeaView findIdeaView(String groupId, String ideaId) {
        // The central idea is checked first, then ring ideas in order; the first match wins, and
        // null means no view carries that id.
        IdeaView found=mCentralIdeaView.matchesIds(groupId, ideaId) ? mCentralIdeaView : null;
        if(found==null){
            for(IdeaView temp:mIdeaViews){
                if(temp.matchesIds(groupId,ideaId)){
                    found=temp;
                    break;
                }
            }            
        }

        return found;
    }

    @Override
    public Point findReturnLocation(String groupId, String ideaId, CompositeView relativeTo) {
        CompositeView cv = findIdeaView(groupId, ideaId);
        // Converts the found view's center into the coordinate space of relativeTo, so a dragged
        // idea can travel back to it.
        return cv == null ? null : cv.centerLocationInView(relativeTo);
    }

    public void addIdeaToDock(String groupId, Idea idea) {
        String msg=">>addIdeaToDock: idea = " + idea;
        Logger2.buffer.write("SolarSystemView",msg);
        // Docks the idea without an existing view, then updates shadows so the docked idea's ring
        // copy is marked.
        mDragController.addNewIdeaToDock(null, idea);
        updateShadowStatus();
    }

    ///////////////////////////////////////////////////
    // Local functions
    /**
     * Converts a local ring angle into a local angle and possibly adds adjustment
     * for extended mode
     */
    public float computeAngle(int i, int n, float adjust) {
        // In normal mode the slots divide the full turn evenly. In extended mode each step is
        // centralRadius·π/3 / ringRadius, which keeps the arc length between neighbours at
        // centralRadius·π/3 however large the ring is. The angle is first computed in even-spacing
        // units, then rescaled; a result outside 0..2π returns -1, which layoutRing treats as
        // hidden. For example with n = 10 and a ring three times the central radius, the step is
        // π/9 instead of π/5, and a slot at π maps to 5π/9.
        float defaultSpacing = (float) (Math.PI * 2 / n);
        float spacing;
        if (mExtended) {
            spacing = (float) (getCentralRadius() * (Math.PI / 3) / mRingRadius);
        } else {
            spacing = defaultSpacing;
        }
        float a = ViewCompatHelpers.normalizeAngle(i * defaultSpacing + mCurrentAngle + adjust);
        a = a / defaultSpacing * spacing;
        if (a < 0 || a > Math.PI * 2) return -1;

        if (mExtended) {
            // Rotates extended slots so they start on the visible arc, by 1.1π in landscape and
            // 1.3π otherwise, then wraps the result into range again.
            a += mExtended ? (Settings2.isLandscape() ? -(float) (Math.PI * 1.1) : -(float) (Math.PI * 1.3)) : 0;
            a = ViewCompatHelpers.normalizeAngle(a);
        }

        return a;
    }

    @Override
    public boolean isActive() {
        // The only place that tolerates a cleared host reference: a missing host counts as
        // inactive.
        return callbacksRef != null && callbacksRef.get() != null && callbacksRef.get().isActive();
    }

    public final void changeToExtendedModeAnimated() {
        Logger2.buffer.write("SolarSystemView",">>changeToExtendedModeAnimated in SolarSystemView");
        // Before the first measure there is no geometry to animate, so only the flag is set and
        // onMeasure lays the ring out.
        if(!mMeasured){
            Logger2.buffer.write("SolarSystemView","--changeToExtendedModeAnimated: not measured so SKIPPING animation");
            mExtended=true;
            requestLayout();
            return;
        }
            
        final SolarExtensionMovieView movie = new SolarExtensionMovieView();
        // setupViews is called while the views still sit in the normal layout and prepareLayout
        // after layoutRing has moved them, so the movie is given both arrangements.
        movie.setupViews(mCenterPoint, mIdeaViews, mCentralIdeaView, mParentIdeaView);

        mExtended = true;
        layoutRing();

        movie.prepareLayout(mCenterPoint, mIdeaViews, mCentralIdeaView);
        addView(movie);

        // The real views stay hidden while the movie plays; they are shown again and the movie
        // removed only when it ends normally and this view is still attached, and otherwise
        // neither happens here.
        setContentHidden(true);

       movie.requestPermission(new BooleanCallback() {
            @Override
            public void onResult(boolean didEndNormally) {
                Logger2.buffer.write("SolarSystemView","SolarExtensionMovieView animation completed!");
                if (didEndNormally && isAttachedToWindow()) {
                    setContentHidden(false);
                    movie.removeFromSuperview();
                }
            }
        });
        requestLayout();
    }

    public final void changeToNormalModeAnimated() {
        Logger2.buffer.write("SolarSystemView",">>changeToNormalModeAnimated in SolarSystemView");
        if(!mMeasured){
            Logger2.buffer.write("SolarSystemView","--changeToNormalModeAnimated: not measured so SKIPPING animation");
            mExtended=false;
            requestLayout();
            return;
        }
            
        final SolarExtensionMovieView movie = new SolarExtensionMovieView();
        // The two movie calls are made in the opposite order to changeToExtendedModeAnimated
        // around layoutRing, and the movie is marked reversed, so it plays the same transition
        // backwards.
        movie.prepareLayout(mCenterPoint, mIdeaViews, mCentralIdeaView);

        mExtended = false;
        layoutRing();

        movie.setupViews(mCenterPoint, mIdeaViews, mCentralIdeaView, mParentIdeaView);
        movie.reversed = true;
        addView(movie);

        setContentHidden(true);
        movie.requestPermission(new BooleanCallback() {
            @Override
            public void onResult(boolean didEndNormally) {
                Logger2.buffer.write("SolarSystemView",("SolarExtensionMovieView animation completed! didEndNormally=" + didEndNormally));
                if (didEndNormally && isAttachedToWindow()) {
                    setContentHidden(false);
                    movie.removeFromSuperview();
                }
            }
        });

        requestLayout();
    }

    public TouchConsumingView createRotateMovie(boolean reversed) {
        // Builds the appearance movie from the current ring center, radius and views; the caller
        // decides when to run it, and reversed picks the direction.
        SolarAppearanceMovieView anim = new SolarAppearanceMovieView(
                mCenterPoint, mRingRadius, mIdeaViews, mCentralIdeaView, mParentIdeaView);
        
        String centralId = mCentralIdeaView.ideaId;
        anim.reversed = reversed;
        return anim;
    }

    public TouchConsumingView prepareDrillDown(String drillToId, boolean trail) {
        // Looks the target up using mCentralText as the group id. The movie's recorded angle for
        // that child becomes the start offset and its view becomes outerView.
        IdeaView outerView=findIdeaView(mCentralText, drillToId);

        final int outerIndex = mIdeaViews.indexOf(outerView);
        final SolarDrillMovieView movie = new SolarDrillMovieView(mCenterPoint, mIdeaViews, mCentralIdeaView, mParentIdeaView);

        Point newCentralViewPos = new Point(0, 0);

        // Where the central idea will sit after the drill; with trail true the extended center is
        // used.
        Point newCentralCenter = getCenterForSize(trail);
        String msg = ">>prepareForDrillDown: newCentralViewPos=" + newCentralCenter;
        Logger2.buffer.write("SolarDrillMovieView",msg);

        movie.startOffset = (float) movie.childAngles.get(outerIndex).doubleValue();

        movie.endCenter = newCentralViewPos;
        movie.focusEndCenter = newCentralViewPos;

        Point childCenter = movie.childCenter;
        if (childCenter != null) {
            Point focusCenter = movie.focusCenter;
            // Pushes the child away from the focus point by the same offset again, so its end
            // center is childCenter plus (childCenter - focusCenter); for a child at (300,200)
            // with focus at (250,200) the end is (350,200).
            Point focusOffset = new Point(childCenter.x-focusCenter.x, childCenter.y-focusCenter.y);
            movie.childEndCenter = ViewCompatHelpers.addPoints(childCenter, focusOffset);
        }

        // Both values are polar coordinates of the new central center measured from the origin at
        // endCenter.
        movie.endRadius = ViewCompatHelpers.distance(movie.endCenter,newCentralCenter);
        movie.endOffset = ViewCompatHelpers.angleBetween(movie.endCenter, newCentralCenter);

        movie.outerView = movie.childViews.get(outerIndex);

        return movie;
    }

    public final void updateSettingsIcon(){
        // Only tablets have a settings button; on phones this returns at once.
        if(mSettingsButton==null)
            return;
            
        PersistenceState.SyncState s=PersistenceController.getInstance().getStatus();

        // With no sync status the plain icon is used; credential and offline problems share one
        // icon, a running sync has its own, and every other state shows the OK icon.
        if(s==null){
            mSettingsButton.setIcons(SvgIcon.OPEN_SETTINGS_ICON.getDrawable(), SvgIcon.OPEN_SETTINGS_ICON_ACTIVE.getDrawable());
            return;
        }
        switch (s){
            case CREDENTIALS_ERROR:
            case OFFLINE:
                mSettingsButton.setIcons(SvgIcon.SETTINGS_CLOUD_PROBLEM_ICON.getDrawable(),SvgIcon.SETTINGS_CLOUD_PROBLEM_ICON_ACTIVE.getDrawable());
                break;

            case SYNC:
                mSettingsButton.setIcons(SvgIcon.SETTINGS_CLOUD_SYNC_ICON.getDrawable(), SvgIcon.SETTINGS_CLOUD_SYNC_ICON_ACTIVE.getDrawable());
                break;
            default:
                mSettingsButton.setIcons(SvgIcon.SETTINGS_CLOUD_OK_ICON.getDrawable(), SvgIcon.SETTINGS_CLOUD_OK_ICON_ACTIVE.getDrawable());
        }
    }

    public final IdeaAdderView createIdeaAdder() {
        // The new adder's state follows mDockingMode, so adders made during a drag appear in the
        // DOCK state.
        IdeaAdderView iav=new IdeaAdderView(getContext());
        if (!mDockingMode){
            iav.setState(IdeaAdderView.IdeaAdderState.ADDER);
        }
        if (mDockingMode){
            iav.setState(IdeaAdderView.IdeaAdderState.DOCK);
        }
        return iav;
    }

    public Bundle createState() {
        String msg=">>createState: creating state for SolarSystemView (angle=" + mCurrentAngle + ")";
        Logger2.buffer.write("SolarSystemView",msg);
        Bundle state = new Bundle();
        // Only the rotation angle is saved; restoreState reads it back under the same key.
        state.putFloat("mCurrentAngle", mCurrentAngle);
        return state;
    }

    public final SolarSystemCallbacks getCallbacks() {
        return callbacksRef.get();
    }

    public void ensureIdeaAdders() {
        // Placeholders are only made when the list is empty; the four adders have no helper idea,
        // so tapping one passes a null id to handleAdderTap.
        if (mAdderViews.size() < 1) {
            for (int i = 0; i < 4; i++) {
                IdeaAdderView iav = createIdeaAdder();
                iav.ideaAdderHelper = null;
                iav.setDelegate(this);
                addView(iav);
                mAdderViews.add(iav);
            }

            refreshLayout();
        }
        String msg= "After ensureIdeaAddersWhenEmpty: We have " + mAdderViews.size() + " adders";
        Logger2.buffer.write("SolarSystemView",msg);


    }

    public final void updateShadowStatus() {
        // Marks the idea being dragged, or if none the idea sitting in the dock; a null id clears
        // every shadow because equalsIgnoreCase(null) is false.
        IdeaView iv=mDragController.draggedIdeaView;
        String droppedIdeaId=(iv!=null) ? iv.ideaId : null;
        if (droppedIdeaId!= null){
            setShadowStatus(droppedIdeaId);
        }else {
            Idea idea = (mDragController.dockedIdea() != null) ? mDragController.dockedIdea() : null;
            setShadowStatus(idea != null ? idea.identifier : null);
        }
    }
    
    
    public void startRotation() {
        // No ideas means no rotation; endRotation and the touch code apply the same check.
        if(isSolarEmpty()){
            Logger2.buffer.write("SolarSystemView","Ignoring rotation gesture (not valid for this state)");
            return;
        }
            

        Logger2.buffer.write("SolarSystemView","CURRENT angle "+mCurrentAngle);
        // Each call starts a fresh state at the current angle, and the weak back-reference lets
        // endRotation and handleTouchEvent reach refresh and the view to animate.
        AnimationState m = mSolarRotationAnimator = new AnimationState(mCurrentAngle);
        m.view= new WeakReference<AnimationState.AnimationView>(this);
    }

    public void endRotation(float velocity) {
        if(isSolarEmpty()){
            return;
        }
            

        Logger2.buffer.write("SolarSystemView","END OF ROTATION with velocity "+velocity+", current angle "+mCurrentAngle);

        // Requires startRotation to have run, since it reads the state without a null check.
        AnimationState animator = mSolarRotationAnimator;
        double rotationVelocity = velocity;
        String status = ">>addAngularRotationWithVelocity: CURRENT STATUS: current=" + animator.current + " velocity=" + rotationVelocity;
        Logger2.buffer.write("SolarRotationAnimator", status);

        // stop a running animation at its current position
        ViewAnimation running = animator.animation;
        // A running animation is first advanced to its current progress and then cancelled, so
        // current holds the angle already on screen before the new fling starts from it.
        if (running != null && running.running) {
            float fraction = animator.animation.progress();
            animator.animation.onUpdate(fraction);
            animator.animation.cancel();
            animator.animation = null;
        }
        animator.target = animator.before = animator.current;

        // Zero velocity, and also NaN since the comparison fails, only refreshes and starts no
        // fling.
        if (!(Math.abs(rotationVelocity) > 0.0)) {
            animator.view.get().refresh();
        } else {
            double scaled = rotationVelocity * 1.0;
            double direction = animator.sign(scaled);
            // The speed is capped at 10π (the literal 31.4159…) with its sign kept. Deceleration
            // is 1.75 times that speed, so the duration is always 1/1.75 ≈ 0.571: a velocity of 50
            // becomes 31.42, deceleration 54.98, duration 0.571.
            double limited = Math.min(Math.abs(scaled), 31.41592653589793) * direction;
            double limitedDirection = animator.sign(limited);
            double deceleration = Math.abs(animator.initialVelocity = Math.min(Math.abs(limited), 31.41592653589793) * limitedDirection) * 1.75;
            double duration = Math.abs(animator.initialVelocity) / deceleration + 0.0;
            String newStatus = "--addAngularRotationWithVelocity: NEW STATUS: current=" + animator.current
                    + " mInitialVelocity=" + animator.initialVelocity + " duration=" + duration;
            Logger2.buffer.write("SolarRotationAnimator", newStatus);
            ViewAnimation animation = new FlingAnimator(animator, duration);
            animation.duration = (float) duration;
            animation.start(animator.view.get().getView());
            animator.animation = animation;
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Button pressed
    @Override
    public void buttonPressed(final CustomButton b) {
        Logger2.buffer.write("SolarSystemView",">>buttonPressed in Callback");
        
        // Matched by identity; buttons that this device class does not create stay null, so they
        // can never equal the pressed button.
        if(isUserInteractionEnabled()){
            if (b == mHomeButton) {
                Logger2.buffer.write("SolarSystemView","mHomeButton was pressed");
                getCallbacks().goHome();
            } else if (b == mAddContentButton) {
                Logger2.buffer.write("SolarSystemView","mAddContentButton was pressed");
                getCallbacks().addContent();
            } else if (b == openMenuButton) {
                Logger2.buffer.write("SolarSystemView","mOpenMenuButton was pressed");
                getCallbacks().openMenu();
            }
            else if (b == mSettingsButton) {
                Logger2.buffer.write("SolarSystemView","mSettingsButton was pressed");
                getCallbacks().openSettings();
            }
            else if (b == mShareButton) {
                Logger2.buffer.write("SolarSystemView","mShareButton was pressed");
                getCallbacks().share();
            }
            else if (b == mPrintButton) {
                Logger2.buffer.write("SolarSystemView","mPrintButton was pressed");
                getCallbacks().print();
            }
            else if (b== mindmapButton) {
                Logger2.buffer.write("SolarSystemView","mOpenMindmapButton was pressed");
                getCallbacks().openMindmap();
            }
            else if (b == mSearchButton) {
                Logger2.buffer.write("SolarSystemView","mSearchButton was pressed");
                getCallbacks().openSearch();
            }
        }
    }


    // ///////////////////////////////////////////////////////////////////////////
    // ParentIdeaView
    @Override
    public void onTapped(ParentIdeaView v) {
        Logger2.buffer.write("SolarSystemView",">>handleTapOnParentIdeaView");
        // Tapping the parent view goes home, the same action as the home button that setParentIdea
        // hides while a parent exists.
        if(isUserInteractionEnabled()){
            getCallbacks().goHome();
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // Public functions
    public int getCentralRadius() {
        // The normal ring radius depends on device class: 202 dp on tablets, 150 dp on big phones,
        // 114 dp otherwise, all scaled.
        if(Settings2.isTablet())
            return Settings2.dpToPxScaled(202);
        else if(Settings2.isBigPhone())
            return Settings2.dpToPxScaled(150);
        else 
            return Settings2.dpToPxScaled(114);
    }

    public Point getCenterForSize(boolean extended) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        // The extended center lies at three quarters of width and height; a 1080×1920 view gives
        // (810, 1440).
        if (extended) {
            return new Point((int) (w * 0.75f), (int) (h * 0.75));
        } else {
            return new Point((int) (w * 0.5f), (int) (h * 0.5f));
        }
    }

    @Override
    public DockAreaView getDockArea() {
        return mDockArea;
    }

    public void layoutRing() {
        // Geometry needs measured sizes; calls made before the first onMeasure do nothing, and
        // onMeasure calls this again.
        if (!mMeasured) {
            return;
        }
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        mCentralIdeaCenter=getCenterForSize(mExtended);

        if (mExtended) {
            // Three corners are chosen per orientation: A up and left of the central idea, B on
            // the right edge slightly above A, C on the bottom edge left of A. The extended ring
            // is the circle through them.
            if (Settings2.isPhoneLandscape()) {
                // calculate triangle for extended layout (landscape mode)
                mPointA.x = (int) (mCentralIdeaCenter.x * 0.65f);
                mPointA.y = (int) (mCentralIdeaCenter.y * 0.65f);

                mPointB.x = (w);
                mPointB.y = mPointA.y - (int) (mPointA.y * 0.3f);

                mPointC.x = (int) (mPointA.x / 2);
                mPointC.y = (h);
            } else if (Settings2.isLandscape()) {
                // calculate triangle for extended layout (landscape mode)
                mPointA.x = (int) (mCentralIdeaCenter.x * 0.6f);
                mPointA.y = (int) (mCentralIdeaCenter.y * 0.6f);

                mPointB.x = (w);
                mPointB.y = mPointA.y - (int) (mPointA.y * 0.2f);

                mPointC.x = mPointA.x - (int) (mPointA.x * 0.2f);
                mPointC.y = (h);
            } else {
                // calculate triangle for extended layout (portrait mode)
                mPointA.x = (int) (mCentralIdeaCenter.x * 0.6f);
                mPointA.y = (int) (mCentralIdeaCenter.y * 0.6f);

                mPointB.x = (w);
                mPointB.y = mPointA.y - (int) (mPointA.y * 0.2f);

                mPointC.x = mPointA.x - (int) (mPointA.x * 0.2f);
                mPointC.y = (h);
            }

            // calculating the center of the circle through C, A and B
            int x1 = mPointC.x;
            int y1 = mPointC.y;
            int x2 = mPointA.x;
            int y2 = mPointA.y;
            int x3 = mPointB.x;
            int y3 = mPointB.y;

            // m1 and m2 are the slopes of CA and AB. Intersecting their perpendicular bisectors
            // gives the circle's center, the point equally distant from C, A and B.
            float m1 = (float) (y2 - y1) / (x2 - x1);
            float m2 = (float) (y3 - y2) / (x3 - x2);
            float x = ((x1 + x2) * m2 + m1 * m2 * (y1 - y3) - (x3 + x2) * m1) / ((m2 - m1) * 2.0f);
            float y = (x - (x1 + x2) / 2) * -1.0f / m1 + (y1 + y2) / 2;

            // use the points from the triangle to calculate the ring
            Point newChildCenterPoint = new Point((int) x, (int) y);
            mCenterPoint = newChildCenterPoint;
            mRingRadius = (int) ViewCompatHelpers.distance(newChildCenterPoint, mPointC);
            // Forces the radius to an odd integer: 402 becomes 201·2+1 = 403, while 401 becomes
            // 200·2+1 = 401.
            mRingRadius = (int) (mRingRadius / 2) * 2+1;
        } else {
            mCenterPoint = new Point((int) (w * 0.5f), (int) (h * 0.5f));
            mRingRadius = getCentralRadius();
        }


        mRingPathBase.reset();
        mRingRect.left = mCenterPoint.x - mRingRadius;
        mRingRect.right = mCenterPoint.x + mRingRadius;
        mRingRect.top = mCenterPoint.y - mRingRadius;
        mRingRect.bottom = mCenterPoint.y + mRingRadius;

        mRingPathBase.addOval(mRingRect, Path.Direction.CW);

        // The measure is rebuilt for every layout because positionOnRing reads positions along the
        // current circle.
        mPathMeasure = new PathMeasure();
        mPathMeasure.setPath(mRingPathBase, false);


        // Position central idea view
        setChildCenter(mCentralIdeaView, mCentralIdeaCenter);
        

        // Position child ideas
        int n = mIdeaViews.size();
        for (int i = 0; i < n; i++) {
            CompositeView ideaView = mIdeaViews.get(i);
            // A slot angle of -1 from computeAngle, or hidden content, hides the view, but it is
            // still positioned.
            float a = computeAngle(i, n, 0);

            ideaView.setHidden(mContentHidden || a < 0);

            positionOnRing(a, mTempChildPos);
            
            setChildCenter(ideaView,mTempChildPos);
        }

        n = mAdderViews.size();
        // Adders are offset by half a step, π divided by the adder count, so each sits in the gap
        // after its idea.
        float adjust = (float) Math.PI / n;
        for (int i = 0; i < n; i++) {
            CompositeView adderView = mAdderViews.get(i);
            float a = computeAngle(i, n, adjust);

            adderView.setHidden(mContentHidden || a < 0);

            positionOnRing(a, mTempChildPos);
            setChildCenter(adderView,mTempChildPos);
            
        }
    }


    public final void positionOnRing(double angle, Point output) {
        float[] cRingPos = new float[2];
        float[] cRingTan = new float[2];
        // Uses the arc length angle × radius along the circle path; the tangent is requested but
        // not used.
        mPathMeasure.getPosTan((float) (angle * mRingRadius), cRingPos, cRingTan);
        output.x = (int) cRingPos[0];
        output.y = (int) cRingPos[1];
    }


    @Override
    public void refreshViews() {
        Logger2.buffer.write("SolarSystemView",">>dragOperationEnded()");

        // Called when a drag ends: focus and scaling are cleared, adders go back to ADDER state
        // and shadows are updated.
        mFocusedObject = null;
        updateFocusScale(null, Float.MAX_VALUE);

        setDockingMode(false);

        updateShadowStatus();
    }

    @Override
    public void setDragging(boolean isDragging) {
        String msg=">>pleaseShowDeleteAreaView: show="+isDragging;
        Logger2.buffer.write("SolarSystemView",msg);
        // On phones the menu button and the delete area share the bottom-right corner, so the menu
        // button hides while the delete area shows.
        mDeleteArea.setHidden(!isDragging);

        if (openMenuButton != null)
            openMenuButton.setHidden(isDragging);
    }


    public void restoreState(Bundle state) {
        String msg=">>restoreState: Restoring state for SolarSystemView, state = " + state;
        Logger2.buffer.write("SolarSystemView",msg);
        
        if (state != null) {
            // A bundle without the key keeps the current angle; a null bundle changes nothing.
            mCurrentAngle = state.getFloat("mCurrentAngle", mCurrentAngle);
            requestLayout();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!mContentHidden) {
            int radius=(int)mRingRadius;
            // The ring is drawn around mCenterPoint, which in extended mode is not the central
            // idea's center.
            canvas.drawCircle(mCenterPoint.x, mCenterPoint.y, radius, mRingPaint);

            if (mParentIdeaView != null) {
                // line from the parent idea to the central idea
                mRingPath.reset();
                mRingPath.moveTo(
                        mParentIdeaView.getVisualOrigin().x,
                        mParentIdeaView.getVisualOrigin().y);
                mRingPath.lineTo(
                        getChildCenterX(mCentralIdeaView),
                        getChildCenterY(mCentralIdeaView));

                // A linked central idea gets the dashed line from its parent, otherwise the solid
                // ring paint is used.
                if (mHasLink) {
                    canvas.drawPath(mRingPath, mDashedPaint);
                } else {
                    canvas.drawPath(mRingPath, mRingPaint);

                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(isUserInteractionEnabled() && event.hasNoModifiers()) {
            // Rotation direction is flipped in extended mode, where the ring runs the other way on
            // screen.
            int direction = mExtended ? -1 : 1;

            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if(!isSolarEmpty()) {
                    // Only the first press creates the rotation state; later presses fling from
                    // wherever the previous fling has reached.
                    if(mSolarRotationAnimator==null){
                        startRotation();
                    }
                    // Repeats fling slightly faster (4 instead of 3), Down positive and Up
                    // negative before the mode flip.
                    float rotation = event.getRepeatCount() > 0 ? 4.0f : 3.0f;
                    endRotation(direction * rotation);
                }
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if(!isSolarEmpty()){
                    if(mSolarRotationAnimator==null){
                        startRotation();
                    }
                    float rotation = event.getRepeatCount() > 0 ? -4.0f : -3.0f;
                    endRotation(direction * rotation);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(isUserInteractionEnabled()){
            if (event.hasNoModifiers()) {
                int direction = mExtended ? -1 : 1;
                float slog = 0;

                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if(!isSolarEmpty()) {
                        // Releasing the key starts a slower fling of 1, which replaces the faster
                        // one started on key down.
                        float rotation = 1.0f;
                        endRotation(direction * rotation);
                    }
                    return true;
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if(!isSolarEmpty()) {
                        float rotation = -1.0f;
                        endRotation(direction * rotation);
                    }
                    return true;
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

                    // Right arrow drills into the idea whose slot angle lies nearest the reference
                    // angle, 0 in normal mode and π in extended mode; ties keep the earlier index.
                    slog = mExtended ? (float) Math.PI : 0.0f;
                    float bestCloseness = Float.MAX_VALUE;
                    IdeaView bestIdea = null;
                    for (int i = 0, n = mIdeaViews.size(); i < n; i++) {
                        IdeaView iv = mIdeaViews.get(i);
                        float a = computeAngle(i, n, 0);
                        float t = Math.abs(ViewCompatHelpers.normalizeAngleSigned(a, slog));
                        if (bestCloseness > t) {
                            bestCloseness = t;
                            bestIdea = iv;
                        }
                    }

                    if(bestIdea!=null) {
                        getCallbacks().drillDown(bestIdea.ideaId);
                    }
                    return true;
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // Left arrow goes home only when there is a parent to go back to.
                    if(mParentIdeaView!=null){
                        getCallbacks().goHome();
                    }
                    
                    return true;
                }

                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    
                    String centralId = mCentralIdeaView.ideaId;
                    getCallbacks().openIdea(centralId);
                    return true;
                }

                if (keyCode == KeyEvent.KEYCODE_SPACE) {
                    slog = mExtended ? (float) Math.PI : 0.0f;

                    // With no ideas the adder list holds the four placeholders, so index 0 exists.
                    if (mIdeaViews.isEmpty()) {
                        handleTapOnIdeaAdder(mAdderViews.get(0));
                    } else {

                        float bestCloseness = Float.MAX_VALUE;
                        IdeaAdderView bestAdder = null;
                        for (int i = 0, n = mAdderViews.size(); i < n; i++) {
                            IdeaAdderView iv = mAdderViews.get(i);
                            float a = computeAngle(i, n, (float) Math.PI / n);
                            float t = Math.abs(ViewCompatHelpers.normalizeAngleSigned(a, slog));
                            if (bestCloseness > t) {
                                bestCloseness = t;
                                bestAdder = iv;
                            }
                        }

                        if (bestAdder != null) {
                            int bestIndex = mAdderViews.indexOf(bestAdder);
                            int n = mAdderViews.size();
                            float adjust = (float) Math.PI / n;
                            float a = computeAngle(bestIndex, n, adjust);
                            // Rotates the ring so that the chosen adder lands at the reference
                            // angle less half a step before it is tapped; the new angle takes
                            // effect at the next layout.
                            mCurrentAngle = mCurrentAngle - ViewCompatHelpers.normalizeAngleDiff(slog, a) - adjust / 2;
                            handleTapOnIdeaAdder(bestAdder);
                        }
                    }
                    
                    return true;
                }

                // Key code 84 opens search the same way Ctrl+F does.
                if (keyCode == 84) {
                    getCallbacks().openSearch();
                    return true;
                }

            } else if (event.hasModifiers(KeyEvent.META_CTRL_ON)) {

                if (keyCode == KeyEvent.KEYCODE_F) {
                    getCallbacks().openSearch();
                    return true;
                }

                if (keyCode == KeyEvent.KEYCODE_M) {
                    getCallbacks().openMindmap();
                    return true;
                }

                if (keyCode == KeyEvent.KEYCODE_H) {
                    getCallbacks().openHelp();
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // mMeasured must be true before layoutRing runs below, or the ring would not be laid out.
        if(!mMeasured){
            String msg="First time ever to measure SolarSystemView: "+
                    "w"+MeasureSpec.toString(widthMeasureSpec)+
                    " h"+MeasureSpec.toString(heightMeasureSpec);
            Logger2.buffer.write("SolarSystemView",msg);
            mMeasured=true;
        }

        // An unconstrained dimension falls back to 1000 pixels.
        int width = (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) ? 1000 : MeasureSpec.getSize(widthMeasureSpec);
        int height = (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) ? 1000 : MeasureSpec.getSize(heightMeasureSpec);
        
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            measureChild(child, -width, -height);
        }


        setMeasuredDimension(width, height);

        // Children are positioned here rather than in a separate layout step; the parent view is
        // pinned to the top-left corner.
        if (mParentIdeaView != null) {
            setChildPosition(mParentIdeaView, 0, 0);
        }

        layoutRing();

        int headerHeight = Settings2.getHeaderHeight();
        // The dock area and the add-content button share the top-right spot, and setDragActive
        // shows one and hides the other.
        setChildCenter(mDockArea,width - headerHeight,headerHeight);
        setChildCenter(mAddContentButton,width - headerHeight,headerHeight);
        setChildCenter(mDeleteArea,width - headerHeight,height - headerHeight);

        if (openMenuButton != null) {
            setChildCenter(openMenuButton,width - headerHeight, height -headerHeight);
            setChildCenter(mHomeButton,headerHeight,headerHeight);
        }else{
            // On tablets the buttons stack upward from the bottom-left, one nav-bar height apart.
            // Search takes slot 4 only when visible, and home takes the next free slot (4 or 5)
            // when a parent exists, or the top-left corner otherwise.
            int barHeight = Settings2.getNavBarHeight();
            setChildCenter(mSettingsButton, headerHeight, height -headerHeight-barHeight*0);
            setChildCenter(mShareButton, headerHeight, height -headerHeight-barHeight*1);
            setChildCenter(mPrintButton, headerHeight, height -headerHeight-barHeight*2);
            setChildCenter(mindmapButton, headerHeight, height -headerHeight-barHeight*3);
            
            int searchBarRelativePos=4;
            mSearchButton.setHidden(!Settings2.isTrialActive());
            if(!mSearchButton.isHidden()) {
                setChildCenter(mSearchButton, headerHeight, height -headerHeight-barHeight*searchBarRelativePos++);
            }
            
            if(mParentIdeaView!=null){
                setChildCenter(mHomeButton,headerHeight, height -headerHeight-barHeight*searchBarRelativePos);
            }else{
                setChildCenter(mHomeButton, headerHeight, headerHeight);
            }
        }
    }

    public void updateFocusScale(CompositeView newFocus, float distance) {
        for (IdeaAdderView iv : mAdderViews) {
            // Only the chosen adder gets focus; every other adder loses it.
            iv.setFocus(iv == newFocus);
        }

        for (CompositeView iv : mIdeaViews) {
            if (iv == newFocus) {
                // alpha is the distance as a fraction of the focus distance, so 0 means the
                // pointer is on the center; the idea scales between 1.1 and 1.0, and every other
                // idea goes back to 1.0.
                float alpha = distance / mFocusScaleDistance;
                iv.setScale(ViewCompatHelpers.lerpClamped(1.1f, 1.0f, alpha));
            } else {
                iv.setScale(1.0f);
            }
        }
        
        if(mParentIdeaView!=null) {
            if(newFocus==mParentIdeaView){
                // The parent view uses its own distance scale but the same 1.1 to 1.0 range.
                float alpha = distance / mParentScaleDistance;
                float scale = ViewCompatHelpers.lerpClamped(1.1f, 1.0f, alpha);
                mParentIdeaView.setScale(scale);
            }else{
                mParentIdeaView.setScale(1.0f);
            }
        }
    }

    public void modifyIdea(Idea idea, int adderIndex) {
        String msg=">>modifyIdea: at index " + adderIndex + " idea=" + idea;
        Logger2.buffer.write("SolarSystemView",msg);
        // Ideas and adders share indices, so the adder index also selects the idea view to rebind.
        IdeaView ideaView = mIdeaViews.get(adderIndex);
        ideaView.bindIdea(mCentralText, idea);

        refreshLayout();
    }

    public void insertIdea(Idea idea, int adderIndex) {
        Logger2.buffer.write("SolarSystemView",">>insertIdea: idx=" + adderIndex + " idea=" + idea);

        // n counts adders before the insert, and a is where idea slot adderIndex sits now, the
        // adder angle minus half a step.
        int n = mAdderViews.size();
        float adjust = (float) Math.PI / n;
        float a = computeAngle(adderIndex, n, adjust) - adjust;

        // The adder before the slot, wrapping to the last one at index 0, is read before any
        // placeholders are removed; both new views start at its center until the next layout moves
        // them.
        CompositeView previousAdder = mAdderViews.get(((adderIndex + n - 1) % n));

        // The first real idea replaces all four placeholders, so after this the lists hold exactly
        // one adder per idea.
        if (mIdeaViews.isEmpty()) {
            for (IdeaAdderView old : mAdderViews) {
                old.removeFromSuperview();
            }
            mAdderViews.clear();
        }

        IdeaAdderView adder=createIdeaAdder();
        adder.ideaAdderHelper = idea;
        adder.setDelegate(this);
        addView(adder);
        setChildCenter(adder, previousAdder.getOwnCenter());

        mAdderViews.add(adderIndex,adder);

        IdeaView ideaView=new IdeaView(ToolbarSize.NORMAL);
        ideaView.setDelegate(this);
        ideaView.bindIdea(mCentralText, idea);

        addView(ideaView);
        mIdeaViews.add(adderIndex, ideaView);
        setChildCenter(ideaView, previousAdder.getOwnCenter());

        // Exactly the seventh idea triggers extended mode, which lays out the ring itself, so the
        // angle correction below is skipped.
        if (mIdeaViews.size() == 7) {
            changeToExtendedModeAnimated();
            return;
        }

        float a2 = computeAngle(adderIndex, mIdeaViews.size(), adjust);
        // shift the angle by the change caused by the insertion
        mCurrentAngle -= (a2 - a);

        refreshLayout();
    }

    public void removeIdeaAt(int insertIdx) {
        String msg=">>removeIdeaAtIndex: idx=" + insertIdx;
        Logger2.buffer.write("SolarSystemView",msg);

        // The idea and its paired adder are removed at the same index.
        CompositeView victim = mIdeaViews.remove(insertIdx);

        victim.removeFromSuperview();

        victim = mAdderViews.remove(insertIdx);
        victim.removeFromSuperview();

        // Removing the last idea leaves no adders, so placeholders are created again.
        ensureIdeaAdders();

        // Dropping from seven to six ideas leaves extended mode, and that switch handles layout
        // itself.
        if (mIdeaViews.size() == 6) {
            changeToNormalModeAnimated();
            return;
        }
        if (!mIdeaViews.isEmpty()) {
            // a1 is the removed slot's angle with the old count, and a2 is the angle of the adder
            // just before it with the new count; for index 0 Java's remainder gives -1. Removing
            // index 2 of 4 at angle 0 gives a1 = π and a2 = 2π/3 + π/3 = π, so there is no shift.
            float a1 = computeAngle(insertIdx, mIdeaViews.size() + 1, 0);
            float a2 = computeAngle((insertIdx - 1) % mIdeaViews.size(), mIdeaViews.size(), (float) (Math.PI / mIdeaViews.size()));

            // shift the angle by the change caused by the removal
            mCurrentAngle += (a1 - a2);
        }

        refreshLayout();
    }

    public void refreshLayout() {
        // Before construction finishes, nothing is laid out; afterwards shadows are updated first,
        // then the ring.
        if(mReady) {
            updateShadowStatus();
            layoutRing();
        }
    }

    @Override
    public IdeaGestureListener createDragSession(IdeaView ideaView) {
        return mDragController;
    }

    public boolean isUserInteractionEnabled() {
        return !mLocked;
    }


    @Override
    public void onAdderTapped(IdeaAdderView iav) {
        Logger2.buffer.write("SolarSystemView",">>ideaAdderTapped in Callback");
        if(isUserInteractionEnabled()){
            Idea h=iav.ideaAdderHelper;
            // Placeholder adders have no helper idea, so the host receives a null group id for
            // them.
            if(h!=null)
                getCallbacks().handleAdderTap(h.identifier,iav);
            else
                getCallbacks().handleAdderTap(null, iav);
        }
    }

    public void handleTapOnIdeaAdder(IdeaAdderView adder) {
        Logger2.buffer.write("SolarSystemView",">>handleTapOnIdeaAdderView");
        if(isUserInteractionEnabled()) {
            Idea helper = adder.ideaAdderHelper;
            String t=(helper!=null) ? helper.identifier : null;
            getCallbacks().handleAdderTap(t, adder);
        }
    }

    /**
     * Only the central and parent views are hidden directly; ring views follow through the
     * requested layout, and invalidate updates the drawn ring and line.
     */
    public void setContentHidden(boolean hide) {
        String msg=">>hideContent: hide="+hide;
        Logger2.buffer.write("SolarSystemView",msg);
        mContentHidden = hide;

        if (mParentIdeaView != null)
            mParentIdeaView.setHidden(hide);
        mCentralIdeaView.setHidden(mContentHidden);

        invalidate();
        requestLayout();
    }

    /**
     * Per-gesture state for handleTouchEvent: lastX holds the last touch angle around the central
     * idea, downTime the time of the last event used, and velocity the last angular speed in
     * radians per second.
     */
    public class RotationGestureTracker {
        public Point downPoint;
        public long downTime;
        public float lastX;
        public boolean isRotating;
        public VelocityTracker velocityTracker;

        public double angleDelta;
        public double velocity;
        public long lastDeltaTime;

        public final void finishGesture(boolean checkVelocity) {
            // A fling happens only when asked for and the last measured angular velocity is
            // nonzero; that value supplies only the sign.
            if (checkVelocity && Math.abs(velocity) > 0.0) {
                // Units of 1000 give pixels per second. The speed is the length of the x and y
                // velocity vector.
                velocityTracker.computeCurrentVelocity(1000);
                float finalVelocity = (float) Math.sqrt(
                        velocityTracker.getXVelocity() * velocityTracker.getXVelocity() +
                                velocityTracker.getYVelocity() * velocityTracker.getYVelocity());

                finalVelocity = (float) Math.signum(velocity) * finalVelocity;

                float rotVelocity = finalVelocity;
                // Turns linear speed into angular speed by dividing by a radius: the ring radius
                // normally, or idea count × central radius / 6 in extended mode. For example 1140
                // px/s on a 342 px ring gives about 3.33 rad/s.
                rotVelocity /= mExtended ? mIdeaViews.size() * 0.16666667f * getCentralRadius() : mRingRadius;

                // reset recycles the tracker, so it runs only after the velocities have been read.
                reset();
                endRotation(rotVelocity);
            } else {
                reset();
                isSolarEmpty();
            }
        }

        public final void reset() {
            downPoint = null;
            angleDelta=0;
            lastDeltaTime =0;
            lastX = 0;
            downTime = 0;
            isRotating = false;
            if (velocityTracker != null) {
                // VelocityTracker instances come from a pool and must be recycled; clearing the
                // field keeps a recycled tracker from being used again.
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }

    }

    /**
     * Tracks a rotation gesture around the central idea.
     * The touch event is ignored by returning false.
     */
    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        // Ignore gestures while user interaction is disabled
        if(!isUserInteractionEnabled()){
            Logger2.buffer.write("SolarSystemView","Ignoring touch event as userInteractionEnabled() returned FALSE");
            // Clearing the tracker here means a gesture locked out halfway starts fresh once
            // interaction is enabled again.
            mRotationGestureTracker.reset();
            return false;
            
        }
        RotationGestureTracker tracker = mRotationGestureTracker;
        int action = event.getActionMasked();
        int pointerIndex = event.getActionIndex();
        Point touchPoint = new Point((int) event.getX(pointerIndex), (int) event.getY(pointerIndex));
        // Distance and angle are measured from the central idea's center, not the ring center.
        float distance = ViewCompatHelpers.distance(mCentralIdeaCenter, touchPoint);
        float angle = ViewCompatHelpers.angleBetween(mCentralIdeaCenter, touchPoint);
        // Touches count only in a band between half the central icon size and twice the outer
        // limit, where the outer limit is the central radius, or 1.4 times it in extended mode;
        // with a 114 dp radius the band ends at 228 dp, or about 319 dp in extended mode.
        float outerDistanceLimit = mExtended ? getCentralRadius() * 1.4f : getCentralRadius();
        float innerLimit = ToolbarSize.CENTRAL.pxSize * 0.5f;
        float outerLimit = outerDistanceLimit * 2.0f;
        long eventTime = event.getEventTime();

        if (tracker.downPoint != null) {
            // a gesture is being tracked
            if (action == MotionEvent.ACTION_CANCEL) {
                // A cancel ends the gesture without a fling.
                if (tracker.isRotating) {
                    isSolarEmpty();
                }
                tracker.reset();
                return false;
            }
            tracker.velocityTracker.addMovement(event);
            if (!tracker.isRotating) {
                float moved = ViewCompatHelpers.distance(tracker.downPoint, touchPoint);
                // Rotation begins after 10 dp of movement, or after only 5 dp once 170 ms have
                // passed since the down event.
                boolean lateDrag = moved > Settings2.dpToPxScaled(5) && eventTime - tracker.downTime > 170L;
                if (moved > Settings2.dpToPxScaled(10) || lateDrag) {
                    tracker.isRotating = true;
                    ViewCompatHelpers.angleBetween(mCentralIdeaCenter, tracker.downPoint);
                    markGestureDetected();
                    startRotation();
                }
            }
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_OUTSIDE) {
                if (!tracker.isRotating) {
                    // Until rotation starts, move events are still claimed, so the gesture stays
                    // with this view.
                    return true;
                }
                float deltaAngle = ViewCompatHelpers.normalizeAngleSigned(tracker.lastX, angle);
                tracker.angleDelta = ViewCompatHelpers.normalizeAngleSigned(tracker.lastX, angle);
                // downTime is moved forward to each event, so elapsed and velocity cover only the
                // last step.
                long elapsed = eventTime - tracker.downTime;
                tracker.lastDeltaTime = elapsed;
                tracker.lastX = angle;
                tracker.downTime = eventTime;
                tracker.velocity = elapsed > 0L ? tracker.angleDelta / (elapsed / 1000.0) : 0.0;
                // Inside the band the delta is applied right away; leaving the band ends the
                // gesture with a fling instead.
                if (!(distance < innerLimit) && !(distance > outerLimit)) {
                    if (isSolarEmpty()) {
                        return true;
                    }
                    String observed = "OBSERVED delta " + deltaAngle + ", current angle " + mCurrentAngle;
                    Logger2.buffer.write("SolarSystemView", observed);
                    AnimationState animator = mSolarRotationAnimator;
                    double delta = deltaAngle;
                    String status = ">>addAngle: CURRENT STATUS: before=" + animator.before + " target=" + animator.target
                            + " current=" + animator.current + " delta=" + delta;
                    Logger2.buffer.write("SolarRotationAnimator", status);
                    if (!(Math.abs(delta) > 0.0)) {
                        return true;
                    }
                    // Speed comes from the time since the last applied delta; the first delta of a
                    // state has no previous time and uses speed 0.
                    double now = AnimationUtils.currentAnimationTimeMillis() / 1000.0f;
                    double speed = 0.0;
                    double lastTime = animator.lastAddTime;
                    if (lastTime > 0.0) {
                        double elapsedSeconds = now - lastTime;
                        if (elapsedSeconds > 0.0) {
                            speed = Math.abs(delta / elapsedSeconds);
                        }
                    }
                    animator.lastAddTime = now;
                    // continue from a running animation, keeping its remaining rotation
                    ViewAnimation running = animator.animation;
                    // The part of a running animation not yet played is added to the new delta, so
                    // quick moves add up instead of being lost.
                    if (running != null && running.running) {
                        float fraction = animator.animation.progress();
                        animator.animation.onUpdate(fraction);
                        delta += animator.target - animator.current;
                        animator.animation.cancel();
                        animator.animation = null;
                    }
                    animator.target = (animator.before = animator.current) + delta;
                    // The π term keeps the duration finite at speed 0: a 0.1 rad delta takes 0.1/π
                    // ≈ 0.032, or 0.1/(1.9+π) ≈ 0.020 at a speed of 1.9.
                    double duration = Math.abs(delta / (speed + Math.PI));
                    String newStatus = "--addAngle: NEW STATUS: before=" + animator.before + " target=" + animator.target
                            + " current=" + animator.current + " delta=" + delta + " duration=" + duration;
                    Logger2.buffer.write("SolarRotationAnimator", newStatus);
                    ViewAnimation animation = new SolarRotationAnimator(animator);
                    animation.duration = (float) duration;
                    animation.start(animator.view.get().getView());
                    animator.animation = animation;
                    return true;
                }
                tracker.finishGesture(true);
            } else if (tracker.isRotating) {
                // On release, a fling happens only if the last move was under 150 ms ago; a finger
                // that rested before lifting just stops. After the gesture ends false is returned.
                tracker.finishGesture(eventTime - tracker.downTime < 150L);
            } else {
                tracker.reset();
            }
            return false;
        }

        // start of a new gesture
        if (action != MotionEvent.ACTION_DOWN || event.getPointerCount() != 1) {
            tracker.reset();
            return false;
        }
        if (distance < innerLimit || distance > outerLimit) {
            return false;
        }
        tracker.downPoint = touchPoint;
        tracker.lastX = angle;
        tracker.downTime = eventTime;
        // The tracker obtained here is recycled by reset when the gesture ends.
        tracker.velocityTracker = VelocityTracker.obtain();
        tracker.velocityTracker.addMovement(event);
        return true;
    }

    @Override
    public void beginDrag(Point pt, boolean touchy) {
        // Adders switch to DOCK state and the initial focus is set from the starting point; the
        // returned distance is not used.
        setDockingMode(true);
        updateShadowStatus();
        distanceTo(pt);
    }

    @Override
    public float distanceTo(Point pt) {
        float bestDistance = Float.MAX_VALUE;
        CompositeView chosen = null;
        if(mParentIdeaView!=null) {
            // The parent view competes using the larger of how far the pointer is right of and
            // below its center, so any point up and left of it scores 0.
            bestDistance=Math.max(0,pt.x-mParentIdeaView.screenCenterLocation().x);
            bestDistance=Math.max(bestDistance,Math.max(0, pt.y-mParentIdeaView.screenCenterLocation().y));
            
            chosen = mParentIdeaView;
        }

        for (CompositeView v : mAdderViews) {
            // Hidden adders, such as slots off the visible arc, are skipped; ideas are not
            // filtered this way.
            if (!v.isHidden()) {
                float d = ViewCompatHelpers.distance(v.screenCenterLocation(), pt);
                if (d < bestDistance) {
                    bestDistance = d;
                    chosen = v;
                }
            }
        }

        for (CompositeView idea : mIdeaViews) {
            float d = ViewCompatHelpers.distance(idea.screenCenterLocation(), pt);
            if (d < bestDistance) {
                bestDistance = d;
                chosen = idea;
            }
        }

        if (chosen != null) {
            // The snap test uses straight-line distance for every candidate, including the parent.
            float distance = ViewCompatHelpers.distance(pt, chosen.screenCenterLocation());
            if (distance < mSnapDistance)
            {
                updateFocusScale(chosen, distance);
            } else {
                chosen = null;
                updateFocusScale(null, Float.MAX_VALUE);
            }
        } else {
            updateFocusScale(null, Float.MAX_VALUE);
        }

        mFocusedObject = chosen;

        if (chosen != null) {
            float distance = ViewCompatHelpers.distance(pt, chosen.screenCenterLocation());
            return distance;
        } else {
            return Float.MAX_VALUE;
        }
    }

    @Override
    public void onDoubleTap(IdeaView view) {
        Logger2.buffer.write("SolarSystemView",">>handleDoubleTapOnIdeaView");
        // Cancels any pending single tap even when the view is pinned, so the delayed drill does
        // not fire either way.
        mPendingSingleTap=null;
        if(view.isPinned)
            return;

        if(isUserInteractionEnabled()){
            getCallbacks().openIdea(view.ideaId);
        }
    }

    public boolean isSolarEmpty() {
        return mIdeaViews.isEmpty();
    }

    public void setShadowStatus(String id){
        // Compared ignoring case; a null id switches every shadow off.
        mCentralIdeaView.setShadowMode(mCentralIdeaView.ideaId.equalsIgnoreCase(id));
        
        for(IdeaView iv : mIdeaViews){
            iv.setShadowMode(iv.ideaId.equalsIgnoreCase(id));
        }
    }

    public void setUserInteractionState(boolean enabled) {
        mLocked = !enabled;
        int debugLevel = Settings2.debugLevel;
    }

    public void setDockingMode(boolean mode) {
        String msg="dockingMode="+mode;
        Logger2.buffer.write("SolarSystemView",msg);
        
        mDockingMode = mode;
        for (IdeaAdderView adder : mAdderViews) {
            // Leaving docking mode also clears adder focus, which updateFocusScale may have set
            // during the drag.
            if(mode) {
                adder.setState(IdeaAdderView.IdeaAdderState.DOCK);
            }
            else{
                adder.setState(IdeaAdderView.IdeaAdderState.ADDER);
                adder.setFocus(false);
            }
        }
        
        refreshLayout();
    }

    @Override
    public void setDragActive(boolean active) {
        String msg=">>pleaseShowDockAreaView: show="+active;
        Logger2.buffer.write("SolarSystemView",msg);
        // The dock area replaces the add-content button in the same top-right spot while active.
        mDockArea.setHidden(!active);
        mAddContentButton.setHidden(active);
    }

    public static class DropTarget {
        public int index;
        public DropTargetType type;

        @Override
        public String toString() {
            return "{focusIndex:" + index + ",focusObjectType:" + type + "}";
        }
    }

    public enum DropTargetType {
        PARENT,
        IDEA,
        ADDER
    }

}
