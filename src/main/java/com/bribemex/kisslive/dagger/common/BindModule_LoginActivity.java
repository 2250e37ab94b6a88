/*
 * Pairs LoginActivity with a subcomponent and binds that subcomponent's builder as the activity's
 * AndroidInjector factory.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.LoginActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_LoginActivity {
    private BindModule_LoginActivity() {
    }

    /**
     * Accepts the builder directly because AndroidInjector.Builder is itself a factory.
     */
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(LoginActivitySubcomponent.Builder builder);

    public interface LoginActivitySubcomponent extends AndroidInjector<LoginActivity> {
        abstract class Builder extends AndroidInjector.Builder<LoginActivity> {
        }
    }
}
