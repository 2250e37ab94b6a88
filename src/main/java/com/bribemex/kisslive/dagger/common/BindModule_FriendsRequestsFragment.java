/*
 * Pairs FriendsRequestsFragment, imported from the ui.activity package, with a subcomponent whose
 * builder is bound as that fragment's AndroidInjector factory.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.FriendsRequestsFragment;

import dagger.android.AndroidInjector;

public abstract class BindModule_FriendsRequestsFragment {
    private BindModule_FriendsRequestsFragment() {
    }

    /**
     * The builder type ties this binding to the subcomponent declared just below.
     */
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(FriendsRequestsFragmentSubcomponent.Builder builder);

    public interface FriendsRequestsFragmentSubcomponent extends AndroidInjector<FriendsRequestsFragment> {
        abstract class Builder extends AndroidInjector.Builder<FriendsRequestsFragment> {
        }
    }
}
