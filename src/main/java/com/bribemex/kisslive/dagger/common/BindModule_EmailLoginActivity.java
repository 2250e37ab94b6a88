/*
 * Pairs EmailLoginActivity with a subcomponent that injects it, and binds the subcomponent's
 * builder as the activity's AndroidInjector factory.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.EmailLoginActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_EmailLoginActivity {
    private BindModule_EmailLoginActivity() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(EmailLoginActivitySubcomponent.Builder builder);

    /**
     * Extends AndroidInjector for EmailLoginActivity only, so it cannot inject any other screen.
     */
    public interface EmailLoginActivitySubcomponent extends AndroidInjector<EmailLoginActivity> {
        abstract class Builder extends AndroidInjector.Builder<EmailLoginActivity> {
        }
    }
}
