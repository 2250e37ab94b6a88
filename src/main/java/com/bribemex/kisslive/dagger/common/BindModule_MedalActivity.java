/*
 * Pairs MedalActivity with a subcomponent and binds that subcomponent's builder as the activity's
 * AndroidInjector factory.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.MedalActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_MedalActivity {
    private BindModule_MedalActivity() {
    }

    /**
     * The wildcard return type hides the activity type, which only the parameter fixes.
     */
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(MedalActivitySubcomponent.Builder builder);

    public interface MedalActivitySubcomponent extends AndroidInjector<MedalActivity> {
        abstract class Builder extends AndroidInjector.Builder<MedalActivity> {
        }
    }
}
