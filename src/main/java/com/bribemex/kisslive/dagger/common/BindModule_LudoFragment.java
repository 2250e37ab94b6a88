/*
 * Declares a subcomponent that injects LudoFragment and binds its builder as that fragment's
 * AndroidInjector factory.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.fragment.LudoFragment;

import dagger.android.AndroidInjector;

public abstract class BindModule_LudoFragment {
    /**
     * The private constructor leaves no way to create or extend the class from outside.
     */
    private BindModule_LudoFragment() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(LudoFragmentSubcomponent.Builder builder);

    public interface LudoFragmentSubcomponent extends AndroidInjector<LudoFragment> {
        abstract class Builder extends AndroidInjector.Builder<LudoFragment> {
        }
    }
}
