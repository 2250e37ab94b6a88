/*
 * Gives LudoRankingFragment a dedicated subcomponent and binds the subcomponent's builder as the
 * fragment's AndroidInjector factory.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.fragment.LudoRankingFragment;

import dagger.android.AndroidInjector;

public abstract class BindModule_LudoRankingFragment {
    private BindModule_LudoRankingFragment() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(LudoRankingFragmentSubcomponent.Builder builder);

    public interface LudoRankingFragmentSubcomponent extends AndroidInjector<LudoRankingFragment> {
        /**
         * Abstract, so seedInstance and build must be supplied by an implementation before create
         * can run.
         */
        abstract class Builder extends AndroidInjector.Builder<LudoRankingFragment> {
        }
    }
}
