/*
 * Gives SVIPActivity an AndroidInjector subtype and a builder, and maps that builder to
 * AndroidInjector.Factory<?>.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.SVIPActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_SVIPActivity {
    private BindModule_SVIPActivity() {
    }

    /**
     * There is no body; AndroidInjector.Builder implements AndroidInjector.Factory, so the builder
     * fits.
     */
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(SVIPActivitySubcomponent.Builder builder);

    public interface SVIPActivitySubcomponent extends AndroidInjector<SVIPActivity> {
        abstract class Builder extends AndroidInjector.Builder<SVIPActivity> {
        }
    }
}
