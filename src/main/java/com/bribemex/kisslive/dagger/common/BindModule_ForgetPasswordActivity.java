package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.ForgetPasswordActivity;

import rb.b_2;

/**
 * Abstract with a private constructor, so no instance or outside subclass of this holder can
 * exist.
 */
public abstract class BindModule_ForgetPasswordActivity {
    private BindModule_ForgetPasswordActivity() {
    }

    abstract b_2.b_3<?> bindAndroidInjectorFactory(ForgetPasswordActivitySubcomponent.Builder builder);

    public interface ForgetPasswordActivitySubcomponent extends b_2 {
        @Override
        void inject(Object instance);

        abstract class Builder extends b_2.a_2<ForgetPasswordActivity> {
        }
    }
}
