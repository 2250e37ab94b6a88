/*
 * Dagger fills the activity's fields in onCreate, then hands out two dispatching injectors, so the
 * support and framework fragments hosted here can ask this activity to inject them.
 */
package com.bribemex.kisslive.ui.activity.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import javax.inject.Inject;

import dagger.android.AndroidInjection;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasFragmentInjector;
import dagger.android.support.HasSupportFragmentInjector;

/**
 * 需要注入 Presenter 的 Activity 基类
 */
public abstract class DaggerBaseActivity extends BaseActivity implements HasSupportFragmentInjector, HasFragmentInjector {

    @Inject
    DispatchingAndroidInjector<Fragment> supportFragmentInjector;
    @Inject
    DispatchingAndroidInjector<android.app.Fragment> frameworkFragmentInjector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 先注入，BaseActivity.onCreate 里的 initView/initData 已经要用到 presenter
        AndroidInjection.inject(this);
        // Injection must come before super.onCreate; the reason is the existing comment above.
        super.onCreate(savedInstanceState);
    }

    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        // Fragments reach this when they inject themselves; the field is set only after the inject
        // call in onCreate.
        return supportFragmentInjector;
    }

    @Override
    public AndroidInjector<android.app.Fragment> fragmentInjector() {
        return frameworkFragmentInjector;
    }
}
