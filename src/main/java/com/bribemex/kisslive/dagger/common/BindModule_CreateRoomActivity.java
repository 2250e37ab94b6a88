package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.CreateRoomActivity;

import rb.b_2;

public abstract class BindModule_CreateRoomActivity {
    private BindModule_CreateRoomActivity() {
    }

    abstract b_2.b_3<?> bindAndroidInjectorFactory(CreateRoomActivitySubcomponent.Builder builder);

    public interface CreateRoomActivitySubcomponent extends b_2 {
        /**
         * inject accepts any Object, so passing a screen other than CreateRoomActivity still
         * compiles.
         */
        @Override
        void inject(Object instance);

        abstract class Builder extends b_2.a_2<CreateRoomActivity> {
        }
    }
}
