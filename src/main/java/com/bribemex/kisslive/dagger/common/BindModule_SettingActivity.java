/*
 * Gives SettingActivity an AndroidInjector subtype and a builder, and maps that builder to
 * AndroidInjector.Factory<?>.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.SettingActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_SettingActivity {
    /**
     * The private constructor keeps the class from being instantiated from outside; it holds only
     * declarations.
     */
    private BindModule_SettingActivity() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(SettingActivitySubcomponent.Builder builder);

    public interface SettingActivitySubcomponent extends AndroidInjector<SettingActivity> {
        abstract class Builder extends AndroidInjector.Builder<SettingActivity> {
        }
    }
}
