/*
 * Shows a single draggable icon in an overlay window above other apps and keeps it docked against
 * the nearest screen edge. A touch restores the full icon and starts a FloatActivity, which
 * registers back through setDismissActivity. Drag events move the icon under the finger. Release
 * docks it to an edge, saves the position and starts a timed chain on the handler that fades the
 * icon, swaps in an edge-specific image and fades again. A quick tap without much movement opens
 * the user center. Callers use createFloat to add the window, showFloat and hideFloat to toggle
 * it, and destroyFloat to remove it.
 */
package com.quavizo.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.quavizo.sdk.model.KeyValueCache;
import com.quavizo.sdk.platform.lehihi.LehihiSDKApi;
import com.quavizo.sdk.utils.DisplayUtils;
import com.quavizo.sdk.utils.ResourceUtils;

/**
 * Listens to its own ImageView for both clicks and touches. Because onTouch returns false, the
 * click listener still runs after a touch ends, using the timing and move counters set during that
 * touch.
 */
public class FloatWindowManager implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "FLOATBUTTON";
    private final static String TAG_VALUE = "FLOATBUTTON_VALUE";

    /**
     * Process-wide singleton, created lazily by getInstance.
     */
    private static FloatWindowManager instance;
    private final Context mContext;
    private final KeyValueCache aCache;

    private WindowManager mWindowManager;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mFloatWidth;
    private int mFloatHeight;
    private ImageView mFloatImage;
    private WindowManager.LayoutParams mFloatImageLayoutParams;

    private boolean isFloat = false;//是否已经添加到window中

    /**
     * Holds one of LEFT, RIGHT, TOP or BOTTOM once freshLocate has run. It stays -1 before that,
     * which matches no case in freshHalf.
     */
    private int locateSide = -1;
    private final int LEFT = 1;
    private final int RIGHT = 2;
    private final int TOP = 3;
    private final int BOTTOM = 4;

    /**
     * Message codes for the handler. Each one schedules the matching runnable, so each fade step
     * has a message phase and a delayed-runnable phase.
     */
    private static final int ACTION_GRAY = 101;
    private static final int ACTION_HALF = 102;
    private static final int ACTION_HALF_GRAY = 103;

    private int statusBarHeight = 0;


    //资源ID
    //靠左隐藏
    private int mFloatResIdSleepL;
    //靠右隐藏
    private int mFloatResIdSleepR;
    //靠上隐藏
    private int mFloatResIdSleepT;
    //靠下隐藏
    private int mFloatResIdSleepB;
    //正常
    private int mFloatResIdNor;

    private String norNetIcon;
    private String sleepLeftNetIcon;
    private String sleepRightNetIcon;
    private String sleepTopNetIcon;
    private String sleepBottomNetIcon;

    //default load local resource
    private boolean isFloatLocal = true;
    private boolean isCanTouch = true;
    private boolean isTouching = false;

    public void setCanTouch(boolean canTouch) {
        isCanTouch = canTouch;
    }

    enum STATE {ACTIVE, FULL_GRAY, HALF, HALF_GRAY, DESTROY, MOVE}

    /**
     * Set to ACTIVE only in onClick. The fade steps move it through FULL_GRAY, HALF and HALF_GRAY.
     */
    private STATE state = STATE.ACTIVE;
    /**
     * The FloatActivity started on ACTION_DOWN, kept only while a touch is in progress so move and
     * release positions can be forwarded to it.
     */
    private FloatActivity dismissActivity;

    /**
     * Cache key for the saved position, stored as "x#y" in window pixels.
     */
    public static final String CACH_KEY = "FLOATBUTTONCACHEKEY";
    private String positionStr;

    /**
     * If the touch has already ended by the time the activity registers, it is finished at once
     * and not kept.
     */
    public void setDismissActivity(FloatActivity dismissActivity) {
        if (isTouching) {
            this.dismissActivity = dismissActivity;
        } else {
            dismissActivity.finish();
            this.dismissActivity = null;
        }
    }

    /**
     * Reads the platform status bar height when the resource exists and otherwise leaves it at 0.
     * It then builds the view and layout params, so the cached position is read here once.
     */
    private FloatWindowManager(Context context) {
        this.mContext = context;
        aCache = KeyValueCache.getInstance(context);
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resId);
        }
        initView();
    }

    /**
     * An Activity context is swapped for the application context so the singleton does not hold an
     * activity. Only the context from the first call is used; contexts passed on later calls are
     * ignored.
     */
    public static FloatWindowManager getInstance(Context context) {
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Sizes the button at 40dp square and caches the screen size. The cached size is used for all
     * later edge and docking math, so a rotation is not reflected.
     */
    private void initView() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(outMetrics);
        mScreenWidth = DisplayUtils.getScreenWidth(mContext);
        mScreenHeight = DisplayUtils.getScreenHeight(mContext);

        mFloatWidth = DisplayUtils.dp2px(mContext, 40.0f);
        mFloatHeight = DisplayUtils.dp2px(mContext, 40.0f);

        createFloatImageView();
    }

    /**
     * Also called from createFloat after destroyFloat has cleared the view. It re-enables touch
     * and rebuilds the layout params from the cached position.
     */
    private void createFloatImageView() {
        isCanTouch = true;
        mFloatImage = new ImageView(mContext);
        mFloatImage.setOnTouchListener(FloatWindowManager.this);
        mFloatImage.setOnClickListener(this);
        mFloatImage.setVisibility(View.VISIBLE);
        mFloatImage.setBackgroundColor(Color.TRANSPARENT);


        setFloatImageLayoutParam();

    }

    private void setFloatImageLayoutParam() {
        mFloatImageLayoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From O the window uses TYPE_APPLICATION_OVERLAY, above N TYPE_PHONE; from KITKAT
            // through N it uses TYPE_TOAST.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mFloatImageLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                mFloatImageLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                mFloatImageLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {
            mFloatImageLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mFloatImageLayoutParams.format = PixelFormat.RGBA_8888;

        // FLAG_NOT_FOCUSABLE lets key input go to the window underneath, and FLAG_NOT_TOUCH_MODAL
        // passes touches outside the icon to other windows.
        mFloatImageLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        // Clears the outside-touch flag set just above, so the window ends up without it.
        mFloatImageLayoutParams.flags &= (~WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        mFloatImageLayoutParams.width = mFloatWidth;
        mFloatImageLayoutParams.height = mFloatHeight;

        // With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner, matching the
        // raw screen coordinates used while dragging.
        mFloatImageLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        //position
        positionStr = aCache.getString(CACH_KEY);
        // A malformed cached string makes initHistoryPosition throw from split or parseInt, which
        // propagates out of the constructor.
        if (positionStr != null && !positionStr.isEmpty()) {
            initHistoryPosition(positionStr);
        } else {
            // The first run places the icon 10px from the left and vertically centred. For
            // example, with a 1920px screen and a 120px button, y = 960 - 60 = 900, and "10#900"
            // is cached.
            positionStr = 10 + "#" + (mScreenHeight / 2 - mFloatHeight / 2);
            aCache.putString(CACH_KEY, positionStr);
            mFloatImageLayoutParams.x = 10;
            mFloatImageLayoutParams.y = mScreenHeight / 2 - mFloatHeight / 2;
        }


    }

    /**
     * Expects exactly the "x#y" format written by freshLocate or the default branch.
     */
    private void initHistoryPosition(String positionStr) {
        String[] positions = positionStr.split("#");
        mFloatImageLayoutParams.x = Integer.parseInt(positions[0]);
        mFloatImageLayoutParams.y = Integer.parseInt(positions[1]);
    }

    /**
     * Resolves the five bundled drawables by name, shows the normal one and adds the window. The
     * isFloat guard in addFloat2Window makes repeated calls add it only once.
     */
    public void createFloat() {
        if (mFloatImage == null) {
            createFloatImageView();
        }

        int ResIdNor = ResourceUtils.getResourceId(mContext, "drawable", "ic_zqsdk_cy_icon_normal");
        int ResIdSleepL = ResourceUtils.getResourceId(mContext, "drawable", "ic_zqsdk_cy_icon_left");
        int ResIdSleepR = ResourceUtils.getResourceId(mContext, "drawable", "ic_zqsdk_cy_icon_right");
        int ResIdSleepT = ResourceUtils.getResourceId(mContext, "drawable", "ic_zqsdk_cy_icon_top");
        int ResIdSleepB = ResourceUtils.getResourceId(mContext, "drawable", "ic_zqsdk_cy_icon_bottom");
        setIcons(ResIdNor, ResIdSleepL, ResIdSleepR, ResIdSleepT, ResIdSleepB);
        addFloat2Window();
    }

    /**
     * Stores the local drawables used by activeNormal and freshHalf. This needs mFloatImage to
     * exist, so it must be called after construction or createFloat and before destroyFloat.
     */
    public void setIcons(int ResIdNor, int ResIdSleepL, int ResIdSleepR, int ResIdSleepT, int ResIdSleepB) {
        mFloatResIdNor = ResIdNor;
        mFloatResIdSleepL = ResIdSleepL;
        mFloatResIdSleepR = ResIdSleepR;
        mFloatResIdSleepT = ResIdSleepT;
        mFloatResIdSleepB = ResIdSleepB;

        mFloatImage.setImageResource(ResIdNor);

    }

    /**
     * Only stores the URLs. They take effect only while isFloatLocal is false, which is not the
     * default, so setFloatLocal(false) must come first for the immediate load here.
     */
    public void setNetworkIcons(String ResIdNor, String ResIdSleepL, String ResIdSleepR, String ResIdSleepT, String ResIdSleepB) {
        this.norNetIcon = ResIdNor;
        this.sleepLeftNetIcon = ResIdSleepL;
        this.sleepRightNetIcon = ResIdSleepR;
        this.sleepTopNetIcon = ResIdSleepT;
        this.sleepBottomNetIcon = ResIdSleepB;

        // Picasso loads asynchronously into the view, so the local image stays until the download
        // completes.
        if (!TextUtils.isEmpty(ResIdNor) && !isFloatLocal) {
            Picasso.with(mContext).load(ResIdNor).into(mFloatImage);
        }
    }

    /**
     * WindowManager rejects adding the same view twice, so isFloat records that the view is
     * already attached.
     */
    private void addFloat2Window() {
        if (mFloatImage != null && !isFloat) {
            mWindowManager.addView(mFloatImage, mFloatImageLayoutParams);
            isFloat = true;
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // The user center opens only on a press held no longer than 180ms, with fewer than 25 move
        // events, while in ACTIVE. A tap while the icon is faded or docked only returns it to
        // ACTIVE, so a second quick tap is needed.
        if (touchTime <= 180 && state == STATE.ACTIVE && movedTimes < 25) {
            LehihiSDKApi.getInstance().goToUserCenter(mContext);
        }

        if (state != STATE.ACTIVE) {
            state = STATE.ACTIVE;
        }
        // These counters are reset only here, so movedTimes can keep growing across touches that
        // do not end in a click.
        movedTimes = 0;
        touchTime = 0;
        startTime = 0;

        // Re-docks the icon and restarts the fade timers.
        freshLocate();


    }

    /**
     * Clears both phases of every fade step, pending messages and already-posted runnables, so no
     * earlier timer can fire after a new touch or dock.
     */
    private void removeAllMessage() {
        handler.removeMessages(ACTION_GRAY);
        handler.removeMessages(ACTION_HALF);
        handler.removeMessages(ACTION_HALF_GRAY);
        handler.removeCallbacks(grayRunnable);
        handler.removeCallbacks(halfRunnable);
        handler.removeCallbacks(halfGrayRunnable);
    }

    private Runnable grayRunnable = new Runnable() {
        @Override
        public void run() {
            freshGray();
        }
    };
    private Runnable halfRunnable = new Runnable() {
        @Override
        public void run() {
            freshHalf();
        }
    };
    private Runnable halfGrayRunnable = new Runnable() {
        @Override
        public void run() {
            freshHalfGray();
        }
    };

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds the singleton. That thread must have a Looper.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ACTION_GRAY:
                    // The full chain after docking is 3000ms to FULL_GRAY, then 2000ms to HALF,
                    // then 2000ms to HALF_GRAY, about 7 seconds in total.
                    handler.postDelayed(grayRunnable, 2500 + 500);
                    break;
                case ACTION_HALF:
                    handler.postDelayed(halfRunnable, 1500 + 500);
                    break;
                case ACTION_HALF_GRAY:
                    handler.postDelayed(halfGrayRunnable, 1500 + 500);
                    break;
            }
        }
    };

    /**
     * Dims the whole window to 30% opacity and then queues the next step, the edge image.
     */
    private void freshGray() {
        if (mFloatImage != null && mWindowManager != null) {
            mFloatImageLayoutParams.alpha = 0.3f;
            mWindowManager.updateViewLayout(mFloatImage, mFloatImageLayoutParams);
            handler.sendEmptyMessage(ACTION_HALF);
            state = STATE.FULL_GRAY;
        }
    }

    /**
     * Shows the normal icon at full opacity, without changing state.
     */
    private void activeNormal() {
        if (mFloatImage != null && mWindowManager != null) {
            if (!TextUtils.isEmpty(norNetIcon) && !isFloatLocal) {
                Picasso.with(mContext).load(norNetIcon).into(mFloatImage);
            } else {
                mFloatImage.setImageResource(mFloatResIdNor);
            }

            mFloatImageLayoutParams.alpha = 1.0f;
            mWindowManager.updateViewLayout(mFloatImage, mFloatImageLayoutParams);
        }
    }

    /**
     * Picks the image for the side stored by freshLocate, using the network URL when one is set
     * and local loading is off, and the local drawable otherwise.
     */
    private void freshHalf() {
        //按停靠的边选择图标
        switch (locateSide) {
            case LEFT:
                if (!TextUtils.isEmpty(sleepLeftNetIcon) && !isFloatLocal) {
                    Picasso.with(mContext).load(sleepLeftNetIcon).into(mFloatImage);
                } else {
                    mFloatImage.setImageResource(mFloatResIdSleepL);
                }
                break;
            case RIGHT:
                if (!TextUtils.isEmpty(sleepRightNetIcon) && !isFloatLocal) {
                    Picasso.with(mContext).load(sleepRightNetIcon).into(mFloatImage);
                } else {
                    mFloatImage.setImageResource(mFloatResIdSleepR);
                }
                break;
            case TOP:
                if (!TextUtils.isEmpty(sleepTopNetIcon) && !isFloatLocal) {
                    Picasso.with(mContext).load(sleepTopNetIcon).into(mFloatImage);
                } else {
                    mFloatImage.setImageResource(mFloatResIdSleepT);
                }
                break;
            case BOTTOM:
                if (!TextUtils.isEmpty(sleepBottomNetIcon) && !isFloatLocal) {
                    Picasso.with(mContext).load(sleepBottomNetIcon).into(mFloatImage);
                } else {
                    mFloatImage.setImageResource(mFloatResIdSleepB);
                }
                break;

        }
        // Restores full opacity so the edge image is shown clearly before the final fade.
        if (mFloatImage != null && mWindowManager != null) {
            mFloatImageLayoutParams.alpha = 1.0f;
            mWindowManager.updateViewLayout(mFloatImage, mFloatImageLayoutParams);
            handler.sendEmptyMessage(ACTION_HALF_GRAY);
            state = STATE.HALF;

        }


    }

    /**
     * Final step of the chain. It queues nothing further, so the icon stays at 30% opacity until
     * the next touch or click.
     */
    private void freshHalfGray() {
        if (mFloatImage != null && mWindowManager != null) {
            mFloatImageLayoutParams.alpha = 0.3f;
            mWindowManager.updateViewLayout(mFloatImage, mFloatImageLayoutParams);
            state = STATE.HALF_GRAY;
        }
    }

    /**
     * Per-touch tracking. touchTime is press duration in ms, startTime is the ACTION_DOWN wall
     * clock, and movedTimes counts ACTION_MOVE events.
     */
    private float lastX = 0, lastY = 0;
    private long touchTime = 0, startTime = 0;
    private int movedTimes = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes the event while touch is disabled, so neither dragging nor clicking happens.
        if (!isCanTouch) {
            return true;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                // FLAG_ACTIVITY_NEW_TASK is required because mContext is the application context,
                // not an activity.
                Intent intent = new Intent(mContext, FloatActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

                //fresh float window
                startTime = System.currentTimeMillis();
                // Cancels any fade in progress before showing the normal icon, so a timer cannot
                // dim the icon while it is held.
                removeAllMessage();
                //变成正常状态
                activeNormal();
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Forwards the finger position to the registered activity on every move.
                if (dismissActivity != null) {
                    dismissActivity.setFloatButtonPosition(event.getRawX(), event.getRawY());
                }
                movedTimes++;
                lastX = event.getRawX();
                lastY = event.getRawY();
                // Passes absolute coordinates, not deltas, so the icon is centred on the finger.
                freshNew(lastX, lastY);

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                if (dismissActivity != null) {
                    if (dismissActivity.setFloatButtonPosition(event.getRawX(), event.getRawY())) {
                        dismissActivity.showDialog();
                    } else {
                        dismissActivity.finish();
                        dismissActivity = null;
                    }
                }
                // Measured before freshLocate and before the click listener runs, so onClick sees
                // this touch's duration.
                touchTime = System.currentTimeMillis() - startTime;
                freshLocate();
                break;
        }


        // Returning false leaves the event to the view's own handling, which is what triggers
        // onClick.
        return false;
    }

    /**
     * Snaps the icon to the nearest edge on one axis only, keeps the other coordinate, then starts
     * the fade chain and saves the position.
     */
    private void freshLocate() {
        removeAllMessage();

        // The result 0 from caculateSide falls into the default branch, which only logs and leaves
        // the position unchanged.
        locateSide = caculateSide();

        switch (locateSide) {
            case LEFT:
                mFloatImageLayoutParams.x = 10;
                break;
            case RIGHT:
                mFloatImageLayoutParams.x = mScreenWidth - mFloatWidth - 10;
                break;
            case TOP:
                mFloatImageLayoutParams.y = 10;
                break;
            case BOTTOM:
                mFloatImageLayoutParams.y = mScreenHeight - mFloatHeight - 10;
                break;
            default:
                try {
                    throw new Exception("caculateSide error");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }


        if (mFloatImage != null && mWindowManager != null) {
            mWindowManager.updateViewLayout(mFloatImage, mFloatImageLayoutParams);
            // The position is saved only when the view and window manager exist, so a dock without
            // a view does not overwrite the cache.
            handler.sendEmptyMessage(ACTION_GRAY);
            //save position
            aCache.putString(CACH_KEY, mFloatImageLayoutParams.x + "#" + mFloatImageLayoutParams.y);
        }
    }

    /**
     * get which part of the screen will the float button be dock
     *
     * @return LEFT,RIGHT,TOP,BOTTOM
     */
    private int caculateSide() {
        // Compares the icon's top-left corner against the four edges. For example, on a 1080x1920
        // screen, x=100 and y=300 give left 100 < top 300, so LEFT. With x=900 and y=1800, the
        // right distance is 180 and the bottom distance is 120, so BOTTOM.
        int x = mFloatImageLayoutParams.x;
        int y = mFloatImageLayoutParams.y;
        // isLR is true when the corner lies in the left half, and isTB when it lies in the top
        // half. Ties go to the right or bottom half.
        boolean isLR = x < (mScreenWidth - x);
        boolean isTB = y < (mScreenHeight - y);
        if (isLR && isTB) {//左上
            if (x < y) {
                return LEFT;
            } else {
                return TOP;
            }
        } else if (isLR && !isTB) {//左下
            if (x < (mScreenHeight - y)) {
                return LEFT;
            } else {
                return BOTTOM;
            }
        } else if (!isLR && isTB) {//右上
            if ((mScreenWidth - x) < y) {
                return RIGHT;
            } else {
                return TOP;
            }
        } else if (!isLR && !isTB) {//右下
            if ((mScreenWidth - x) < (mScreenHeight - y)) {
                return RIGHT;
            } else {
                return BOTTOM;
            }
        }
        // The four branches cover every combination of the two booleans, so this return is not
        // reached.
        return 0;
    }

    private void fresh(float dx, float dy) {
        if (mFloatImage != null && mWindowManager != null) {
            mFloatImageLayoutParams.x += dx;
            mFloatImageLayoutParams.y += dy;
            mWindowManager.updateViewLayout(mFloatImage, mFloatImageLayoutParams);
        }
    }

    /**
     * Centres the button on the given raw point. For example, a touch at 500 with a 120px button
     * gives x = 440.
     */
    private void freshNew(float dx, float dy) {
        if (mFloatImage != null && mWindowManager != null) {
            mFloatImageLayoutParams.x = (int) dx - mFloatWidth / 2;
            mFloatImageLayoutParams.y = (int) dy - mFloatHeight / 2;
            mWindowManager.updateViewLayout(mFloatImage, mFloatImageLayoutParams);
        }

    }


    /**
     * Does nothing until the view has been added by createFloat. Otherwise it makes the icon
     * visible, restores it and re-docks it, which restarts the timers.
     */
    public void showFloat() {
        if (mFloatImage != null && isFloat) {
            mFloatImage.setVisibility(View.VISIBLE);
            activeNormal();
            freshLocate();
        }
    }

    /**
     * Only changes visibility. Pending fade timers keep running and the view stays in the window.
     */
    public void hideFloat() {
        if (mFloatImage != null) {
            mFloatImage.setVisibility(View.GONE);
        }
        if (dismissActivity != null) {
            dismissActivity.finish();
            dismissActivity = null;
        }
    }


    /**
     * Removes the view and nulls it, so a later createFloat builds a fresh view and re-reads the
     * cached position.
     */
    public void destroyFloat() {
        removeAllMessage();
        if (dismissActivity != null) {
            dismissActivity.finish();
            dismissActivity = null;
        }
        if (mFloatImage != null && isFloat) {
            mWindowManager.removeView(mFloatImage);
            mFloatImage = null;
            isFloat = false;
        }
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    public boolean isFloat() {
        return isFloat;
    }

    /**
     * Affects later loads only. It does not reload the current image.
     */
    public void setFloatLocal(boolean floatLocal) {
        isFloatLocal = floatLocal;
    }
}
