package com.calvotor.ptxpromo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Scroller;

/**
 * Layout container that places its children side by side and lets the user swipe between them horizontally.
 * <p>
 * When swiping ends, the scrolling snaps to a single child so that it occupies the entire view.
 */
@SuppressWarnings("SuspiciousNameCombination")
public final class SnappingHorizontalScrollView extends ViewGroup {
    /** Listener for the event that the {@link SnappingHorizontalScrollView} switches to a new view. */
    public interface OnScreenSwitchListener {
        /**
         * Notifies listeners about the view switch. Called when the new view is completely in place.
         * 
         * @param screen The switched to screen index
         */
        void onScreenSwitched(final int screen);
    }

    /** Listener for the event that the {@link SnappingHorizontalScrollView} is clicked. */
    public interface OnClickListener {
        /** Notifies listeners about the click. */
        void onClick();
    }

    // Fling velocity at which scrolling should snap to the next view (independently of the swipe distance)
    private static final int SNAP_VELOCITY_DIP_PER_SECOND = 600;
    // Fraction of the display width occupied by the view that it should snap to or be flung to when a new
    // index is chosen by swiping only a short distance
    private static final int FRACTION_OF_SCREEN_WIDTH_FOR_SWIPE = 4;
    // VelocityTracker parameter for 'pixels per second'
    private static final int VELOCITY_UNIT_PIXELS_PER_SECOND = 1000;
    // Duration for animated switching
    private static final int ANIMATION_SCREEN_SET_DURATION_MILLIS = 500;
    // Value for no screen switching scheduled
    private static final int INVALID_SCREEN = -1;

    // Touch state values
    /** The view is in a scrolling horizontally (due to swiping, fling or programmatic switching). */
    private static final int TOUCH_STATE_HORIZONTAL_SCROLLING = 1;
    /** The view finished scrolling horizontally and is at rest (ready for new touch input). */
    private static final int TOUCH_STATE_REST = 0;
    /** The touch movement was recognized as vertical. */
    private static final int TOUCH_STATE_VERTICAL_SCROLLING = -1;

    // Densitiy-adjusted snap velocity
    private int densityAdjustedSnapVelocity;
    // Position of the last motion event
    private float lastMotionX;

    private float lastMotionY;

    // First layout indicator (for view initialization in new layout pass)
    private boolean firstLayout = true;
    // Current switched to screen index
    private int currentScreen;

    // Scheduled next screen (-1 for none)
    private int nextScreen = INVALID_SCREEN;

    // Touch state
    private int touchState = TOUCH_STATE_REST;

    // Screen switching listener
    private OnScreenSwitchListener screenSwitchListener;

    // Click listener
    OnClickListener clickListener;
    // Scroller for scrolling animations
    private Scroller scroller;

    // Velocity tracker for touch events
    private VelocityTracker velocityTracker;

    // Distance to travel before a drag may begin
    private int touchSlop;

    // Maximum velocity allowed for touch events
    private int maximumVelocity;

    // Last seen width for handling layout changes depending on this
    private int lastSeenLayoutWidth = INVALID_SCREEN;

    public SnappingHorizontalScrollView(final Context context) {
        super(context);
        init();
    }

    public SnappingHorizontalScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** Sets up the scroller, the density-adjusted snap velocity and the touch thresholds. */
    private void init() {
        scroller = new Scroller(getContext());

        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Converts the dip-based threshold to pixels so a fling feels the same on every density;
        // for example, density 2.0 gives 1200 px/s.
        densityAdjustedSnapVelocity = (int) (metrics.density * SNAP_VELOCITY_DIP_PER_SECOND);

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());

        touchSlop = configuration.getScaledTouchSlop();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = MeasureSpec.getSize(widthMeasureSpec);

