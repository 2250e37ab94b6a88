/*
 * Gives RoomInviteFragment an AndroidInjector subtype and a builder, and maps that builder to
 * AndroidInjector.Factory<?>.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.fragment.RoomInviteFragment;

import dagger.android.AndroidInjector;

public abstract class BindModule_RoomInviteFragment {
    /**
     * The private constructor keeps the class from being instantiated from outside; it holds only
     * declarations.
     */
    private BindModule_RoomInviteFragment() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(RoomInviteFragmentSubcomponent.Builder builder);

    public interface RoomInviteFragmentSubcomponent extends AndroidInjector<RoomInviteFragment> {
        abstract class Builder extends AndroidInjector.Builder<RoomInviteFragment> {
        }
    }
}
