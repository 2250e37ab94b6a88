/*
 * Pairs FriendsRequestsActivity with a subcomponent that injects it and binds the subcomponent's
 * builder as its AndroidInjector factory.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.FriendsRequestsActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_FriendsRequestsActivity {
    private BindModule_FriendsRequestsActivity() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(FriendsRequestsActivitySubcomponent.Builder builder);

    /**
     * Kept separate from the FriendsRequestsFragment subcomponent because each injector handles
     * exactly one type.
     */
    public interface FriendsRequestsActivitySubcomponent extends AndroidInjector<FriendsRequestsActivity> {
        abstract class Builder extends AndroidInjector.Builder<FriendsRequestsActivity> {
        }
    }
}
