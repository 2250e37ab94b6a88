/*
 * Pairs AboutRoomListFragment with a subcomponent whose builder is passed to a package-private
 * abstract method returning an AndroidInjector factory for that fragment.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.fragment.AboutRoomListFragment;

import dagger.android.AndroidInjector;

public abstract class BindModule_AboutRoomListFragment {
    /**
     * The private constructor keeps the class from being instantiated or subclassed outside
     * itself.
     */
    private BindModule_AboutRoomListFragment() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(AboutRoomListFragmentSubcomponent.Builder builder);

    public interface AboutRoomListFragmentSubcomponent extends AndroidInjector<AboutRoomListFragment> {
        abstract class Builder extends AndroidInjector.Builder<AboutRoomListFragment> {
        }
    }
}
