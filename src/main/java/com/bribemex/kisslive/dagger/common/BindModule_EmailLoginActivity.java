package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.EmailLoginActivity;

import rb.b_2;

public abstract class BindModule_EmailLoginActivity {
    private BindModule_EmailLoginActivity() {
    }

    abstract b_2.b_3<?> bindAndroidInjectorFactory(EmailLoginActivitySubcomponent.Builder builder);

    public interface EmailLoginActivitySubcomponent extends b_2 {
        @Override
        void inject(Object instance);

        /**
         * When copying this file for a new screen, change this type argument and the imported
         * class together.
         */
        abstract class Builder extends b_2.a_2<EmailLoginActivity> {
        }
    }
}
