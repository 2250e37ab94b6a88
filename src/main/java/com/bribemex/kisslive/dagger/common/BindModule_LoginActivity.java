package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.LoginActivity;

import rb.b_2;

public abstract class BindModule_LoginActivity {
    private BindModule_LoginActivity() {
    }

    /**
     * Its parameter must be the nested LoginActivitySubcomponent.Builder, not a builder from
     * another file.
     */
    abstract b_2.b_3<?> bindAndroidInjectorFactory(LoginActivitySubcomponent.Builder builder);

    public interface LoginActivitySubcomponent extends b_2 {
        @Override
        void inject(Object instance);

        abstract class Builder extends b_2.a_2<LoginActivity> {
        }
    }
}
