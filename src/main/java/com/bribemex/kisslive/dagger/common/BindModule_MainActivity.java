/*
 * Declares the subcomponent that injects MainActivity and binds its builder as the activity's
 * AndroidInjector factory.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.MainActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_MainActivity {
    private BindModule_MainActivity() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(MainActivitySubcomponent.Builder builder);

    /**
     * Handles only MainActivity; each screen type gets a separate subcomponent.
     */
    public interface MainActivitySubcomponent extends AndroidInjector<MainActivity> {
        abstract class Builder extends AndroidInjector.Builder<MainActivity> {
        }
    }
}
