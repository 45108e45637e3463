package com.video.family.base;

import android.support.v4.app.FragmentActivity;

/**
 * The screens' base.
 */
public abstract class BaseActivity extends FragmentActivity {
}
