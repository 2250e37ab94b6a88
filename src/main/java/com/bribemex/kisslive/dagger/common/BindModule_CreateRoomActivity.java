/*
 * Declares a subcomponent that injects CreateRoomActivity and a binding that exposes its builder
 * as that activity's AndroidInjector factory.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.CreateRoomActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_CreateRoomActivity {
    private BindModule_CreateRoomActivity() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(CreateRoomActivitySubcomponent.Builder builder);

    /**
     * Adds no methods; the inherited inject method takes a CreateRoomActivity.
     */
    public interface CreateRoomActivitySubcomponent extends AndroidInjector<CreateRoomActivity> {
        abstract class Builder extends AndroidInjector.Builder<CreateRoomActivity> {
        }
    }
}
