/*
 * Declares the subcomponent that injects DynamicTopicListActivity and binds its builder as the
 * AndroidInjector factory for that activity.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.DynamicTopicListActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_DynamicTopicListActivity {
    private BindModule_DynamicTopicListActivity() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(DynamicTopicListActivitySubcomponent.Builder builder);

    public interface DynamicTopicListActivitySubcomponent extends AndroidInjector<DynamicTopicListActivity> {
        /**
         * Abstract, so an implementation must supply the inherited seedInstance and build steps.
         */
        abstract class Builder extends AndroidInjector.Builder<DynamicTopicListActivity> {
        }
    }
}
