/*
 * Gives SplashActivity an AndroidInjector subtype and a builder, and maps that builder to
 * AndroidInjector.Factory<?>.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.SplashActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_SplashActivity {
    /**
     * The private constructor keeps the class from being instantiated from outside; it holds only
     * declarations.
     */
    private BindModule_SplashActivity() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(SplashActivitySubcomponent.Builder builder);

    public interface SplashActivitySubcomponent extends AndroidInjector<SplashActivity> {
        abstract class Builder extends AndroidInjector.Builder<SplashActivity> {
        }
    }
}
