/*
 * Gives SVIPRankingActivity an AndroidInjector subtype and a builder, and maps that builder to
 * AndroidInjector.Factory<?>.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.SVIPRankingActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_SVIPRankingActivity {
    private BindModule_SVIPRankingActivity() {
    }

    /**
     * There is no body; the builder fits the return type because AndroidInjector.Builder
     * implements AndroidInjector.Factory.
     */
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(SVIPRankingActivitySubcomponent.Builder builder);

    public interface SVIPRankingActivitySubcomponent extends AndroidInjector<SVIPRankingActivity> {
        abstract class Builder extends AndroidInjector.Builder<SVIPRankingActivity> {
        }
    }
}
