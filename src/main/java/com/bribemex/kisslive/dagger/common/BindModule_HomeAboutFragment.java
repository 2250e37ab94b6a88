/*
 * Declares a subcomponent that injects HomeAboutFragment and binds its builder as the
 * AndroidInjector factory for that fragment.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.fragment.HomeAboutFragment;

import dagger.android.AndroidInjector;

public abstract class BindModule_HomeAboutFragment {
    private BindModule_HomeAboutFragment() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(HomeAboutFragmentSubcomponent.Builder builder);

    public interface HomeAboutFragmentSubcomponent extends AndroidInjector<HomeAboutFragment> {
        /**
         * The inherited create method seeds the fragment first, then builds the subcomponent.
         */
        abstract class Builder extends AndroidInjector.Builder<HomeAboutFragment> {
        }
    }
}
