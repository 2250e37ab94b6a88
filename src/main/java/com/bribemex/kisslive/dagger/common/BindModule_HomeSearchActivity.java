package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.HomeSearchActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_HomeSearchActivity {
    private BindModule_HomeSearchActivity() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(HomeSearchActivitySubcomponent.Builder builder);

    public interface HomeSearchActivitySubcomponent extends AndroidInjector {
        /**
         * inject takes any Object, so handing in something other than HomeSearchActivity is not a
         * compile error.
         */
        @Override
        void inject(Object instance);

        abstract class Builder extends AndroidInjector.Builder<HomeSearchActivity> {
        }
    }
}
