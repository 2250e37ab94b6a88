/*
 * Gives RoomPopularityFragment its own AndroidInjector subtype with a builder, and maps that
 * builder to the generic AndroidInjector.Factory<?> type.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.room.ranking_list.popularity.RoomPopularityFragment;

import dagger.android.AndroidInjector;

public abstract class BindModule_RoomPopularityFragment {
    private BindModule_RoomPopularityFragment() {
    }

    /**
     * There is no body; the builder fits the return type because AndroidInjector.Builder
     * implements AndroidInjector.Factory.
     */
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(RoomPopularityFragmentSubcomponent.Builder builder);

    public interface RoomPopularityFragmentSubcomponent extends AndroidInjector<RoomPopularityFragment> {
        abstract class Builder extends AndroidInjector.Builder<RoomPopularityFragment> {
        }
    }
}
