package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.fragment.HomeWorldFragment;

import rb.b_2;

public abstract class BindModule_HomeWorldFragment {
    private BindModule_HomeWorldFragment() {
    }

    abstract b_2.b_3<?> bindAndroidInjectorFactory(HomeWorldFragmentSubcomponent.Builder builder);

    public interface HomeWorldFragmentSubcomponent extends b_2 {
        @Override
        void inject(Object instance);

        /**
         * Bound to HomeWorldFragment here; HomeWholeFragment and HomeAboutFragment each use a
         * separate file.
         */
        abstract class Builder extends b_2.a_2<HomeWorldFragment> {
        }
    }
}
