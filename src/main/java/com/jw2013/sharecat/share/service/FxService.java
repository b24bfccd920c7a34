/*
 * Draws remote touch strokes onto a full-screen overlay window. Events arrive on the EventBus.
 * Type 13 messages carry a JSON touch point plus the sender's view size; createFloatView scales
 * that point to this screen and hands it to a DrawableImageView. FLIPWH messages switch between
 * portrait and landscape sizing and resize an overlay that already exists. The overlay is created
 * on the first touch point and reused after that, and the END action only resets the pen without
 * removing the window. onCreate registers with the EventBus, and onDestroy removes the overlay and
 * unregisters.
 */
package com.jw2013.sharecat.share.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.jw2013.sharecat.R;
import com.jw2013.sharecat.base.MyApplication;
import com.jw2013.sharecat.bean.SocketMsgBean;
import com.jw2013.sharecat.db.SharedPreferencesUtils;
import com.jw2013.sharecat.utils.Config;
import com.jw2013.sharecat.utils.DrawableImageView;
import com.jw2013.sharecat.utils.EventMessage;
import com.jw2013.sharecat.utils.MIUIUtils;
import com.jw2013.sharecat.utils.Utils;
import com.jw2013.sharecat.utils.WebSocketUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FxService extends Service {

    private static final String TAG = "FxService";
    private WindowManager mWindowManager = null;
    /**
     * Last touch point mapped into this screen's coordinates, recomputed on every createFloatView
     * call.
     */
    float result_x;
    float result_y;
    /**
     * Width a view 1280 units tall would have at this screen's width-to-height ratio;
     * createFloatView compares the sender's view width against it.
     */
    private float mvWidth;
    private int mColor;
    /**
     * Raw screen size read from SharedPreferencesUtils in onCreate and reread on each FLIPWH
     * message that changes the width.
     */
    private float mWindowWidth;
    private float mWindowHeight;
    /**
     * Overlay size: the raw size with the status bar height taken off the height in portrait, or
     * off the width in landscape.
     */
    private float screenWidth, screenHeight;
    private float density;
    private RelativeLayout mFloatLayout;
    private DrawableImageView mDrawableImageView;
    /**
     * True while in landscape; only a FLIPWH message with "h" sets it.
     */
    boolean isH = false;
    private String model;
    private boolean isMiui = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "oncreat");
        // Pairs with the unregister in onDestroy; without it onReceiveMsg is never called.
        EventBus.getDefault().register(this);
        // From Android 8.0 a service started with startForegroundService must call startForeground
        // in time. The channel uses IMPORTANCE_MIN, the lowest level the system takes for a
        // foreground notification, and the notification needs a small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)//8.0以上适配
        {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String id = "40";
            NotificationChannel notificationChannel = new NotificationChannel(id, "App Service", NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification notification = new NotificationCompat.Builder(this, id).setSmallIcon(R.mipmap.public_no_img).build();
            startForeground(1, notification);
        }
        // Default brush colour until a touch point brings its own colour index.
        mColor = getResources().getColor(R.color.colorBrush03);

        mWindowWidth = SharedPreferencesUtils.getScreenWidth();
        mWindowHeight = SharedPreferencesUtils.getScreenHeight();
        density = SharedPreferencesUtils.getScreenDensity();
        model = Build.MODEL;
        // Example: a 1080 x 2340 screen with a status bar height of 63 gives a 1080 x 2277
        // overlay, and mvWidth = 1080 * 1280 / 2340, about 590.8.
        screenHeight = mWindowHeight - Utils.getStatusBarHeight(MyApplication.getContext());
        screenWidth = mWindowWidth;
        mvWidth = screenWidth * 1280 / mWindowHeight;
        isMiui = MIUIUtils.isMIUI();
    }

    /**
     * 监听当前手机屏幕旋转的改变
     */
    private int mOrientation = 0;

    //监听手机翻转
    private void startOrientationChangeListener() {
        // Sorts the sensor angle into 0, 90, 180 or 270 degrees, each bucket centred on its angle,
        // and logs only when the bucket changes; mOrientation keeps the last bucket. Angles
        // outside 0 to 360, such as the -1 the listener reports when the device lies flat, fall to
        // 0.
        OrientationEventListener mOrientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (((rotation >= 0) && (rotation <= 45)) || (rotation > 315)) {
                    rotation = 0;
                } else if ((rotation > 45) && (rotation <= 135)) {
                    rotation = 90;
                } else if ((rotation > 135) && (rotation <= 225)) {
                    rotation = 180;
                } else if ((rotation > 225) && (rotation <= 315)) {
                    rotation = 270;
                } else {
                    rotation = 0;
                }
                if (rotation == mOrientation) {
                    return;
                }
                mOrientation = rotation;
                Log.d(TAG, "当前屏幕手持角度方法:" + mOrientation + "°");


            }
        };
        // The listener delivers angles only after enable is called.
        mOrientationEventListener.enable();
    }

    /**
     * Maps a point from the sender's v_w by v_h view onto this screen and passes it to the drawing
     * view. Portrait example with v_w 720, v_h 1280, a 1080 x 2340 window, p_x 360 and p_y 640:
     * since 720 differs from mvWidth, the width becomes 1080 - 5 = 1075, or 1078.2 on MIUI. That
     * gives result_x = 360 / 720 * 1075 = 537.5 and result_y = 640 / 1280 * 2340 = 1170, minus the
     * status bar height.
     */
    private void createFloatView(float p_x, float p_y, float v_w, float v_h, String touch_event, String color_type) {
        float windowWidth = mWindowWidth;
        float windowHeight = mWindowHeight;
        // In landscape the status bar runs along the x axis, so its height comes off result_x
        // instead of result_y.
        if (isH) {
            result_x = p_x / v_w * windowWidth;
            result_y = p_y / v_h * windowHeight;
            result_x = result_x - Utils.getStatusBarHeight(MyApplication.getContext());
            Log.d("test", "location_x=" + p_x + "location_y=" + p_y + "v_w=" + v_w + "v_h=" + v_h + "result_x=" + result_x + "result_y=" + result_y + "screenWidth=" + screenWidth + "mWindowHeight=" + mWindowHeight);
        } else {
            // Exact float comparison: only a sender width equal to mvWidth keeps the full width.
            if (mvWidth != v_w) {
                //注意坐标调整微调
                windowWidth = isMiui ? (screenWidth - 1.8f) : (screenWidth - 5);

            }
            result_x = p_x / v_w * windowWidth;
            result_y = p_y / v_h * windowHeight;
            result_y = result_y - Utils.getStatusBarHeight(MyApplication.getContext());
            Log.d("test", "isH == false");
        }
        // The overlay is built once, on the first point after service creation or after onDestroy
        // cleared these fields; later points reuse it.
        if (mWindowManager == null && mDrawableImageView == null) {
            mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
            wmParams = new WindowManager.LayoutParams();
            Log.i(TAG, "mWindowManager--->" + mWindowManager);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            wmParams.format = PixelFormat.RGBA_8888;
            // The overlay never takes focus or touches, so input still reaches the windows below
            // it.
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            wmParams.gravity = Gravity.LEFT | Gravity.TOP;
            wmParams.x = 0;
            wmParams.y = 0;
            wmParams.width = (int) screenWidth;
            wmParams.height = (int) (screenHeight);
            // Blank ARGB bitmap that the drawing view paints strokes onto.
            Bitmap mBitmap = Bitmap.createBitmap((int) (screenWidth * density), (int) (screenHeight * density), Bitmap.Config.ARGB_8888);
            mFloatLayout = (RelativeLayout) LayoutInflater.from(getApplication()).inflate(R.layout.activity_wxentry, null);
            // Adding a TYPE_APPLICATION_OVERLAY or TYPE_SYSTEM_ALERT window needs the
            // draw-over-other-apps permission; addView fails without it.
            mWindowManager.addView(mFloatLayout, wmParams);
            mColor = getColor(color_type);
            mDrawableImageView = mFloatLayout.findViewById(R.id.image_captured);
            mDrawableImageView.setImageBitmap(mBitmap);
            // Brush width is derived from mWindowWidth in landscape and from mWindowHeight in
            // portrait.
            if (isH) {
                mDrawableImageView.setWidth(Utils.brushWidthCalculation(mWindowWidth));
            } else
                mDrawableImageView.setWidth(Utils.brushWidthCalculation(mWindowHeight));
            mDrawableImageView.setBrushColor(mColor);
            mDrawableImageView.touchEvent(result_x, result_y, touch_event);
            mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        } else {
            // Each point carries its own colour index, so the colour can change between points of
            // one stroke.
            mColor = getColor(color_type);
            mDrawableImageView.setBrushColor(mColor);
            mDrawableImageView.touchEvent(result_x, result_y, touch_event);
        }

    }

    /**
     * Maps colour indexes 1 to 7 to the brush colours and also stores the result in mColor. Any
     * other number leaves mColor as it was. A non-numeric or null string makes Integer.valueOf
     * throw NumberFormatException.
     */
    private int getColor(String color_type) {
        int colorIndex = Integer.valueOf(color_type);
        switch (colorIndex) {
            case 1:
                mColor = getResources().getColor(R.color.colorBrush01);
                break;
            case 2:
                mColor = getResources().getColor(R.color.colorBrush02);
                break;
            case 3:
                mColor = getResources().getColor(R.color.colorBrush03);
                break;
            case 4:
                mColor = getResources().getColor(R.color.colorBrush04);
                break;
            case 5:
                mColor = getResources().getColor(R.color.colorBrush05);
                break;
            case 6:
                mColor = getResources().getColor(R.color.colorBrush06);
                break;
            case 7:
                mColor = getResources().getColor(R.color.colorBrush07);
                break;
        }
        return mColor;
    }

    private void removeFloatView() {
        // new Handler() binds to the calling thread's Looper, which is the main thread when called
        // from onReceiveMsg, so the reset runs after about 1 ms. Only the pen and colour are
        // reset; the overlay window stays until onDestroy.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mColor = getResources().getColor(R.color.colorBrush03);
                if (mDrawableImageView != null)
                    mDrawableImageView.removePenIfNecessary();
            }
        }, 1);

    }

    /**
     * Layout of the overlay window, created with it and reused by FLIPWH to resize it.
     */
    private WindowManager.LayoutParams wmParams;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started only; binding returns no interface.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 移除悬浮窗口
        if (mFloatLayout != null && mWindowManager != null) {
            mWindowManager.removeView(mFloatLayout);
            mWindowManager = null;
            mDrawableImageView = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivers on the UI thread, which the WindowManager and view calls below require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage eventMessage) {
        Log.e(TAG, "onReceiveMsg: " + eventMessage.toString());
        if (13 == eventMessage.getType()) {
            // Gson leaves absent fields null; a null coordinate string makes Float.parseFloat
            // throw NullPointerException, and a non-numeric one throws NumberFormatException.
            SocketMsgBean msgBean = new Gson().fromJson(eventMessage.getMessage(), SocketMsgBean.class);
            String touch_event = msgBean.getAction();
            // END only resets the pen. Every other action is passed to the drawing view as
            // touch_event, together with the mapped point.
            if (WebSocketUtils.END.equals(touch_event)) {
                removeFloatView();
            } else {
                String p_x = msgBean.getP_x();
                String p_y = msgBean.getP_y();
                String v_width = msgBean.getV_width();
                String v_hieght = msgBean.getV_hieght();
                createFloatView(Float.parseFloat(p_x), Float.parseFloat(p_y), Float.parseFloat(v_width), Float.parseFloat(v_hieght), msgBean.getAction(), msgBean.getColor_type());
            }
        } else if (Config.FLIPWH == eventMessage.getType()) {
            // Skips when the stored width has not changed, comparing its int value with the float
            // field, so repeated messages for the same orientation do nothing.
            if ((int) SharedPreferencesUtils.getScreenWidth() == mWindowWidth) {
                return;
            }
            mWindowWidth = SharedPreferencesUtils.getScreenWidth();
            mWindowHeight = SharedPreferencesUtils.getScreenHeight();
            String hw = eventMessage.getMessage();
            // "h" marks landscape; any other message, including null, is treated as portrait.
            if ("h".equals(hw)) {
                isH = true;
                screenWidth = mWindowWidth - Utils.getStatusBarHeight(MyApplication.getContext());
                screenHeight = mWindowHeight;
            } else {
                isH = false;
                screenWidth = mWindowWidth;
                screenHeight = mWindowHeight - Utils.getStatusBarHeight(MyApplication.getContext());
            }
            // Only resizes an overlay that already exists; the fresh blank bitmap discards
            // everything drawn so far.
            if (mWindowManager != null) {
                wmParams.width = (int) screenWidth;
                wmParams.height = (int) screenHeight;
                mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                Bitmap mBitmap = Bitmap.createBitmap((int) screenWidth, (int) (screenHeight), Bitmap.Config.ARGB_8888);
                mDrawableImageView.setImageBitmap(mBitmap);
                if (isH) {
                    mDrawableImageView.setWidth(Utils.brushWidthCalculation(mWindowWidth));
                } else
                    mDrawableImageView.setWidth(Utils.brushWidthCalculation(mWindowHeight));
            }
        }
    }
}
