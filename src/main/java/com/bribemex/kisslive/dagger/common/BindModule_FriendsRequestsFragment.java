package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.FriendsRequestsFragment;

import rb.b_2;

public abstract class BindModule_FriendsRequestsFragment {
    private BindModule_FriendsRequestsFragment() {
    }

    abstract b_2.b_3<?> bindAndroidInjectorFactory(FriendsRequestsFragmentSubcomponent.Builder builder);

    public interface FriendsRequestsFragmentSubcomponent extends b_2 {
        @Override
        void inject(Object instance);

        /**
         * The type argument comes from the ui.activity package, matching the import above, not
         * ui.fragment.
         */
        abstract class Builder extends b_2.a_2<FriendsRequestsFragment> {
        }
    }
}
