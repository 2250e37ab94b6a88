/*
 * Gives FriendMatchFragment its own subcomponent, whose nested builder is bound as the fragment's
 * AndroidInjector factory. The class itself is abstract, carries no fields, and cannot be
 * instantiated.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.fragment.FriendMatchFragment;

import dagger.android.AndroidInjector;

public abstract class BindModule_FriendMatchFragment {
    private BindModule_FriendMatchFragment() {
    }

    /**
     * Package-private, so only code in com.bribemex.kisslive.dagger.common can declare an
     * implementation of this binding.
     */
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(FriendMatchFragmentSubcomponent.Builder builder);

    /**
     * Declares no methods of its own beyond the inherited inject(FriendMatchFragment).
     */
    public interface FriendMatchFragmentSubcomponent extends AndroidInjector<FriendMatchFragment> {
        abstract class Builder extends AndroidInjector.Builder<FriendMatchFragment> {
        }
    }
}
