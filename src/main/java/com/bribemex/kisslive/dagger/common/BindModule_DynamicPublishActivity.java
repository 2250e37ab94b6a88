/*
 * Gives DynamicPublishActivity a subcomponent of its own and binds that subcomponent's builder as
 * the activity's AndroidInjector factory.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.DynamicPublishActivity;

import dagger.android.AndroidInjector;

/**
 * Abstract with a private constructor, so no instance of it can be created.
 */
public abstract class BindModule_DynamicPublishActivity {
    private BindModule_DynamicPublishActivity() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(DynamicPublishActivitySubcomponent.Builder builder);

    public interface DynamicPublishActivitySubcomponent extends AndroidInjector<DynamicPublishActivity> {
        abstract class Builder extends AndroidInjector.Builder<DynamicPublishActivity> {
        }
    }
}
