/*
 * Keeps one draggable 60dp button in a system overlay window. Icons come from local drawables
 * (createFloat, setIcons) or URLs (setNetworkIcons), chosen by setFloatLocal. addFloat2Window
 * attaches the button, and showFloat, hideFloat and destroyFloat drive it afterward. Dragging
 * moves the window through its layout params; a release farther than maxSize from the press docks
 * it at the nearest edge, and a shorter one opens PersonalCenterActivity. mHandler runs an idle
 * timer: 5 s after showing or docking it shows the edge's sleep icon, 2 s later alpha drops to
 * 0.3, and MSG_ACTION cancels pending steps.
 */
package com.quavizo.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.quavizo.sdk.platform.btgame.BTGameSDKApi;
import com.quavizo.sdk.platform.lehihi.LehihiSDKApi;
import com.quavizo.sdk.utils.DisplayUtils;
import com.quavizo.sdk.utils.ResourceUtils;

/**
 * @Description: 浮窗管理类
 */
public class FloatViewManager implements
        View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "FloatViewManager";
    /**
     * Volatile so the unlocked check in getInstance sees a fully constructed manager.
     */
    private static volatile FloatViewManager instance;

    /**
     * Used for the window service, screen metrics, drawable lookup, Picasso loads and the
     * PersonalCenterActivity launch; fixed by the first getInstance call.
     */
    private Context mContext;
    /**
     * 窗口管理
     **/
    private WindowManager mWindowManager;
    /**
     * 屏幕的宽、高
     **/
    private int mScreenWidth, mScreenHeight;
    /**
     * 悬浮按钮的宽度、高度
     **/
    private int mFloatWidth, mFloatHeight;
    /**
     * 悬浮按钮的参数
     **/
    private WindowManager.LayoutParams mFloatImageLayoutParams;
    /**
     * 悬浮按钮
     **/
    private ImageView mFloatImage;

    /**
     * Drawable ids for the awake icon and the four edge sleep icons, stored by setIcons and used
     * while isFloatLocal is true.
     */
    private int mFloatResIdNor;
    private int mFloatResIdSleepL;
    private int mFloatResIdSleepR;

    private int mFloatResIdSleepT;
    private int mFloatResIdSleepB;

    /**
     * URLs matching the drawable ids above, used while isFloatLocal is false; a null or empty URL
     * leaves whatever image is currently shown.
     */
    private String norNetIcon;
    private String sleepLeftNetIcon;
    private String sleepRightNetIcon;
    private String sleepTopNetIcon;
    private String sleepBottomNetIcon;

    /**
     * 是否真正进行悬浮
     **/
    private boolean isFloat = false;
    /**
     * Read only by sleepFloat and weakUpFloat: true picks the drawable ids, false the network
     * URLs.
     */
    private boolean isFloatLocal = true;

    /**
     * 按钮手触摸点在自身内部的偏移
     **/
    private int x, y;
    /**
     * 屏幕水平中点
     **/
    private int mCenterX;
    private int mCenterY;// 72dp
    /**
     * Edge codes written by minDirection into mAlign; LEFT as the default matches the initial x of
     * 0.
     */
    private static final int LEFT = 1;
    private static final int RIGHT = 2;
    private static final int TOP = 3;
    private static final int BOTTOM = 4;
    /**
     * 停靠方向（LEFT、RIGHT、TOP、BOTTOM），用于选择休眠时的图标
     **/
    private int mAlign = LEFT;

    /**
     * Sent on show, hide, destroy, press and every drag step to drop any queued sleep or
     * deep-sleep message.
     */
    private static final int MSG_ACTION = 0;
    /**
     * SLEEP 状态包括 RIGHT_SLEEP LEFT_SLEEP BOTTOM_SLEEP TOP_SLEEP
     **/
    private static final int MSG_SLEEP = 1;
    /**
     * DEEP_SLEEP 状态，四个方向都会执行相同的操作，透明度设为 0.3
     **/
    private static final int MSG_DEEP_SLEEP = 2;


    /**
     * initView runs only here, so the ImageView is created once; after destroyFloat nulls it,
     * nothing in this class makes another.
     */
    private FloatViewManager(final Context context) {
        this.mContext = context;
        initView();
    }

    public static FloatViewManager getInstance(Context context) {
        // An Activity is replaced by its application context so the long-lived singleton does not
        // hold it; any other Context is kept as passed, and later calls' contexts are ignored once
        // the instance exists.
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        // 懒汉模式，解决并发问题
        if (instance == null) {
            synchronized (FloatViewManager.class) {
                if (instance == null) {
                    instance = new FloatViewManager(context);
                }
            }
        }
        return instance;
    }

    private void initView() {
        // 创建窗口
        mWindowManager = (WindowManager) mContext.getSystemService(
                Context.WINDOW_SERVICE);

        // The half-width comes from the default display's metrics, while the screen size used for
        // clamping and docking comes from DisplayUtils.
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mCenterX = dm.widthPixels / 2;
        mCenterY = DisplayUtils.dp2px(mContext, 72.0F);

        mScreenWidth = DisplayUtils.getScreenWidth(mContext);
        mScreenHeight = DisplayUtils.getScreenHeight(mContext);

        // 设置FloatImage的宽度和高度
        mFloatWidth = DisplayUtils.dp2px(mContext, 60.0F);
        mFloatHeight = DisplayUtils.dp2px(mContext, 60.0F);

        // The ImageView is both the window content and the touch target; onTouch consumes every
        // event, so onClick is reached only through performClick.
        mFloatImage = new ImageView(mContext);
        // FloatImage 触碰监听
        mFloatImage.setOnTouchListener(this);
        // 点击监听，设置可见
        mFloatImage.setOnClickListener(this);
        mFloatImage.setVisibility(View.VISIBLE);

        setFloatImageLayoutParam();
    }

    private void setFloatImageLayoutParam() {
        // 设置FloatImageLayoutParams
        mFloatImageLayoutParams = new WindowManager.LayoutParams();
        // 设置窗口类型
        mFloatImageLayoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // 设置背景透明
        mFloatImageLayoutParams.format = PixelFormat.RGBA_8888;
        // 无焦点，可触摸
        mFloatImageLayoutParams.flags =
              WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // 去掉外部触摸监听
        mFloatImageLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // 图像的起始位置默认在手机的左侧
        mFloatImageLayoutParams.width = mFloatWidth;
        mFloatImageLayoutParams.height = mFloatHeight;
        // LEFT|TOP gravity makes x and y plain pixel offsets from the screen's top-left, which
        // onTouch, locateBtn and minDirection all rely on.
        mFloatImageLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mFloatImageLayoutParams.x = 0;
        // Starts vertically centred: with a 1920 px screen and a 180 px button, y = 960 - 90 =
        // 870.
        mFloatImageLayoutParams.y = mScreenHeight / 2 - mFloatHeight / 2;
    }

    public void createFloat() {
        // After destroyFloat this returns at once, so the button cannot be attached again through
        // this method.
        if (null == mFloatImage) {
            return;
        }
        // 设置Image图标
        int mFloatResIdNor = ResourceUtils.getResourceId(mContext, "drawable", "ic_zqsdk_cy_icon_normal");
        int mFloatResIdLeft = ResourceUtils.getResourceId(mContext, "drawable", "ic_zqsdk_cy_icon_left");
        int mFloatResIdRight = ResourceUtils.getResourceId(mContext, "drawable", "ic_zqsdk_cy_icon_right");
        int mFloatResIdTop = ResourceUtils.getResourceId(mContext, "drawable", "ic_zqsdk_cy_icon_top");
        int mFloatResIdBottom = ResourceUtils.getResourceId(mContext, "drawable", "ic_zqsdk_cy_icon_bottom");

        setIcons(mFloatResIdNor, mFloatResIdLeft, mFloatResIdRight, mFloatResIdTop, mFloatResIdBottom);

        // Icons are set before attaching, so the button first appears with the awake drawable.
        addFloat2Window();
    }

    /**
     * Stores all five ids for later sleep and wake swaps and shows the awake one now; it
     * dereferences mFloatImage, so it needs the image still present.
     */
    public void setIcons(int mFloatResIdNor, int mFloatResIdSleepL, int mFloatResIdSleepR, int mFloatResIdSleepT, int mFloatResIdSleepB) {
        LoggerE("setIcons start");
        this.mFloatResIdNor = mFloatResIdNor;
        this.mFloatResIdSleepL = mFloatResIdSleepL;
        this.mFloatResIdSleepR = mFloatResIdSleepR;
        this.mFloatResIdSleepT = mFloatResIdSleepT;
        this.mFloatResIdSleepB = mFloatResIdSleepB;

        mFloatImage.setImageResource(mFloatResIdNor);
        LoggerE("setIcons end");
    }


    /**
     * Takes effect on the next sleep or wake; the image already shown is not changed.
     */
    public void setFloatLocal(boolean local) {
        this.isFloatLocal = local;
    }

    public boolean isFloat() {
        return isFloat;
    }

    /**
     * 设置网络图片
     *
     * @param norNetIcon
     * @param sleepLeftNetIcon
     * @param sleepRightNetIcon
     * @param sleepTopNetIcon
     * @param sleepBottomNetIcon
     */
    public void setNetworkIcons(String norNetIcon, String sleepLeftNetIcon, String sleepRightNetIcon, String sleepTopNetIcon, String sleepBottomNetIcon) {
        // Only the awake URL loads now, asynchronously through Picasso and whatever isFloatLocal
        // holds; the four sleep URLs wait for sleepFloat.
        LoggerE("setNetworkIcons start");
        this.norNetIcon = norNetIcon;
        this.sleepLeftNetIcon = sleepLeftNetIcon;
        this.sleepRightNetIcon = sleepRightNetIcon;
        this.sleepTopNetIcon = sleepTopNetIcon;
        this.sleepBottomNetIcon = sleepBottomNetIcon;

        if (!TextUtils.isEmpty(norNetIcon)) {
            Picasso.with(mContext).load(norNetIcon).into(mFloatImage);
        }

        LoggerE("setNetworkIcons end");
    }

    /**
     * The no-argument constructor binds this to the Looper of the thread that first calls
     * getInstance, which must have one; every timer and docking step runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ACTION:
                    // Removal happens when this message is handled, so it also drops sleep
                    // messages sent after it that are still queued.
                    removeMessages(MSG_SLEEP);
                    removeMessages(MSG_DEEP_SLEEP);
                    break;
                case MSG_SLEEP:
                    sleepFloat();
                    break;
                case MSG_DEEP_SLEEP:
                    deepSleepFloat();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Raw screen coordinates of press and release; their distance decides between a tap and
     * docking.
     */
    private float mStartX;
    private float mStartY;
    private float mStopX;
    private float mStopY;

    /**
     * 区分点击和滑动的最小距离
     **/
    private static int maxSize = 15;

    /**
     * 向窗口添加 Float Image
     */
    public synchronized void addFloat2Window() {
        LoggerE("addFloat2Window start");
        // isFloat stops the same view being added twice; it stays true while hidden and is cleared
        // only by destroyFloat.
        if (mFloatImage != null && !isFloat) {
            mWindowManager.addView(mFloatImage, mFloatImageLayoutParams);
            isFloat = true;
        }
        LoggerE("addFloat2Window end");
    }

    /**
     * 显示Float Image
     */
    public synchronized void showFloat() {
        LoggerE("FloatWindow ---> showFloat start");
        if (null == mFloatImage) {
            LoggerE("mFloatImage is null");
            return;
        }
        LoggerE("mFloatImage isFloat :" + isFloat);
        // Does nothing before addFloat2Window has run or after destroyFloat.
        if (isFloat) {
            mHandler.sendEmptyMessage(MSG_ACTION);
            weakUpFloat();
            mFloatImage.setVisibility(View.VISIBLE);
            // Sending the timer from a posted runnable queues it behind the MSG_ACTION just sent
            // on the same looper, so that message's removeMessages cannot cancel it.
            mFloatImage.post(new Runnable() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessageDelayed(MSG_SLEEP, 5000);
                }
            });

        }
        LoggerE("FloatWindow ---> showFloat end");
    }

    /**
     * 隐藏Float Image
     */
    public synchronized void hideFloat() {
        LoggerE("FloatWindow ---> hideFloat start");
        if (null != mFloatImage) {
            // The view stays attached and isFloat stays true, so showFloat can restore it without
            // another addView.
            if (isFloat) {
                mHandler.sendEmptyMessage(MSG_ACTION);
                mFloatImage.setVisibility(View.GONE);
            }
        }
        LoggerE("FloatWindow ---> isFloat :" + isFloat);
        LoggerE("FloatWindow ---> hideFloat end");
    }

    public synchronized void destroyFloat() {
        LoggerE("FloatWindow ---> destroyFloat start");
        LoggerE("FloatWindow ---> isFloat :" + isFloat);
        if (mFloatImage != null && isFloat) {
            // Queues cancellation of the idle timer; a sleep message that still runs finds
            // mFloatImage null and returns.
            mHandler.sendEmptyMessage(MSG_ACTION);
            mWindowManager.removeView(mFloatImage);
            mFloatImage = null;
            isFloat = false;
        }
        LoggerE("FloatWindow ---> isFloat :" + isFloat);
        LoggerE("FloatWindow ---> destroyFloat end");
    }

    /**
     * 悬浮窗轻度休眠：按停靠方向切换图标，2 秒后进入深度休眠
     */
    private synchronized void sleepFloat() {
        // Swaps in the sleep icon for the edge in mAlign, keeping the current image when the
        // network URL is blank, then queues deep sleep 2 s later.
        if (null != mFloatImage && isFloat) {
            // 根据按钮停靠方向来调整进入休眠的图
            LoggerE("mAlign:" + mAlign);
            if (mAlign == LEFT) {
                if (isFloatLocal) {
                    mFloatImage.setImageResource(mFloatResIdSleepL);
                } else {
                    if (!TextUtils.isEmpty(sleepLeftNetIcon))
                        Picasso.with(mContext).load(sleepLeftNetIcon).into(mFloatImage);
                }
            } else if (mAlign == RIGHT) {
                if (isFloatLocal) {
                    mFloatImage.setImageResource(mFloatResIdSleepR);
                } else {
                    if (!TextUtils.isEmpty(sleepRightNetIcon))
                        Picasso.with(mContext).load(sleepRightNetIcon).into(mFloatImage);
                }
            } else if (mAlign == TOP) {
                if (isFloatLocal) {
                    mFloatImage.setImageResource(mFloatResIdSleepT);
                } else {
                    if (!TextUtils.isEmpty(sleepTopNetIcon))
                        Picasso.with(mContext).load(sleepTopNetIcon).into(mFloatImage);
                }
            } else if (mAlign == BOTTOM) {
                if (isFloatLocal) {
                    mFloatImage.setImageResource(mFloatResIdSleepB);
                } else {
                    if (!TextUtils.isEmpty(sleepBottomNetIcon))
                        Picasso.with(mContext).load(sleepBottomNetIcon).into(mFloatImage);
                }
            }

            // 深度休眠
            mHandler.sendEmptyMessageDelayed(MSG_DEEP_SLEEP, 2000);
        }
    }

    /**
     * 悬浮窗深度隐藏
     */
    private synchronized void deepSleepFloat() {
        if (null != mFloatImage && isFloat) {
            // alpha is a window attribute, so it only shows once updateViewLayout pushes the
            // params.
            mFloatImageLayoutParams.alpha = 0.3f;// 透明度
            mWindowManager.updateViewLayout(mFloatImage, mFloatImageLayoutParams);// 刷新显示
        }
    }

    /**
     * 悬浮窗深度隐藏唤醒
     */
    private synchronized void weakUpFloat() {
        if (null != mFloatImage && isFloat) {
            // Restores full opacity and the awake icon together; the alpha only applies through
            // the updateViewLayout below.
            mFloatImageLayoutParams.alpha = 1f;// 透明度
            if (isFloatLocal) {
                mFloatImage.setImageResource(mFloatResIdNor);
            } else {
                if (!TextUtils.isEmpty(norNetIcon))
                    Picasso.with(mContext).load(norNetIcon).into(mFloatImage);
            }
            mWindowManager.updateViewLayout(mFloatImage, mFloatImageLayoutParams);// 刷新显示
        }
    }

    /**
     * 触摸事件监听：按下、移动、抬起；移动距离较小时视为点击
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels the idle timer so the button cannot sleep while pressed.
                mHandler.sendEmptyMessage(MSG_ACTION);

                // 原地按下是点击事件，要初始化偏移值
                x = (int) event.getX();
                // getX and getY are relative to the view, so x and y hold the finger's offset
                // inside the button, which ACTION_MOVE subtracts from raw coordinates.
                y = (int) event.getY();

                // 以屏幕的左上角为原点
                mStartX = event.getRawX();
                mStartY = event.getRawY();

                // Wakes at once so a faded or sleep-icon button is restored under the finger.
                weakUpFloat();
                break;
            case MotionEvent.ACTION_UP:
            // Both end a gesture, but only ACTION_UP can count as a tap.
            case MotionEvent.ACTION_CANCEL:
                // 以屏幕的左上角为原点
                mStopX = event.getRawX();
                mStopY = event.getRawY();

                /**
                 * 区分点击和滑动的距离
                 */
                isAlignTopBottom = false;
                // Straight-line distance in pixels: a press at (100, 500) released at (109, 512)
                // gives sqrt(81 + 144) = 15, not above maxSize, so it counts as a tap.
                double distanceStart = Math.sqrt(
                        (mStopX - mStartX) * (mStopX - mStartX)
                                + (mStopY - mStartY) * (mStopY - mStartY));
                if (maxSize < distanceStart) {
                    // Docking direction comes from where the finger lifted, not from the window's
                    // current x and y.
                    locateBtn(mStopX, mStopY);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Click
                    mFloatImage.performClick();
                } else {
                    // A cancelled tap opens nothing; the sleep timer starts again.
                    mHandler.sendEmptyMessageDelayed(MSG_SLEEP, 5000);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // The window follows the finger even for moves shorter than maxSize; that
                // threshold is checked only on release.
                mHandler.sendEmptyMessage(MSG_ACTION);

                // 实时更新FloatImage的显示
                mFloatImageLayoutParams.x = (int) event.getRawX() - x;
                // 随手指位置移动，处理一下越界的情况
                if (mFloatImageLayoutParams.x < 0) {
                    mFloatImageLayoutParams.x = 0;
                }
                // x is kept within 0 to mScreenWidth: raw X 500 with an offset of 40 gives x =
                // 460.
                if (mFloatImageLayoutParams.x > mScreenWidth) {
                    mFloatImageLayoutParams.x = mScreenWidth;
                }
                // 屏幕
                mFloatImageLayoutParams.y = (int) event.getRawY() - y - DisplayUtils.dp2px(mContext, 30.0F);
                // 随手指位置移动，处理一下越界的情况
                if (mFloatImageLayoutParams.y < 0) {
                    mFloatImageLayoutParams.y = 0;
                }
                // y sits 30dp above the finger; below 0 it is pinned to 0, and past mScreenHeight
                // it becomes mScreenHeight minus 30dp.
                if (mFloatImageLayoutParams.y > mScreenHeight) {
                    mFloatImageLayoutParams.y = mScreenHeight - DisplayUtils.dp2px(mContext, 30.0F);
                }
                // 刷新显示
                mWindowManager.updateViewLayout(mFloatImage, mFloatImageLayoutParams);
                break;
        }

        // Returning true consumes every event, which is why ACTION_UP calls performClick itself.
        return true;
    }

    private boolean isAlignTopBottom = false;

    /**
     * 按钮自动移至最近的屏幕边缘
     *
     * @param newX 抬起时的屏幕 X 坐标
     * @param newY 抬起时的屏幕 Y 坐标
     */
    private void locateBtn(final float newX, final float newY) {
        // Animates the button toward the nearest edge, one step per handler turn. Each step is a
        // tenth of the screen, for example 108 px on a 1080-wide screen. Once the bound of the edge
        // it moves toward is reached, it arms the 5 s sleep.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Recomputed each step from the same release point, so the direction stays fixed
                // for the whole animation.
                mAlign = minDirection(newX, newY);

                LoggerE("mAlign:" + mAlign);

                switch (mAlign) {
                    case LEFT:
                        // Steps are not clamped: on a 1080 px wide screen, x = 460 moving left
                        // goes 352, 244, 136, 28, -80 and stops at -80.
                        mFloatImageLayoutParams.x -= mScreenWidth / 10;
                        break;
                    case RIGHT:
                        // The right stop subtracts the button width: with width 1080 and a 180 px
                        // button, x from 700 goes 808 then 916 and stops, since 916 >= 900.
                        mFloatImageLayoutParams.x += mScreenWidth / 10;
                        break;
                    case TOP:
                        mFloatImageLayoutParams.y -= mScreenHeight / 10;
                        break;
                    case BOTTOM:
                        mFloatImageLayoutParams.y += mScreenHeight / 10;
                        break;
                }
                // 刷新
                mWindowManager.updateViewLayout(mFloatImage, mFloatImageLayoutParams);
                // The next step is queued before the edge check, so removeCallbacks below is what
                // cancels it once the edge is reached.
                mHandler.post(this);

                // 显示到边缘就停止移动
                if ((mAlign == LEFT && mFloatImageLayoutParams.x <= 0)
                        || (mAlign == RIGHT && mFloatImageLayoutParams.x >= mScreenWidth - mFloatWidth)
                        || (mAlign == TOP && mFloatImageLayoutParams.y <= 0)
                        || (mAlign == BOTTOM && mFloatImageLayoutParams.y >= mScreenHeight - mFloatHeight)) {
                    LoggerE("MSG_SLEEP");
                    // Arms the sleep timer once per docking, only after the edge bound is reached.
                    mHandler.sendEmptyMessageDelayed(MSG_SLEEP, 5000);
                    mHandler.removeCallbacks(this);
                }

            }
        });
    }

    /**
     * 判断浮窗最终位置（LEFT、RIGHT、TOP、DOWN）
     *
     * @param newX
     * @param newY
     * @return
     */
    private int minDirection(float newX, float newY) {
        Log.i("tags", "x=" + newX + "==y=" + newY);
        // Compares the release point's distance to the left (newX) and right (mScreenWidth - newX)
        // edges, and likewise top and bottom, then returns the nearer of the quadrant's two edges;
        // ties go to LEFT or RIGHT through <=.
        boolean isLeft = newX <= mScreenWidth - newX;// x左边
        boolean isTop = newY <= mScreenHeight - newY;// y上边
        if (isLeft && isTop) {
            // On a 1080 x 1920 screen, (300, 200) is left and top, and 300 > 200 gives TOP.
            if (newX <= newY) {// LT
                return LEFT;
            } else {
                return TOP;
            }
        }
        if (isLeft && !isTop) {// LB
            if (newX <= mScreenHeight - newY) {
                return LEFT;
            } else {
                return BOTTOM;
            }
        }
        if (!isLeft & isTop) {// RT
            if (mScreenWidth - newX <= newY) {
                return RIGHT;
            } else {
                return TOP;
            }
        }
        if (!isLeft & !isTop) {
            // (900, 1500) on that screen is 180 px from the right and 420 px from the bottom, so
            // RIGHT.
            if (mScreenWidth - newX <= mScreenHeight - newY) {// RB
                return RIGHT;
            } else {
                return BOTTOM;
            }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mContext, PersonalCenterActivity.class);
        // NEW_TASK is required because mContext is normally the application context rather than an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void LoggerE(String msg) {
        // Logs once for each of the two SDK singletons whose float-window logging flag is on, so
        // the message appears twice when both are; getInstance here builds those singletons if
        // they do not yet exist.
        if (LehihiSDKApi.getInstance().isFloatWindowLogger()) {
            Log.e(TAG, msg);
        }
        if (BTGameSDKApi.getInstance().isFloatWindowLogger()) {
            Log.e(TAG, msg);
        }
    }
}
