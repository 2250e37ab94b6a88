package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.DynamicTopicDetailActivity;

import rb.b_2;

public abstract class BindModule_DynamicTopicDetailActivity {
    private BindModule_DynamicTopicDetailActivity() {
    }

    /**
     * The wildcard return type tells callers nothing about the returned value's type argument at
     * compile time.
     */
    abstract b_2.b_3<?> bindAndroidInjectorFactory(DynamicTopicDetailActivitySubcomponent.Builder builder);

    public interface DynamicTopicDetailActivitySubcomponent extends b_2 {
        @Override
        void inject(Object instance);

        abstract class Builder extends b_2.a_2<DynamicTopicDetailActivity> {
        }
    }
}
