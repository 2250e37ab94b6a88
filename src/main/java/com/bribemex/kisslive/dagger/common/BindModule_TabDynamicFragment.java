/*
 * Gives DynamicListFragment an AndroidInjector subtype and a builder, and maps that builder to
 * AndroidInjector.Factory<?>.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.fragment.DynamicListFragment;

import dagger.android.AndroidInjector;

public abstract class BindModule_TabDynamicFragment {
    private BindModule_TabDynamicFragment() {
    }

    /**
     * There is no body; the builder fits the return type because AndroidInjector.Builder
     * implements AndroidInjector.Factory.
     */
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(DynamicListFragmentSubcomponent.Builder builder);

    public interface DynamicListFragmentSubcomponent extends AndroidInjector<DynamicListFragment> {
        abstract class Builder extends AndroidInjector.Builder<DynamicListFragment> {
        }
    }
}
