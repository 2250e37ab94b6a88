/*
 * Declares the subcomponent that injects DynamicTopicDetailActivity and a binding that hands its
 * builder out as the activity's AndroidInjector factory.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.DynamicTopicDetailActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_DynamicTopicDetailActivity {
    private BindModule_DynamicTopicDetailActivity() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(DynamicTopicDetailActivitySubcomponent.Builder builder);

    /**
     * Its only method is inject(DynamicTopicDetailActivity), inherited from AndroidInjector.
     */
    public interface DynamicTopicDetailActivitySubcomponent extends AndroidInjector<DynamicTopicDetailActivity> {
        abstract class Builder extends AndroidInjector.Builder<DynamicTopicDetailActivity> {
        }
    }
}
