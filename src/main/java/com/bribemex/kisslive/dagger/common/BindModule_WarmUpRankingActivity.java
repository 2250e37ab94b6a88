/*
 * Gives WarmUpRankingActivity its own AndroidInjector subtype with a builder, and maps that
 * builder to AndroidInjector.Factory<?>.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.WarmUpRankingActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_WarmUpRankingActivity {
    /**
     * The private constructor keeps the class from being instantiated from outside; it holds only
     * declarations.
     */
    private BindModule_WarmUpRankingActivity() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(WarmUpRankingActivitySubcomponent.Builder builder);

    public interface WarmUpRankingActivitySubcomponent extends AndroidInjector<WarmUpRankingActivity> {
        abstract class Builder extends AndroidInjector.Builder<WarmUpRankingActivity> {
        }
    }
}
