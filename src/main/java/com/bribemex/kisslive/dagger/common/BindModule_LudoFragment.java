package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.fragment.LudoFragment;

import rb.b_2;

public abstract class BindModule_LudoFragment {
    private BindModule_LudoFragment() {
    }

    abstract b_2.b_3<?> bindAndroidInjectorFactory(LudoFragmentSubcomponent.Builder builder);

    public interface LudoFragmentSubcomponent extends b_2 {
        @Override
        void inject(Object instance);

        /**
         * LudoRankingFragment has its own file; this Builder is bound only to LudoFragment.
         */
        abstract class Builder extends b_2.a_2<LudoFragment> {
        }
    }
}
