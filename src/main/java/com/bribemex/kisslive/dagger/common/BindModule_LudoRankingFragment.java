package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.fragment.LudoRankingFragment;

import dagger.android.AndroidInjector;

public abstract class BindModule_LudoRankingFragment {
    private BindModule_LudoRankingFragment() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(LudoRankingFragmentSubcomponent.Builder builder);

    /**
     * Extends AndroidInjector and re-declares inject(Object), so the screen type is not checked when
     * injecting.
     */
    public interface LudoRankingFragmentSubcomponent extends AndroidInjector {
        @Override
        void inject(Object instance);

        abstract class Builder extends AndroidInjector.Builder<LudoRankingFragment> {
        }
    }
}
