package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.DynamicMessageActivity;

import rb.b_2;

public abstract class BindModule_DynamicMessageActivity {
    private BindModule_DynamicMessageActivity() {
    }

    abstract b_2.b_3<?> bindAndroidInjectorFactory(DynamicMessageActivitySubcomponent.Builder builder);

    public interface DynamicMessageActivitySubcomponent extends b_2 {
        @Override
        void inject(Object instance);

        /**
         * Declared inside an interface, this Builder is implicitly public and static; its type
         * argument names the screen.
         */
        abstract class Builder extends b_2.a_2<DynamicMessageActivity> {
        }
    }
}
