package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.DynamicTopicListActivity;

import rb.b_2;

public abstract class BindModule_DynamicTopicListActivity {
    private BindModule_DynamicTopicListActivity() {
    }

    abstract b_2.b_3<?> bindAndroidInjectorFactory(DynamicTopicListActivitySubcomponent.Builder builder);

    public interface DynamicTopicListActivitySubcomponent extends b_2 {
        @Override
        void inject(Object instance);

        /**
         * This is bound to DynamicTopicListActivity only through this type argument; a copy of
         * this file must change it here.
         */
        abstract class Builder extends b_2.a_2<DynamicTopicListActivity> {
        }
    }
}
