package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.fragment.HomeWholeFragment;

import rb.b_2;

public abstract class BindModule_HomeWholeFragment {
    /**
     * Private constructor: this holder is never instantiated and cannot be subclassed from
     * outside.
     */
    private BindModule_HomeWholeFragment() {
    }

    abstract b_2.b_3<?> bindAndroidInjectorFactory(HomeWholeFragmentSubcomponent.Builder builder);

    public interface HomeWholeFragmentSubcomponent extends b_2 {
        @Override
        void inject(Object instance);

        abstract class Builder extends b_2.a_2<HomeWholeFragment> {
        }
    }
}
