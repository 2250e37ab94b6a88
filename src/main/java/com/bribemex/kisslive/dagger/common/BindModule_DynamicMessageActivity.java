/*
 * Declares the injector subcomponent for DynamicMessageActivity and binds its builder as the
 * activity's AndroidInjector factory.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.DynamicMessageActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_DynamicMessageActivity {
    private BindModule_DynamicMessageActivity() {
    }

    /**
     * The wildcard return type keeps the signature the same whatever screen type the builder
     * targets.
     */
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(DynamicMessageActivitySubcomponent.Builder builder);

    public interface DynamicMessageActivitySubcomponent extends AndroidInjector<DynamicMessageActivity> {
        abstract class Builder extends AndroidInjector.Builder<DynamicMessageActivity> {
        }
    }
}
