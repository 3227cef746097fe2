/*
 * Shows an image as a draggable overlay window through WindowManager, tucks it mostly past the
 * nearest side edge after three seconds at rest, and shows a NewFloatMenuItem beside it when
 * tapped. The constructor adds the view to the window manager right away at the given coordinates.
 * From then on one params object is changed by touch handling, the two edge runnables and
 * setParams, and each change is pushed with updateViewLayout. mViewWidth is known only after the
 * first layout pass, so edge arithmetic before then treats the width as zero. A touch down cancels
 * any pending tuck, and a touch up schedules a new one for the view's side unless an animation is
 * running.
 */
package cc.sp.gamesdk.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import cc.sp.gamesdk.util.BitmapUtil;

/**
 * Desc: new float menu ， game cs
 */
public class FloatMenu extends ImageView {

    public static final int FLAOTMENU_ITEM_HEIGHT = 66;
    private WindowManager mManager;

    private WindowManager.LayoutParams params;

    private float initialTouchX, initialTouchY;

    private int initialX, initialY;

    private int _X;
    private int _Y;

    private int mScreenWidth;

    private Activity mActivity;

    private boolean isAutoScrollToBorder = false;

    /**
     * Scratch buffer for getLocationOnScreen, shared by touch up and the click listener; index 0
     * is x, index 1 is y.
     */
    private int[] locations;

    private boolean isDroping = false;

    /**
     * True while the animation from fromAnimation runs; touch up schedules no tuck during that
     * time.
     */
    private boolean isAnimation = false;

    /**
     * Set when a tuck is scheduled and cleared on touch down and in hideFloatMenu, so a tuck that
     * still fires after the window is removed skips updateViewLayout.
     */
    private boolean isVisible = false;

    private int mViewWidth;

    private Handler handler = new Handler();

    NewFloatMenuItem mMenuItem;

    /**
     * Tucks the view past the left edge: with mViewWidth 100, x becomes -70, which leaves 30
     * pixels visible; any open menu is dismissed too.
     */
    Runnable left = new Runnable() {

        @Override
        public void run() {
            if (isVisible) {
                params.x = -(mViewWidth / 2) - 20;
                mManager.updateViewLayout(FloatMenu.this, params);
                if (mMenuItem != null) {
                    mMenuItem.dismiss();
                }
            }
        }
    };

    /**
     * Tucks the view past the right edge: on a 1080-pixel screen with mViewWidth 100, x becomes
     * 1050, which leaves 30 pixels visible.
     */
    Runnable right = new Runnable() {

        @Override
        public void run() {
            if (isVisible) {
                params.x = mScreenWidth - (mViewWidth / 2) + 20;
                mManager.updateViewLayout(FloatMenu.this, params);
            }
        }
    };

    /**
     * Touch slop in pixels; movement within it on both axes leaves the gesture a tap, so the click
     * listener can still fire.
     */
    private int mSlop;

    /**
     * True from ACTION_DOWN until the first move past the slop, so the synthetic cancel is sent at
     * most once per gesture.
     */
    private boolean mDown;

    protected FloatMenu(Context context) {
        super(context);
    }

