package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.PhoneRegisterActivityNew;

import dagger.android.AndroidInjector;

public abstract class BindModule_PhoneRegisterActivityNew {
    private BindModule_PhoneRegisterActivityNew() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(PhoneRegisterActivityNewSubcomponent.Builder builder);

    public interface PhoneRegisterActivityNewSubcomponent extends AndroidInjector<PhoneRegisterActivityNew> {
        abstract class Builder extends AndroidInjector.Builder<PhoneRegisterActivityNew> {
        }
    }
}
