package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.fragment.HomeAboutFragment;

import rb.b_2;

public abstract class BindModule_HomeAboutFragment {
    private BindModule_HomeAboutFragment() {
    }

    abstract b_2.b_3<?> bindAndroidInjectorFactory(HomeAboutFragmentSubcomponent.Builder builder);

    public interface HomeAboutFragmentSubcomponent extends b_2 {
        @Override
        void inject(Object instance);

        /**
         * Only this type argument distinguishes this Builder from the builders of the other home
         * fragments.
         */
        abstract class Builder extends b_2.a_2<HomeAboutFragment> {
        }
    }
}
