/*
 * Binds HomeSearchActivity's AndroidInjector factory to the builder of a subcomponent dedicated to
 * injecting that activity.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.HomeSearchActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_HomeSearchActivity {
    private BindModule_HomeSearchActivity() {
    }

    /**
     * Returns a wildcard factory, so the activity's type is carried only by the builder parameter.
     */
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(HomeSearchActivitySubcomponent.Builder builder);

    public interface HomeSearchActivitySubcomponent extends AndroidInjector<HomeSearchActivity> {
        abstract class Builder extends AndroidInjector.Builder<HomeSearchActivity> {
        }
    }
}
