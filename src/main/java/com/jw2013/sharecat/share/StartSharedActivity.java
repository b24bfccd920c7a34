/*
 * Activity whose two buttons start and stop FxService. All overlay drawing happens in that
 * service, so this screen only controls the service's lifetime.
 */
package com.jw2013.sharecat.share;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jw2013.sharecat.R;
import com.jw2013.sharecat.base.BaseActivity;
import com.jw2013.sharecat.utils.FxService;

public class StartSharedActivity extends BaseActivity {


    private static final String TAG = "StartSharedActivity";
    LinearLayout mFloatLayout;

    ImageView mFloatView;

    WindowManager mWindowManager;

    WindowManager.LayoutParams wmParams; //Window参数


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_shared);
        initView();
    }

    @Override
    protected void initView() {
        findViewById(R.id.start_float).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentOne = new Intent(StartSharedActivity.this, FxService.class);
                // From Android 8.0, a service started this way must call startForeground soon
                // after it starts. FxService does that in onCreate, on the same version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    startForegroundService(intentOne);
                } else {
                    startService(intentOne);
                }
            }
        });
        findViewById(R.id.stop_float).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartSharedActivity.this, FxService.class);
                // stopService ends the service no matter which button started it.
                // FxService.onDestroy then removes any overlay still on screen and unregisters
                // from EventBus.
                stopService(intent);
            }
        });
    }

    @Override
    protected void initData() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
