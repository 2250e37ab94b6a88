/*
 * Gives WholeRoomListFragment its own AndroidInjector subtype with a builder, and maps that
 * builder to AndroidInjector.Factory<?>.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.fragment.WholeRoomListFragment;

import dagger.android.AndroidInjector;

public abstract class BindModule_WholeRoomListFragment {
    private BindModule_WholeRoomListFragment() {
    }

    /**
     * There is no body; the builder fits the return type because AndroidInjector.Builder
     * implements AndroidInjector.Factory.
     */
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(WholeRoomListFragmentSubcomponent.Builder builder);

    public interface WholeRoomListFragmentSubcomponent extends AndroidInjector<WholeRoomListFragment> {
        abstract class Builder extends AndroidInjector.Builder<WholeRoomListFragment> {
        }
    }
}
