/*
 * A draggable floating button, placed in its own window through WindowManager, showing an image
 * whose URL is read from ConfigStore. Touches are sorted into taps and drags: a tap sets
 * FloatState and notifies it, while a drag moves the window with the finger and, on release, docks
 * it to the nearer screen edge. Three seconds after a docking drop, or after scheduleSnap, a
 * slide-out animation runs toward the side FloatState.posX lies on, then sets and clears
 * FloatState. setParams must supply the window's layout parameters before any drag, since every
 * move writes into them.
 */
package com.eldevex.jdsdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.eldevex.jdsdk.util.ConfigStore;
import com.eldevex.jdsdk.util.ResUtil;

public class SmallFloatView extends LinearLayout {

    private ImageView imageView;
    private WindowManager.LayoutParams params;
    private WindowManager windowManager;
    private float touchOffsetX;
    private float touchOffsetY;
    private float rawX;
    private float rawY;
    private float downRawX = 0;    // 按下时的位置
    private float downRawY = 0;    // 按下时的位置
    public boolean dragging = false;
    /**
     * Shared by all instances and overwritten by each constructor with the image view's declared
     * layout size, not its measured size.
     */
    public static int imageWidth;
    public static int imageHeight;
    private boolean hidden = false;
    private boolean visible = true;
    private final int sideLeft = 0;
    private final int sideRight = 1;
    /**
     * Holds the delayed snap so that any later touch can cancel it.
     */
    private Handler handler = new Handler();
    private Context context;
    /**
     * Picks the direction from the stored FloatState position, not the last touch: a posX at or
     * left of half of FloatState.screenWidth slides left, otherwise right.
     */
    private Runnable snapRunnable = new Runnable() {
        @Override
        public void run() {
            if (FloatState.posX <= FloatState.screenWidth / 2) {
                slideOut(sideLeft);
            } else {
                slideOut(sideRight);
            }

        }
    };

    public SmallFloatView(Context context) {
        super(context);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(ResUtil.getLayoutId(context, "jd_gamesdk_layout_small_float"), this);

        imageView = findViewById(ResUtil.getId(context, "game_samll_float_iv"));
        String imageUrl = ConfigStore.getInstance(context).getString("home");
        // Glide loads the image asynchronously; the size read below comes from the inflated layout
        // params and does not wait for the load.
        Glide.with(context).load(imageUrl).fitCenter().into(imageView);
        imageWidth = imageView.getLayoutParams().width;
        imageHeight = imageView.getLayoutParams().height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch cancels a pending slide-out, so a tap or drag during the three-second wait
        // keeps the button in place.
        handler.removeCallbacks(snapRunnable);

        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        // Subtracting the visible frame's top measures rawY from below the status bar rather than
        // from the screen top.
        int statusBarHeight = frame.top;
        rawX = event.getRawX();
        rawY = event.getRawY() - statusBarHeight;
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The finger's offset inside the view; subtracting it later keeps the same point
                // of the button under the finger.
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = rawX;
                downRawY = rawY;
                dragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                //记录点击位置，如果点击位置不是一个点，是一段距离，则认为是拖动而非点击
                float deltaX = downRawX - (int) rawX;
                float deltaY = downRawY - (int) rawY;
                double distance = Math.abs(deltaX * deltaX + deltaY * deltaY);
                // The gesture becomes a drag once the finger is at least the touch slop from the
                // down point; with a slop of 8, a move of (6, 8) pixels gives distance 10 and
                // counts. Once set, dragging stays true until the finger lifts.
                if ((int) (Math.sqrt(distance)) >= ViewConfiguration.getTouchSlop()) {
                    dragging = true;
                    updatePosition();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    int middle = screenWidth / 2;
                    // Docks horizontally to the nearer edge: on a 1080-pixel screen with the
                    // finger at x 700 and an offset of 40, rawX becomes 1080 and the window x
                    // becomes 1040. The vertical drop point is kept.
                    if (rawX <= middle) {
                        rawX = 0;
                    } else {
                        rawX = screenWidth;
                    }

                    // Stored before the delayed snap is posted, so the slide-out reads the docked
                    // position.
                    FloatState.posX = rawX - touchOffsetX;
                    FloatState.posY = rawY - touchOffsetY;
                    updatePosition();
                    handler.postDelayed(snapRunnable, 3000);
                } else {
                    onTap();
                }
                // Cleared so that a move arriving without a fresh ACTION_DOWN does not reuse the
                // old grab offset.
                touchOffsetX = touchOffsetY = 0;

                break;
        }
        // Every event is consumed; claiming the down is what keeps the following move and up
        // events coming to this view.
        return true;
    }

    /**
     * Starts the same three-second wait before the slide-out that a drag release starts.
     */
    public void scheduleSnap() {
        handler.postDelayed(snapRunnable, 3000);
    }

    private void slideOut(int direction) {
        Animation animation = null;
        if (direction == sideLeft) {
            animation = AnimationUtils.loadAnimation(context, ResUtil.getAnimId(context, "jd_gamesdk_slide_out_left"));
        } else if (direction == sideRight) {
            animation = AnimationUtils.loadAnimation(context, ResUtil.getAnimId(context, "jd_gamesdk_slide_out_right"));
        }
        imageView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the slide-out ends, the state is set to 3, cleared for this context and
                // then broadcast.
                FloatState.state = 3;
                FloatState.clearState(context);
                FloatState.notifyState(context);
            }
        });

    }

    /**
     * 将父类的布局参数传递过来
     */
    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    public WindowManager.LayoutParams getParams() {
        return params;
    }

    /**
     * 手指移动更新位置
     */
    private void updatePosition() {
        // The window's position is the finger's raw point minus the grab offset, so the button
        // follows without jumping.
        params.x = (int) (rawX - touchOffsetX);
        params.y = (int) (rawY - touchOffsetY);
        windowManager.updateViewLayout(this, params);

        if (hidden) {
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    private void onTap() {
        // A tap sets state 2 and saves it before notifying, whereas the slide-out path clears the
        // state before notifying.
        FloatState.state = 2;
        FloatState.saveState(getContext());
        FloatState.notifyState(getContext());
    }

    /**
     * Keeps the flag and the view's visibility in step; INVISIBLE still keeps the view's layout
     * space.
     */
    public void setVisible(boolean b) {
        visible = b;
        if (!b) {
            setVisibility(INVISIBLE);

        } else {
            setVisibility(VISIBLE);

        }
    }
}
