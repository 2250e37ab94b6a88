package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.DynamicActivity;

import rb.b_2;

public abstract class BindModule_DynamicActivity {
    /**
     * The private constructor keeps other files from subclassing or instantiating this holder.
     */
    private BindModule_DynamicActivity() {
    }

    abstract b_2.b_3<?> bindAndroidInjectorFactory(DynamicActivitySubcomponent.Builder builder);

    public interface DynamicActivitySubcomponent extends b_2 {
        @Override
        void inject(Object instance);

        abstract class Builder extends b_2.a_2<DynamicActivity> {
        }
    }
}
