/*
 * Gives GoldDetailFragment an AndroidInjector subtype and a builder, and maps that builder to
 * AndroidInjector.Factory<?>.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.fragment.GoldDetailFragment;

import dagger.android.AndroidInjector;

public abstract class BindModule_WalletDetailFragment {
    private BindModule_WalletDetailFragment() {
    }

    /**
     * There is no body; the builder fits the return type because AndroidInjector.Builder
     * implements AndroidInjector.Factory.
     */
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(GoldDetailFragmentSubcomponent.Builder builder);

    public interface GoldDetailFragmentSubcomponent extends AndroidInjector<GoldDetailFragment> {
        abstract class Builder extends AndroidInjector.Builder<GoldDetailFragment> {
        }
    }
}
