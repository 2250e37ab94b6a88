package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.fragment.FriendMatchFragment;

import rb.b_2;

public abstract class BindModule_FriendMatchFragment {
    private BindModule_FriendMatchFragment() {
    }

    /**
     * Package-private, so only code in com.bribemex.kisslive.dagger.common can declare an
     * implementation of this binding.
     */
    abstract b_2.b_3<?> bindAndroidInjectorFactory(FriendMatchFragmentSubcomponent.Builder builder);

    public interface FriendMatchFragmentSubcomponent extends b_2 {
        @Override
        void inject(Object instance);

        abstract class Builder extends b_2.a_2<FriendMatchFragment> {
        }
    }
}
