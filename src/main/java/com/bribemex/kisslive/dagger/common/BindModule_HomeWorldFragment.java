/*
 * Declares the subcomponent injecting HomeWorldFragment and binds its builder as the fragment's
 * AndroidInjector factory.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.fragment.HomeWorldFragment;

import dagger.android.AndroidInjector;

public abstract class BindModule_HomeWorldFragment {
    private BindModule_HomeWorldFragment() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(HomeWorldFragmentSubcomponent.Builder builder);

    /**
     * Inherits inject(HomeWorldFragment) as its only method and adds nothing else.
     */
    public interface HomeWorldFragmentSubcomponent extends AndroidInjector<HomeWorldFragment> {
        abstract class Builder extends AndroidInjector.Builder<HomeWorldFragment> {
        }
    }
}
