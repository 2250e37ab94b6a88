/*
 * Gives RoomContributeFragment its own AndroidInjector subtype with a builder, and maps that
 * builder to the generic AndroidInjector.Factory<?> type.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.room.ranking_list.contribute.RoomContributeFragment;

import dagger.android.AndroidInjector;

public abstract class BindModule_RoomContributeFragment {
    private BindModule_RoomContributeFragment() {
    }

    /**
     * There is no body; the builder fits the return type because AndroidInjector.Builder
     * implements AndroidInjector.Factory.
     */
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(RoomContributeFragmentSubcomponent.Builder builder);

    public interface RoomContributeFragmentSubcomponent extends AndroidInjector<RoomContributeFragment> {
        abstract class Builder extends AndroidInjector.Builder<RoomContributeFragment> {
        }
    }
}
