/*
 * Gives SVIPDetailsActivity an AndroidInjector subtype and a builder, and maps that builder to
 * AndroidInjector.Factory<?>.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.SVIPDetailsActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_SVIPDetailsActivity {
    /**
     * The private constructor keeps the class from being instantiated from outside; it holds only
     * declarations.
     */
    private BindModule_SVIPDetailsActivity() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(SVIPDetailsActivitySubcomponent.Builder builder);

    public interface SVIPDetailsActivitySubcomponent extends AndroidInjector<SVIPDetailsActivity> {
        abstract class Builder extends AndroidInjector.Builder<SVIPDetailsActivity> {
        }
    }
}
