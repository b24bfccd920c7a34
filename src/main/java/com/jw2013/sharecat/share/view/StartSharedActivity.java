/*
 * Shows a screen with two buttons that control FxService: one starts it and the other stops it,
 * each with the same explicit intent. onCreate inflates the layout before initView attaches the
 * click listeners, because looking the buttons up by id needs the inflated views.
 */
package com.jw2013.sharecat.share.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jw2013.sharecat.R;
import com.jw2013.sharecat.base.BaseActivity;
import com.jw2013.sharecat.share.service.FxService;

public class StartSharedActivity extends BaseActivity {
   private static final String TAG = "StartSharedActivity";
   LinearLayout mFloatLayout;
   WindowManager.LayoutParams wmParams;
   WindowManager mWindowManager;
   ImageView mFloatView;

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_shared);
        // Must run after setContentView; before it findViewById would return null and setting the
        // listeners would throw.
        initView();
    }


    @Override
    protected void initView() {
        findViewById(R.id.start_float).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(StartSharedActivity.this,FxService.class);
                // From Android 8.0 a service started while the app may be in the background must
                // use startForegroundService, and the service then has to call startForeground
                // soon after; older versions use plain startService.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                    startForegroundService(intent);
                }else {
                    startService(intent);
                }
            }
        });
        findViewById(R.id.stop_float).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(StartSharedActivity.this,FxService.class);
                // Stops the service however it was started; if it is not running the call does
                // nothing.
                stopService(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
