package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.FriendsRequestsActivity;

import rb.b_2;

public abstract class BindModule_FriendsRequestsActivity {
    private BindModule_FriendsRequestsActivity() {
    }

    abstract b_2.b_3<?> bindAndroidInjectorFactory(FriendsRequestsActivitySubcomponent.Builder builder);

    public interface FriendsRequestsActivitySubcomponent extends b_2 {
        @Override
        void inject(Object instance);

        /**
         * Bound to FriendsRequestsActivity; FriendsRequestsFragment has its own file with its own
         * Builder.
         */
        abstract class Builder extends b_2.a_2<FriendsRequestsActivity> {
        }
    }
}
