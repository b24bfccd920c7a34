package com.jw2013.sharecat.base;

import android.app.Activity;

/**
 * Base of the app's screens. Each screen calls initView and initData itself, after
 * setContentView.
 */
public abstract class BaseActivity extends Activity {

    protected abstract void initView();

    protected abstract void initData();
}
