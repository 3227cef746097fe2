/*
 * Builds a container of four icon views in code, slides them out with a fade, and turns taps into
 * an options activity launch or a close dialog. Icon view ids equal the item constants and the
 * container's id is FLOAT_MENU_LAYOUT, so onClick switches on view ids alone. showAnimation
 * records one animator per icon in mAnimations. dismiss does not close directly; it reverses those
 * animators and calls dismissAnimation as each one finishes. mDirection picks the icons'
 * alignment, the slide direction and which edge strip of the container dismisses on touch.
 */
package cc.sp.gamesdk.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.sp.gamesdk.ui.FloatButtonOptionsActivity;
import cc.sp.gamesdk.util.BitmapUtil;
import cc.sp.gamesdk.util.ResourceUtil;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: new float menu item ， game cs
 */
public class FloatMenuItem extends BasePopupWindow {

    /**
     * One animator per icon, added by the layout callbacks in showAnimation; while the list is
     * empty, dismiss has nothing to reverse and nothing else happens.
     */
    private List<ObjectAnimator> mAnimations = new ArrayList<ObjectAnimator>();

    public static final int LEFT = 102;

    public static final int RIGHT = 101;

    /**
     * Item ids double as the view ids set in loadViewLayout, so the order of the drawable array
     * must match these values.
     */
    public static final int ACCOUNT_MANAGER = 0;

    public static final int GAME_SERVICE =1 ;

    public static final int MORE_GAME = 2;

    public static final int HIDE_ICON = 3;

    /**
     * Id of the container itself; onClick starts no activity for it.
     */
    public static final int FLOAT_MENU_LAYOUT = 4;

    private List<ImageView> mFloatMenuItems;

    private RelativeLayout mFloatMenuLayout;

    public FloatMenuItem(Context context, int direction, int width) {
        super(context, direction, width);
    }

    /**
     * All views are built in code by loadViewLayout, so there is nothing to look up.
     */
    @Override
    public void findViewById() {

    }

