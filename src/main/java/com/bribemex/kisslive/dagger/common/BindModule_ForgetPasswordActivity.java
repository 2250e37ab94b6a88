/*
 * Declares the subcomponent for ForgetPasswordActivity and a binding that exposes its builder
 * wherever an AndroidInjector factory for that activity is needed.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.ForgetPasswordActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_ForgetPasswordActivity {
    private BindModule_ForgetPasswordActivity() {
    }

    /**
     * The parameter ties this binding to the Builder nested in this same file.
     */
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(ForgetPasswordActivitySubcomponent.Builder builder);

    public interface ForgetPasswordActivitySubcomponent extends AndroidInjector<ForgetPasswordActivity> {
        abstract class Builder extends AndroidInjector.Builder<ForgetPasswordActivity> {
        }
    }
}
