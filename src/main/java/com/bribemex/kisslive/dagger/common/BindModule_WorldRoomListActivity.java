/*
 * Gives WorldRoomListActivity its own AndroidInjector subtype with a builder, and maps that
 * builder to AndroidInjector.Factory<?>.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.WorldRoomListActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_WorldRoomListActivity {
    /**
     * The private constructor keeps the class from being instantiated from outside; it holds only
     * declarations.
     */
    private BindModule_WorldRoomListActivity() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(WorldRoomListActivitySubcomponent.Builder builder);

    public interface WorldRoomListActivitySubcomponent extends AndroidInjector<WorldRoomListActivity> {
        abstract class Builder extends AndroidInjector.Builder<WorldRoomListActivity> {
        }
    }
}
