/*
 * Gives NearbyFragment an AndroidInjector subtype and a builder, and maps that builder to
 * AndroidInjector.Factory<?>.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.fragment.NearbyFragment;

import dagger.android.AndroidInjector;

public abstract class BindModule_TabNearbyFragment {
    private BindModule_TabNearbyFragment() {
    }

    /**
     * There is no body; AndroidInjector.Builder implements AndroidInjector.Factory, so the builder
     * fits the return type.
     */
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(NearbyFragmentSubcomponent.Builder builder);

    public interface NearbyFragmentSubcomponent extends AndroidInjector<NearbyFragment> {
        abstract class Builder extends AndroidInjector.Builder<NearbyFragment> {
        }
    }
}