        // Screens are placed at index * width and each child gets this view's own specs, so both
        // dimensions must be fixed; any other mode throws.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ViewSwitcher can only be used in EXACTLY mode.");
        }

        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ViewSwitcher can only be used in EXACTLY mode.");
        }

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Every child is measured with the full width and height, so each screen is exactly
            // one view-width wide, as the index * width offsets below require.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }

        // On the first pass the offset jumps straight to the current screen, with no animation and
        // no listener call.
        if (firstLayout) {
            scrollTo(currentScreen * width, 0);
            firstLayout = false;
        } else if (width != lastSeenLayoutWidth) { // Width has changed
            // After a width change the new offset uses the new width, and a zero-duration
            // scroll is started; computeScroll then applies it and reports the screen through the
            // listener.
            // Keeps the index within bounds; with no children this gives 0.
            nextScreen = Math.max(0, Math.min(getCurrentScreen(), getChildCount() - 1));
            final int newX = nextScreen * width;
            final int delta = newX - getScrollX();
            scroller.startScroll(getScrollX(), 0, delta, 0, 0);
        }

        lastSeenLayoutWidth = width;
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        final int childLeft = 0;
        final int childCount = getChildCount();

        // Children are laid out left to right from x = 0. GONE children take no horizontal space.
        int xPos = childLeft;

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                final int childWidth = child.getMeasuredWidth();
                child.layout(xPos, 0, xPos + childWidth, child.getMeasuredHeight());
                xPos += childWidth;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        /*
         * Once there's a movement greater than the slop, the touch state records whether the movement is
         * horizontal or vertical.
         */

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastMotionX = ev.getX();
                lastMotionY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                touchState = TOUCH_STATE_REST;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Direction already decided
                if (touchState == TOUCH_STATE_HORIZONTAL_SCROLLING || touchState == TOUCH_STATE_VERTICAL_SCROLLING) {
                    return true;
                }
                final float x = ev.getX();
                final int xDiff = (int) Math.abs(x - lastMotionX);
                boolean xMoved = xDiff > touchSlop;

                if (xMoved) {
                    touchState = TOUCH_STATE_HORIZONTAL_SCROLLING;
                    // Only the X baseline moves once horizontal motion is seen, so the first drag
                    // delta in onTouchEvent starts where the slop was crossed.
                    lastMotionX = x;
                }

                // The vertical check runs after the horizontal one, so if both exceed the slop in
                // the same event the gesture counts as vertical.
                final float y = ev.getY();
                final int yDiff = (int) Math.abs(y - lastMotionY);
                boolean yMoved = yDiff > touchSlop;

                if (yMoved) {
                    touchState = TOUCH_STATE_VERTICAL_SCROLLING;
                }

                break;
            }
            case MotionEvent.ACTION_CANCEL:
                touchState = TOUCH_STATE_REST;
                break;
        }
        return true; // Always intercept, so that this view handles all touch events itself
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // The tracker is created on demand and recycled only after an ACTION_UP that ends a
        // horizontal drag.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        final int action = ev.getAction();
        final float x = ev.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Remember location of down touch
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionX = x;
                // abortAnimation above leaves the scroller finished, so a down event always starts
                // in the rest state.
                touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_HORIZONTAL_SCROLLING;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int xDiff = (int) Math.abs(x - lastMotionX);
                if (xDiff > touchSlop) {
                    touchState = TOUCH_STATE_HORIZONTAL_SCROLLING;
                }

                if (touchState == TOUCH_STATE_HORIZONTAL_SCROLLING) {
                    // Delta between event and motion
                    final int deltaX = (int) (lastMotionX - x);
                    lastMotionX = x;

                    // Start motion only if there's room to scroll
                    final int availableToScrollLeft = getScrollX();
                    if (deltaX < 0) {
                        if (availableToScrollLeft > 0) {
                            // Clamps so scrollX never goes below 0; for example, scrollX 30 with
                            // delta -50 scrolls by -30.
                            scrollBy(Math.max(-availableToScrollLeft, deltaX), 0);
                        }
                    } else if (deltaX > 0) {
                        // Room left before the last child's right edge meets this view's right
                        // edge.
                        final int availableToScrollRight = getChildAt(getChildCount() - 1).getRight() - getScrollX() - getWidth();

                        if (availableToScrollRight > 0) {
                            scrollBy(Math.min(availableToScrollRight, deltaX), 0);
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (touchState == TOUCH_STATE_HORIZONTAL_SCROLLING) {
                    // Compute horizontal fling velocity
                    final VelocityTracker vt = velocityTracker;
                    vt.computeCurrentVelocity(VELOCITY_UNIT_PIXELS_PER_SECOND, maximumVelocity);
                    final int velocityX = (int) vt.getXVelocity();

                    // Fling to a new screen when passing the threshold
                    if (velocityX > densityAdjustedSnapVelocity && currentScreen > 0) {
                        switchToScreen(currentScreen - 1);

                        // Fling to a new screen when passing the threshold
                    } else if (velocityX < -densityAdjustedSnapVelocity && currentScreen < getChildCount() - 1) {
                        switchToScreen(currentScreen + 1);

                        // Flinging did not caused any switch; switch back to screen if necessary
                    } else {
                        switchToDestination();
                    }

                    // Recycle velocity tracker
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                } else if (clickListener != null) {
                    // Just notify about the click
                    switchToScreen(currentScreen);
                    clickListener.onClick();
                }

                // Reset touch state
                touchState = TOUCH_STATE_REST;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                touchState = TOUCH_STATE_REST;
                break;
        }

        // Always consume the touch event
        return true;
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame applies its offset and asks for another frame. When
        // it ends, the pending screen becomes current and the listener fires once, because
        // nextScreen is then reset.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (nextScreen != INVALID_SCREEN) {
            // Clamped again because the child count may have changed during the animation.
            currentScreen = Math.max(0, Math.min(nextScreen, getChildCount() - 1));
            if (screenSwitchListener != null) {
                screenSwitchListener.onScreenSwitched(currentScreen);
            }
            nextScreen = INVALID_SCREEN;
        }
    }

    /**
     * Sets the current index to a value defined by the size of the display and the scroll position.
     */
    private void switchToDestination() {
        int whichScreen = currentScreen;
        final int width = getWidth();
        // Offset from the current screen's left edge: negative when dragged toward the previous
        // screen, positive toward the next.
        final int displacement = getScrollX() - (width * currentScreen);

        // Changes screen only after a drag of more than a quarter of the width, and never by more
        // than one; for example, width 1080 gives a 270 px threshold, so a 300 px drag switches.
        if (displacement < 0 && currentScreen != 0 && width / FRACTION_OF_SCREEN_WIDTH_FOR_SWIPE < -displacement) {
            whichScreen--;
        } else if (displacement > 0 && currentScreen + 1 != getChildCount() && width / FRACTION_OF_SCREEN_WIDTH_FOR_SWIPE < displacement) {
            whichScreen++;
        }

        switchToScreen(whichScreen);
    }

    /**
     * Scrolls to a particular screen index.
     * 
     * @param whichScreen Index to scroll to
     */
    private void switchToScreen(final int whichScreen) {
        switchToScreen(whichScreen, INVALID_SCREEN);
    }

    /**
     * Scrolls to a particular screen index.
     * 
     * @param whichScreen Index to scroll to
     * @param duration Duration of animated scroll, or a negative value to derive it from the distance
     */
    private void switchToScreen(final int whichScreen, final int duration) {
        // currentScreen is not changed here; computeScroll sets it from nextScreen once the
        // animation ends.
        nextScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        final int newX = nextScreen * getWidth();
        final int delta = newX - getScrollX();

        if (duration < 0) {
            // +x shows stuff to the right, -x shows stuff to the left.
            scroller.startScroll(getScrollX(), 0, delta, 0, (int) (((float) Math.abs(delta) / getWidth()) * ANIMATION_SCREEN_SET_DURATION_MILLIS));
        } else {
            scroller.startScroll(getScrollX(), 0, delta, 0, duration);
        }

        // Causes a redraw, which calls computeScroll and drives the animation.
        invalidate();
    }

    /**
     * Returns the index of the currently displayed view.
     * 
     * @return The index of the currently displayed view.
     */
    public int getCurrentScreen() {
        return currentScreen;
    }

    /**
     * Sets the current horizontal view.
     * 
     * @param currentScreen The new screen index.
     * @param animated Whether the view should be animated
     */
    public void setCurrentScreen(final int currentScreen, final boolean animated) {
        // The animated switch clamps the argument itself. The non-animated path scrolls to the
        // clamped field and never calls the switch listener.
        this.currentScreen = Math.max(0, Math.min(currentScreen, getChildCount() - 1));
        if (animated) {
            switchToScreen(currentScreen);
        } else {
            scrollTo(this.currentScreen * getWidth(), 0);
        }
        invalidate();
    }

    /**
     * Register a callback to be invoked when the horizontal view has switched.
     * 
     * @param onScreenSwitchListener The callback that will run
     */
    public void setOnScreenSwitchListener(final OnScreenSwitchListener onScreenSwitchListener) {
        this.screenSwitchListener = onScreenSwitchListener;
    }

    /**
     * Register a callback to be invoked when the horizontal view has been clicked.
     * 
     * @param clickListener The callback that will run
     */
    public void setOnClickListener(final OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
