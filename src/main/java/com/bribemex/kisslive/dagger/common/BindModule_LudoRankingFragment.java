package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.fragment.LudoRankingFragment;

import rb.b_2;

public abstract class BindModule_LudoRankingFragment {
    private BindModule_LudoRankingFragment() {
    }

    abstract b_2.b_3<?> bindAndroidInjectorFactory(LudoRankingFragmentSubcomponent.Builder builder);

    /**
     * Extends b_2 and re-declares inject(Object), so the screen type is not checked when
     * injecting.
     */
    public interface LudoRankingFragmentSubcomponent extends b_2 {
        @Override
        void inject(Object instance);

        abstract class Builder extends b_2.a_2<LudoRankingFragment> {
        }
    }
}
