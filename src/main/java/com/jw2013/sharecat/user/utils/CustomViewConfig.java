/*
 * Configures the phone-number gateway auth SDK's one-tap login page for the activity passed in.
 * configAuthPage first removes any XML and view configs registered earlier. It then registers a
 * custom switch view built by initSwitchView(350) whose tap opens LoginActivity. Last, it hands
 * the SDK a UI config covering privacy links, colours, texts, image and animation resources and
 * screen orientation. The activity is kept for that tap handler, while mAuthHelper and
 * initSwitchView come from the base class.
 */
package com.jw2013.sharecat.user.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.jw2013.sharecat.user.view.LoginActivity;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

public class CustomViewConfig extends BaseUIConfig {
    //上下文
    Activity mActivity;

    //初始化
    public CustomViewConfig(Activity activity, PhoneNumberAuthHelper helper) {
        super(activity, helper);
        // Stored so the switch view's click callback, which only receives a Context, can start
        // LoginActivity and then finish this activity.
        mActivity =activity;

    }

    /**
     * 使用一个授权页面配置方法示例
     */
    @Override
    public void configAuthPage() {
        // Removing both kinds of registered config first means a repeated call replaces earlier
        // custom views instead of adding to them.
        mAuthHelper.removeAuthRegisterXmlConfig();
        this.mAuthHelper.removeAuthRegisterViewConfig();


        // Registers the switch view under the key "switch_msg". Tapping it opens LoginActivity and
        // finishes the activity this config was built with.
        this.mAuthHelper.addAuthRegistViewConfig("switch_msg", new AuthRegisterViewConfig.Builder()
            .setView(initSwitchView(350))
            .setRootViewId(0)
            .setCustomInterface(new CustomInterface() {
             @Override
             public void onClick(Context context) {
                 Intent intent = new Intent(mActivity,LoginActivity.class);
                mActivity.startActivity(intent);
                mActivity.finish();
                 }
          })
        .build());

        // Portrait that follows the sensor is the default. On Android 8.0 exactly (API 26) BEHIND
        // is used instead, so the page takes the orientation of the activity beneath it.
        int screenOrientation  = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        //Android 8.0 上改用 SCREEN_ORIENTATION_BEHIND
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
            screenOrientation  = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }
                // Images, backgrounds and animations are passed as resource names in strings, not
                // R ids. The privacy checkbox is shown but starts unchecked. Where a setter
                // appears twice, the second call is the one meant to take effect, as the existing
                // notes say.
                mAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyOne("《大福手机同屏隐私政策》", "https://docs.example/doc/privacy")
                .setAppPrivacyTwo("《大福手机同屏用户协议》", "https://docs.example/doc/agreement")
                .setAppPrivacyColor(Color.GRAY,Color.parseColor("#002E00")) //设置协议与协议前的文字颜色
                .setLightColor(true)
                .setSwitchAccHidden(true)                               //- 隐藏切换账号
                .setPrivacyState(false)                           //- 隐私条款默认是否勾选(默认false)
                .setCheckboxHidden(false)                               //- 是否隐藏隐私协议栏多选框（默认false）
                .setLightColor(true)                                    // true：授权界面背景主色调浅
                .setSloganHidden(true)                                  //- 是否隐藏slogan(默认false)
                .setNavHidden(false)                                     //- 授权页导航栏是否隐藏（默认false）
                .setStatusBarHidden(false)                              //- 授权页状态栏是否隐藏（默认false）
                .setNavColor(Color.parseColor("#3F67C3"))              //- 授权页导航栏颜色
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) //- 授权页状态栏 UI 标志
                .setStatusBarColor(Color.parseColor("#3F67C3"))
                .setNavText("登录")                                      //- 授权页导航栏标题文本
                .setNavReturnHidden(true)                              //- 授权页导航栏返回按钮是否隐藏（默认false）
                .setStatusBarColor(0)                                     //- 授权页状态栏颜色（覆盖上面的设置）
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LOW_PROFILE)    //- 授权页状态栏 UI 标志（覆盖上面的设置）
                .setNumberSizeDp(20)                                    //- 号码字体大小（单位dp）
                .setAuthPageActIn("in_activity", "out_activity")   //- 授权页进场动画
                .setAuthPageActOut("in_activity", "out_activity")  //- 授权页退场动画
                .setVendorPrivacyPrefix("《")                                   //- 运营商协议名前缀
                .setVendorPrivacySuffix("》")                                   //- 运营商协议名后缀
                .setSwitchAccTextColor(Color.parseColor("#3F67C3"))    //- 切换账号的字体颜色
                .setPageBackgroundPath("page_background_color")          //- 授权页背景
                .setLogoImgPath("logo")                             //- logo图标
                .setLogBtnBackgroundPath(("onekey_login_btn"))   //- 一键登录按钮背景图资源
                .setLogBtnText("本机号码一键登录")                                  //- 一键登录文本
                .setLogBtnTextSizeDp(19)                                //- 设置登录按钮字体大小
                .setLogBtnBackgroundPath("share_btn_shape")      //- 一键登录按钮背景（覆盖上面的设置）
                //屏幕旋转配置
                .setScreenOrientation(screenOrientation)
                .create());
    }

}
