package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.MedalActivity;

import rb.b_2;

public abstract class BindModule_MedalActivity {
    private BindModule_MedalActivity() {
    }

    abstract b_2.b_3<?> bindAndroidInjectorFactory(MedalActivitySubcomponent.Builder builder);

    public interface MedalActivitySubcomponent extends b_2 {
        @Override
        void inject(Object instance);

        /**
         * The type argument is the sole link to MedalActivity; MedalRankingActivity is bound in a
         * separate file.
         */
        abstract class Builder extends b_2.a_2<MedalActivity> {
        }
    }
}
