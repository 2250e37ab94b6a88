/*
 * Declares the subcomponent for MedalRankingActivity and binds its builder as the AndroidInjector
 * factory for that activity.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.MedalRankingActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_MedalRankingActivity {
    private BindModule_MedalRankingActivity() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(MedalRankingActivitySubcomponent.Builder builder);

    public interface MedalRankingActivitySubcomponent extends AndroidInjector<MedalRankingActivity> {
        /**
         * The inherited create method seeds the MedalRankingActivity instance, then builds the
         * subcomponent.
         */
        abstract class Builder extends AndroidInjector.Builder<MedalRankingActivity> {
        }
    }
}
