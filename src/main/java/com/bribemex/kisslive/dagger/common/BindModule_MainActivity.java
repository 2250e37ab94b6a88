package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.MainActivity;

import rb.b_2;

/**
 * Abstract and privately constructed, so it serves only as a container for the declarations below.
 */
public abstract class BindModule_MainActivity {
    private BindModule_MainActivity() {
    }

    abstract b_2.b_3<?> bindAndroidInjectorFactory(MainActivitySubcomponent.Builder builder);

    public interface MainActivitySubcomponent extends b_2 {
        @Override
        void inject(Object instance);

        abstract class Builder extends b_2.a_2<MainActivity> {
        }
    }
}
