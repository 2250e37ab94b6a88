package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.DynamicPublishActivity;

import rb.b_2;

public abstract class BindModule_DynamicPublishActivity {
    private BindModule_DynamicPublishActivity() {
    }

    abstract b_2.b_3<?> bindAndroidInjectorFactory(DynamicPublishActivitySubcomponent.Builder builder);

    public interface DynamicPublishActivitySubcomponent extends b_2 {
        /**
         * Re-declares inject with an Object parameter, so the compiler checks no screen type at
         * call sites.
         */
        @Override
        void inject(Object instance);

        abstract class Builder extends b_2.a_2<DynamicPublishActivity> {
        }
    }
}