    /**
     * Plays a one-second TranslateAnimation using pixel offsets relative to the view; fillAfter
     * keeps the end offset drawn. It changes only how the view is drawn, not params.
     */
    protected void fromAnimation(int startX, int startY, int endX, int endY) {
        TranslateAnimation animation = new TranslateAnimation(startX, endX,
                startY, endY);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isAnimation = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimation = false;
            }
        });
        setAnimation(animation);
        startAnimation(animation);
    }

    /**
     * pX and pY are window coordinates measured from the top-left corner.
     */
    @SuppressLint("InlinedApi")
    public FloatMenu(Context context, int resId, int pX, int pY) {
        super(context);

        this._X = pX;
        this._Y = pY;

        init(context, resId);
    }

    /**
     * Screen width must be known before BitmapUtil gets it, and addView comes last so the window
     * is created with the finished params.
     */
    private void init(Context context, int resId) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        mSlop = vc.getScaledTouchSlop();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        BitmapUtil.setImageResource(context, this, resId, mScreenWidth);
        mManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The click listener needs the Activity's decor view; a dialog's context wraps its Activity.
        Context activity = context;
        // Walks down the ContextWrapper chain until it reaches an Activity; if none turns up, the
        // cast below throws ClassCastException, so the context must wrap an Activity.
        while (!(activity instanceof Activity) && activity instanceof ContextWrapper) {
            activity = ((ContextWrapper) activity).getBaseContext();
        }
        mActivity = (Activity) activity;

        // FLAG_NOT_FOCUSABLE leaves key input with the window underneath, FLAG_NOT_TOUCH_MODAL
        // passes touches outside the view to the windows behind, and FLAG_LAYOUT_NO_LIMITS lets x
        // go negative or past the screen so the view can be tucked.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);

        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        if (_X != 0) {
            params.x = _X;
        } else {
            params.x = 0;
        }

        if (_Y != 0) {
            params.y = _Y;
        } else {
            params.y = 0;
        }

        // Only a start at x 0 schedules the left tuck here; any other start waits for the first
        // touch up.
        if (params.x == 0) {
            isVisible = true;
            handler.postDelayed(left, 3000);
        }

        locations = new int[2];

        // Width is zero until layout, so it is read in the first layout callback, and the listener
        // then removes itself so it runs only once.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        mViewWidth = getWidth();
                        getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });

        setOnClickListener(new FloatMenuClickListener());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setSystemUiVisibility(INVISIBLE);
        }

        mManager.addView(this, params);
    }

    public WindowManager.LayoutParams getParams() {
        return params;
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
        mManager.updateViewLayout(this, params);
    }

    @SuppressWarnings({ "deprecation"})
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(mMenuItem != null) {
            mMenuItem.dismiss();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isVisible = false;
                mDown = true;
                initialX = params.x;
                initialY = params.y;
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                // A tucked view is first pulled fully onto the screen, clamped into the range 0 to
                // mScreenWidth - mViewWidth.
                if(initialX < 0) {
                    params.x = 0;
                    mManager.updateViewLayout(FloatMenu.this, params);
                }
                if(initialX > (mScreenWidth - mViewWidth)) {
                    params.x = mScreenWidth - mViewWidth;
                    mManager.updateViewLayout(FloatMenu.this, params);
                }
                handler.removeCallbacks(left);
                handler.removeCallbacks(right);
                break;
            case MotionEvent.ACTION_UP:
                //自动吸边
                if(params.x < 0) {
                    params.x = 0;
                    mManager.updateViewLayout(FloatMenu.this, params);
                }
                if(params.x > (mScreenWidth - mViewWidth)) {
                    params.x = mScreenWidth - mViewWidth;
                    mManager.updateViewLayout(FloatMenu.this, params);
                }
                // The side is picked from the view's left edge against the centre. On a 1080-pixel
                // screen with mViewWidth 100 the cut is 490, so x 300 tucks left and x 600 tucks
                // right, three seconds later.
                getLocationOnScreen(locations);
                if (!isAnimation) {
                    if (locations[0] < (mScreenWidth / 2 - mViewWidth / 2)) {
                        isVisible = true;
                        handler.postDelayed(left, 3000);
                    } else {
                        isVisible = true;
                        handler.postDelayed(right, 3000);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int curX = (int)event.getRawX();
                int curY = (int)event.getRawY();
                int deltaX = (int) (curX - initialTouchX);
                int deltaY = (int) (curY - initialTouchY);
                if ((Math.abs(deltaX) > mSlop) || (Math.abs(deltaY) > mSlop)) {
                    if (mDown) {
                        // On the first drag move, a copy of the event is fed back through this
                        // method as ACTION_CANCEL, so the superclass clears its pressed state and
                        // the later ACTION_UP does not fire the click listener.
                        MotionEvent cancelEvent = MotionEvent.obtain(event);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                        mDown = false;
                    }
                    // Raw coordinates are used because the window itself moves under the finger;
                    // the new position is the down position plus the finger's offset.
                    params.x = initialX + (int) (event.getRawX() - initialTouchX);
                    params.y = initialY + (int) (event.getRawY() - initialTouchY);
                    mManager.updateViewLayout(this, params);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void hideFloatMenu() {
        if(mManager != null) {
            isVisible = false;
            mManager.removeView(this);
        }
    }

    /**
     * Opens the menu on the side facing the screen centre, using the same cut as touch up, at four
     * times the button width.
     */
    private class FloatMenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(mMenuItem != null) {
                mMenuItem.dismiss();
            }
            View view = mActivity.getWindow().getDecorView();

            v.getLocationOnScreen(locations);
            if (locations[0] < (mScreenWidth / 2 - mViewWidth / 2)) {
                mMenuItem = new NewFloatMenuItem(getContext(), NewFloatMenuItem.LEFT, v.getWidth() * 4);
                mMenuItem.showAtLocation(view, Gravity.LEFT | Gravity.TOP, locations[0] + 130, locations[1]);
            } else {
                mMenuItem = new NewFloatMenuItem(getContext(), NewFloatMenuItem.RIGHT, v.getWidth() * 4);
                // The menu's right edge meets the button's left edge: for a 100-pixel button at x
                // 980, the 400-pixel menu starts at 580.
                mMenuItem.showAtLocation(view, 0, locations[0] - v.getWidth() * 4, locations[1]);
            }
        }
    }
}
