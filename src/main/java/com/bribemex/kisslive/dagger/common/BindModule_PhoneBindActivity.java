package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.PhoneBindActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_PhoneBindActivity {
    private BindModule_PhoneBindActivity() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(PhoneBindActivitySubcomponent.Builder builder);

    public interface PhoneBindActivitySubcomponent extends AndroidInjector<PhoneBindActivity> {
        abstract class Builder extends AndroidInjector.Builder<PhoneBindActivity> {
        }
    }
}
