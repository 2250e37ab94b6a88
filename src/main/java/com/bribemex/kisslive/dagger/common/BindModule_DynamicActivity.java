/*
 * Pairs DynamicActivity with a subcomponent and binds that subcomponent's builder as the
 * activity's AndroidInjector factory.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.DynamicActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_DynamicActivity {
    private BindModule_DynamicActivity() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(DynamicActivitySubcomponent.Builder builder);

    public interface DynamicActivitySubcomponent extends AndroidInjector<DynamicActivity> {
        /**
         * The builder's inherited create method seeds the activity instance and then builds the
         * subcomponent.
         */
        abstract class Builder extends AndroidInjector.Builder<DynamicActivity> {
        }
    }
}
