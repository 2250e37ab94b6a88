package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.HomeSearchActivity;

import rb.b_2;

public abstract class BindModule_HomeSearchActivity {
    private BindModule_HomeSearchActivity() {
    }

    abstract b_2.b_3<?> bindAndroidInjectorFactory(HomeSearchActivitySubcomponent.Builder builder);

    public interface HomeSearchActivitySubcomponent extends b_2 {
        /**
         * inject takes any Object, so handing in something other than HomeSearchActivity is not a
         * compile error.
         */
        @Override
        void inject(Object instance);

        abstract class Builder extends b_2.a_2<HomeSearchActivity> {
        }
    }
}
