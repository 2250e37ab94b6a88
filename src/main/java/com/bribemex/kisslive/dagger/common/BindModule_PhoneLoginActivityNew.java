package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.PhoneLoginActivityNew;

import dagger.android.AndroidInjector;

public abstract class BindModule_PhoneLoginActivityNew {
    private BindModule_PhoneLoginActivityNew() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(PhoneLoginActivityNewSubcomponent.Builder builder);

    public interface PhoneLoginActivityNewSubcomponent extends AndroidInjector<PhoneLoginActivityNew> {
        abstract class Builder extends AndroidInjector.Builder<PhoneLoginActivityNew> {
        }
    }
}
