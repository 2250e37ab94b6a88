/*
 * Gives TabHomeFragment an AndroidInjector subtype and a builder, and maps that builder to
 * AndroidInjector.Factory<?>.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.fragment.TabHomeFragment;

import dagger.android.AndroidInjector;

public abstract class BindModule_TabHomeFragment {
    /**
     * The private constructor keeps the class from being instantiated from outside; it holds only
     * declarations.
     */
    private BindModule_TabHomeFragment() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(TabHomeFragmentSubcomponent.Builder builder);

    public interface TabHomeFragmentSubcomponent extends AndroidInjector<TabHomeFragment> {
        abstract class Builder extends AndroidInjector.Builder<TabHomeFragment> {
        }
    }
}
