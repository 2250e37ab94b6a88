/*
 * Gives HomeWholeFragment a subcomponent that injects it and binds the subcomponent's builder as
 * that fragment's AndroidInjector factory.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.fragment.HomeWholeFragment;

import dagger.android.AndroidInjector;

public abstract class BindModule_HomeWholeFragment {
    private BindModule_HomeWholeFragment() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(HomeWholeFragmentSubcomponent.Builder builder);

    public interface HomeWholeFragmentSubcomponent extends AndroidInjector<HomeWholeFragment> {
        /**
         * Nested in an interface, so it is implicitly public and static despite having no
         * modifier.
         */
        abstract class Builder extends AndroidInjector.Builder<HomeWholeFragment> {
        }
    }
}
