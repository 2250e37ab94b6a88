/*
 * Gives ShieldListFragment an AndroidInjector subtype and a builder, and maps that builder to
 * AndroidInjector.Factory<?>.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.fragment.ShieldListFragment;

import dagger.android.AndroidInjector;

public abstract class BindModule_ShieldListFragment {
    private BindModule_ShieldListFragment() {
    }

    /**
     * There is no body; the builder fits the return type because AndroidInjector.Builder
     * implements AndroidInjector.Factory.
     */
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(ShieldListFragmentSubcomponent.Builder builder);

    public interface ShieldListFragmentSubcomponent extends AndroidInjector<ShieldListFragment> {
        abstract class Builder extends AndroidInjector.Builder<ShieldListFragment> {
        }
    }
}