    @Override
    public void setListener() {
        // Needs loadViewLayout to have run first; before that, mFloatMenuItems and
        // mFloatMenuLayout are null.
        for (ImageView item : mFloatMenuItems) {
            item.setOnClickListener(this);
        }
        mFloatMenuLayout.setOnClickListener(this);
        mFloatMenuLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // The touch is made relative to the container's screen position and tested
                        // against a strip one fifth of its width: the first fifth for LEFT, the
                        // last fifth for RIGHT. For a hit rect spanning 0 to 400, that is x 0 to
                        // 80 or 320 to 400, and a down there dismisses.
                        int[] location = new int[2];
                        mFloatMenuLayout.getLocationOnScreen(location);
                        int x = (int) (event.getRawX() - location[0]);
                        int y = (int) (event.getRawY() - location[1]);
                        Rect outRect = new Rect();
                        mFloatMenuLayout.getHitRect(outRect);
                        Rect child = null;

                        if (mDirection == LEFT) {
                            child = new Rect(outRect.left, outRect.top, outRect.right / 5, outRect.bottom);
                        } else {
                            child = new Rect(outRect.right * 4 / 5, outRect.top, outRect.right, outRect.bottom);
                        }
                        if (child.contains(x, y)) {
                            dismiss();
                        }
                        break;
                }
                // Returning false lets the container's own click handling still receive the event.
                return false;
            }
        });
    }

    @Override
    public void processLogic() {
    }

    @Override
    public void onClick(View v) {
        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an Activity.
        Intent intent = new Intent(mContext, FloatButtonOptionsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (v.getId()) {
            case ACCOUNT_MANAGER:
                intent.putExtra("float_menu_index", FloatButtonOptionsActivity.ACCOUNT_MANAGER);
                break;
            case GAME_SERVICE:
                intent.putExtra("float_menu_index", FloatButtonOptionsActivity.GAME_SERVICE);
                break;
            case MORE_GAME:
                intent.putExtra("float_menu_index", FloatButtonOptionsActivity.MORE_GAME);
                break;
            case HIDE_ICON:
                new CloseFloatMenuDialog(mContext).show();
                break;
        }
        // HIDE_ICON opens CloseFloatMenuDialog instead, and the container id has no case, so only
        // ids 0 to 2 start FloatButtonOptionsActivity with their float_menu_index extra.
        if(v.getId() != FLOAT_MENU_LAYOUT && v.getId() != HIDE_ICON ) {
            mContext.startActivity(intent);
        }
    }

    /**
     * Each icon waits for its own first layout, since getWidth is zero before then. Icon i slides
     * (i + 1) widths, leftward for RIGHT and rightward for LEFT: a 60-pixel icon at index 2 moves
     * 180 pixels. Over 450 ms, the alpha keyframes keep it hidden for the first 112.5 ms and the
     * translation holds for the first 225 ms.
     */
    @SuppressWarnings("deprecation")
    public void showAnimation() {
        for (int i = 0; i < mFloatMenuItems.size(); ++i) {
            ImageView imageView = mFloatMenuItems.get(i);
            final int index = i;
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    PropertyValuesHolder hiddenAlpha = PropertyValuesHolder.ofFloat(
                            "alpha", 0F, 0F, 0.5F, 0.75F, 1F);
                    PropertyValuesHolder translateX = null;
                    if (mDirection == RIGHT) {
                        translateX = PropertyValuesHolder.ofFloat(
                                "translationX", 0, 0, -imageView.getWidth() * (index + 1));
                    } else {
                        translateX = PropertyValuesHolder.ofFloat(
                                "translationX", 0, 0, imageView.getWidth() * (index + 1));
                    }
                    ObjectAnimator transAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(imageView,
                            hiddenAlpha, translateX);
                    transAlphaAnimator.setDuration(450);
                    transAlphaAnimator.start();
                    mAnimations.add(transAlphaAnimator);
                    // Removed after the first run so later layout passes do not start and record a
                    // second animator.
                    imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    @Override
    public void dismiss() {
        hideAnimation();
    }

    /**
     * Reversing runs each animator back to its start, sliding the icons back and fading them out.
     */
    public void hideAnimation() {
        for (ObjectAnimator item : mAnimations) {
            item.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                }
                @Override
                public void onAnimationRepeat(Animator arg0) {
                }
                @Override
                public void onAnimationEnd(Animator arg0) {
                    dismissAnimation();
                }
                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            });
            item.reverse();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void loadViewLayout() {
        mFloatMenuItems = new ArrayList<ImageView>();
        mFloatMenuLayout = new RelativeLayout(mContext);
        mFloatMenuLayout.setId(FLOAT_MENU_LAYOUT);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int mScreenWidth = dm.widthPixels;
        ImageView imageSrc;
        int[] mDrawable = { ResourceUtil.getDrawableId(mContext, "cs_float_accout_manager"),
                ResourceUtil.getDrawableId(mContext, "cs_float_game_service"),
                ResourceUtil.getDrawableId(mContext, "cs_float_more_game"),
                ResourceUtil.getDrawableId(mContext, "cs_float_hide")};
        // For LEFT the icons get no position rules, so all of them stack at the container's
        // top-left. For RIGHT they share one params aligned to the parent's right edge.
        // showAnimation then spreads them apart.
        if (mDirection == LEFT) {
            for (int i = 0; i < mDrawable.length; ++i) {
                imageSrc = new ImageView(mContext);
                imageSrc.setId(i);
                BitmapUtil.setImageResource(mContext, imageSrc, mDrawable[i], mScreenWidth);
                mFloatMenuLayout.addView(imageSrc);
                mFloatMenuItems.add(imageSrc);
            }
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            for (int i = 0; i < mDrawable.length; ++i) {
                imageSrc = new ImageView(mContext);
                imageSrc.setId(i);
                BitmapUtil.setImageResource(mContext, imageSrc, mDrawable[i], mScreenWidth);
                mFloatMenuLayout.addView(imageSrc, params);
                mFloatMenuItems.add(imageSrc);
            }
        }
        setContentView(mFloatMenuLayout);
    }

}
