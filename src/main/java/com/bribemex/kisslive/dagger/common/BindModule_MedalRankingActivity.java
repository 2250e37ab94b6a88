package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.MedalRankingActivity;

import rb.b_2;

public abstract class BindModule_MedalRankingActivity {
    private BindModule_MedalRankingActivity() {
    }

    /**
     * Package-private, so callers outside this package cannot see or implement this abstract
     * binding.
     */
    abstract b_2.b_3<?> bindAndroidInjectorFactory(MedalRankingActivitySubcomponent.Builder builder);

    public interface MedalRankingActivitySubcomponent extends b_2 {
        @Override
        void inject(Object instance);

        abstract class Builder extends b_2.a_2<MedalRankingActivity> {
        }
    }
}
