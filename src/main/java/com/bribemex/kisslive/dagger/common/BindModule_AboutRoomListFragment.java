package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.fragment.AboutRoomListFragment;

import rb.b_2;

/**
 * This is never instantiated: the constructor is private, and the only members are abstract or
 * nested types.
 */
public abstract class BindModule_AboutRoomListFragment {
    private BindModule_AboutRoomListFragment() {
    }

    abstract b_2.b_3<?> bindAndroidInjectorFactory(AboutRoomListFragmentSubcomponent.Builder builder);

    public interface AboutRoomListFragmentSubcomponent extends b_2 {
        @Override
        void inject(Object instance);

        abstract class Builder extends b_2.a_2<AboutRoomListFragment> {
        }
    }
}
