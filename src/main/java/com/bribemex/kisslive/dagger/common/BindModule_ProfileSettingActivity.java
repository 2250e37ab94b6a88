/*
 * Gives ProfileSettingActivity its own AndroidInjector subtype with a builder, and maps that
 * builder to the generic AndroidInjector.Factory<?> type.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.ProfileSettingActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_ProfileSettingActivity {
    private BindModule_ProfileSettingActivity() {
    }

    /**
     * There is no body; the builder fits the return type because AndroidInjector.Builder
     * implements AndroidInjector.Factory.
     */
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(ProfileSettingActivitySubcomponent.Builder builder);

    public interface ProfileSettingActivitySubcomponent extends AndroidInjector<ProfileSettingActivity> {
        abstract class Builder extends AndroidInjector.Builder<ProfileSettingActivity> {
        }
    }
}
