/*
 * Binds BlackListFragment's injector factory to the builder of a subcomponent that injects that
 * fragment; the class holds no state.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.fragment.BlackListFragment;

import dagger.android.AndroidInjector;

public abstract class BindModule_BlackListFragment {
    private BindModule_BlackListFragment() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(BlackListFragmentSubcomponent.Builder builder);

    public interface BlackListFragmentSubcomponent extends AndroidInjector<BlackListFragment> {
        /**
         * Nested in an interface, so it is implicitly public and static.
         */
        abstract class Builder extends AndroidInjector.Builder<BlackListFragment> {
        }
    }
}
