/*
 * Runs as a service that listens on EventBus for type-11 messages carrying JSON drawing points and
 * replays them on a full-screen transparent overlay window. onReceiveMsg parses and checks each
 * payload, then hands the numbers to createFloatView, which scales them to this screen.
 * createFloatView builds the overlay on the first point and passes every later point to the same
 * DrawableImageView. An END action removes the overlay after one second, and onDestroy removes it
 * at once. mWindowManager and mDrawableImageView are the shared state: while both are null, the
 * next point builds a fresh overlay.
 */
package com.jw2013.sharecat.utils;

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
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jw2013.sharecat.R;
import com.jw2013.sharecat.base.MyApplication;
import com.jw2013.sharecat.bean.SocketMsgBean;
import com.jw2013.sharecat.db.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FxService extends Service {
    private static final String TAG = "FxService";

    private RelativeLayout mFloatLayout;
    private WindowManager.LayoutParams wmParams;
    private WindowManager mWindowManager = null;
    /**
     * Last point mapped into this screen's pixels, with the status bar height already taken off y.
     */
    float result_x;
    float result_y;
    private DrawableImageView mDrawableImageView;
    /**
     * Brush colour of the current overlay. It is chosen once from the first point's color type and
     * set back to colorBrush03 when the overlay is removed.
     */
    private int mColor;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "oncreat");
        // Registration must come before any message is posted. The matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);

        // The channel uses IMPORTANCE_MIN so the required foreground notification stays as far out
        // of sight as the system allows; id 1 is the notification shown for the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0新特性
            String CHANNEL_ONE_ID = "40";
            String CHANNEL_ONE_NAME = "App Service";
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ONE_ID).setSmallIcon(R.mipmap.public_no_img).build();
            startForeground(1, notification);
        }

    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients can only start this service, not bind to it.
        return null;
    }


    /**
     * The color argument is read only when a new overlay is built. Later points keep the colour
     * chosen for the first point.
     */
    private void createFloatView(float location_x, float location_y, float v_w, float v_h, String type, String color) {

        Log.d("location", "location_x=" + location_x + "location_y=" + location_y + ",v_w=" + v_w + ",v_h=" + v_h);
        // Default brush, kept when the color type is not 1 to 7.
        mColor = getResources().getColor(R.color.colorBrush03);
        float screenWidth = SharedPreferencesUtils.getScreenWidth();
        float screenHeight = SharedPreferencesUtils.getScreenHeight();
        //当画板的尺寸和接收方的尺寸不一致的时候，按比例换算，才能匹配绘图坐标
        result_x = location_x * screenWidth / v_w;
        // Example: sender canvas 540×960 with point (270, 480), on a 1080×1920 screen, gives (540,
        // 960) before the status bar shift. A zero v_w or v_h yields an infinite or NaN value,
        // since float division does not throw.
        result_y = location_y * screenHeight / v_h;
        // y is now measured from below the status bar, so a point inside the bar gets a negative
        // y.
        result_y = result_y-Utils.getStatusBarHeight(MyApplication.getContext());
        // Both fields must be null for a new overlay. Otherwise the point is added to the existing
        // view, so window settings and colour stay fixed for one overlay.
        if (mWindowManager == null && mDrawableImageView == null) {
//            获取WindowManager
            mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
            wmParams = new WindowManager.LayoutParams();
            Log.i(TAG, "mWindowManager--->" + mWindowManager);

            // TYPE_PHONE is not allowed for apps from Android 8.0, so those versions use
            // TYPE_APPLICATION_OVERLAY. Both need the draw-over-other-apps permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
            /**
             * 设置Window flag
             */
            wmParams.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            wmParams.gravity = Gravity.TOP | Gravity.LEFT; // 调整悬浮窗口至左上角

            // 以屏幕左上角为原点，设置x、y初始值
            wmParams.x = 0;
            wmParams.y = 0;

            // 设置悬浮窗口长宽数据
            wmParams.width = (int) screenWidth;
            // The window, the bitmap below and the scaled points all use the stored screen size,
            // so they share one pixel space.
            wmParams.height = (int) screenHeight;



            // Inflated with no parent, so the window's layout comes only from wmParams when it is
            // added.
            mFloatLayout = (RelativeLayout) LayoutInflater.from(getApplication()).inflate(R.layout.activity_wxentry, null);

            mWindowManager.addView(mFloatLayout, wmParams);

//            设置画笔颜色
            int colorType = 0;
            // A non-numeric color leaves colorType at 0, which falls to the default case and keeps
            // colorBrush03.
            try {
                colorType = Integer.parseInt(color);
            } catch (NumberFormatException e) {
                Log.e(TAG, "invalid color type: " + color);
            }
            // Example: "2" picks colorBrush02, while "9" or "x" keeps colorBrush03.
            switch (colorType) {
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
                default:
                    break;
            }

            mDrawableImageView = mFloatLayout.findViewById(R.id.image_captured);


            //透明画板
            Bitmap mBitmap = Bitmap.createBitmap((int) screenWidth, (int) screenHeight, Bitmap.Config.ARGB_8888);
            // A new ARGB_8888 bitmap starts fully transparent, so only the strokes show over
            // whatever is beneath.
            mDrawableImageView.setImageBitmap(mBitmap);

            // The colour is set before the first touchEvent so that the first point is already
            // drawn in it.
            mDrawableImageView.setBrushColor(mColor);

            mDrawableImageView.touchEvent(result_x, result_y, type);

            mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        } else {
            mDrawableImageView.touchEvent(result_x, result_y, type);

        }
    }

    /**
     * The removal runs one second later on a Handler bound to the calling thread, which is the
     * main thread when called from onReceiveMsg. Points arriving during that second still draw on
     * the old overlay.
     */
    private void removeFloatView() {


        new Handler().postDelayed(new Runnable() {

            public void run() {
                // A second END, or an earlier onDestroy, has already cleared mWindowManager, so a
                // later run does nothing.
                if (mWindowManager != null) {

                    mWindowManager.removeView(mFloatLayout);
                    mWindowManager = null;
                    mColor = getResources().getColor(R.color.colorBrush03);
                    if (mDrawableImageView != null) {
                        mDrawableImageView.reset();
                        mDrawableImageView.setDrawingIsEnabled(false);
                        // Dropping the bitmap and the view reference lets the full-screen bitmap
                        // be freed once the view is gone.
                        mDrawableImageView.setImageBitmap(null);
                        mDrawableImageView = null;
                    }
                }
            }
        }, 1000);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the overlay at once. A removal still pending from removeFloatView then finds
        // mWindowManager null and skips.
        if (mFloatLayout != null && mWindowManager != null) {
            mWindowManager.removeView(mFloatLayout);
            mWindowManager = null;
            mDrawableImageView = null;
        }

        EventBus.getDefault().unregister(this);

    }


    /**
     * MAIN thread mode keeps every window and view call on the UI thread, which Android requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage message) {
        Log.e(TAG, "onReceiveMsg: " + message.toString());


        // Messages of any other type are ignored.
        if (11 == message.getType()) {
            SocketMsgBean socketMsgBean;
            try {
                // Gson returns null for empty input instead of throwing, which is why null is
                // checked below.
                socketMsgBean = new Gson().fromJson(message.getMessage(), SocketMsgBean.class);
            } catch (JsonSyntaxException e) {
                Log.e(TAG, "onReceiveMsg: invalid message", e);
                return;
            }
            if (socketMsgBean == null) {
                return;
            }

//                移除绘制view
            if (WebSocketUtils.END.equals(socketMsgBean.getAction())) {
                // Any action other than END counts as a drawing point and is passed on as the
                // touch type.
                removeFloatView();
            } else {
                String p_x = socketMsgBean.getP_x();
                String p_y = socketMsgBean.getP_y();

                String v_x = socketMsgBean.getV_width();
                String v_y = socketMsgBean.getV_hieght();
                // A point missing any of its four numbers is dropped whole rather than drawn with
                // a guessed value.
                if (p_x == null || p_y == null || v_x == null || v_y == null) {
                    Log.e(TAG, "onReceiveMsg: missing coordinates");
                    return;
                }
                float location_x;
                float location_y;
                float v_w;
                float v_h;
                try {
                    location_x = Float.parseFloat(p_x);
                    location_y = Float.parseFloat(p_y);
                    v_w = Float.parseFloat(v_x);
                    v_h = Float.parseFloat(v_y);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "onReceiveMsg: invalid coordinates", e);
                    return;
                }
                //            创建绘制view
                createFloatView(location_x, location_y, v_w, v_h, socketMsgBean.getAction(), socketMsgBean.getColor_type());

            }

        }
    }
}
