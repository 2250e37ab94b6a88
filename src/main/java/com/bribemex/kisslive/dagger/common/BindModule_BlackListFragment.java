package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.fragment.BlackListFragment;

import rb.b_2;

public abstract class BindModule_BlackListFragment {
    private BindModule_BlackListFragment() {
    }

    abstract b_2.b_3<?> bindAndroidInjectorFactory(BlackListFragmentSubcomponent.Builder builder);

    public interface BlackListFragmentSubcomponent extends b_2 {
        @Override
        void inject(Object instance);

        /**
         * The type argument BlackListFragment is the only link between this Builder and its
         * screen.
         */
        abstract class Builder extends b_2.a_2<BlackListFragment> {
        }
    }
}
