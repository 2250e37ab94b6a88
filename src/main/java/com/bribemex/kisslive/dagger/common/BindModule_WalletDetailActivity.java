/*
 * Gives WalletDetailActivity an AndroidInjector subtype and a builder, and maps that builder to
 * AndroidInjector.Factory<?>.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.WalletDetailActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_WalletDetailActivity {
    /**
     * The private constructor keeps the class from being instantiated from outside; it holds only
     * its declarations.
     */
    private BindModule_WalletDetailActivity() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(WalletDetailActivitySubcomponent.Builder builder);

    public interface WalletDetailActivitySubcomponent extends AndroidInjector<WalletDetailActivity> {
        abstract class Builder extends AndroidInjector.Builder<WalletDetailActivity> {
        }
    }
}
