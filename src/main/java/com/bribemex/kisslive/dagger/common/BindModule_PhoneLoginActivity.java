package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.PhoneLoginActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_PhoneLoginActivity {
    private BindModule_PhoneLoginActivity() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(PhoneLoginActivitySubcomponent.Builder builder);

    public interface PhoneLoginActivitySubcomponent extends AndroidInjector<PhoneLoginActivity> {
        abstract class Builder extends AndroidInjector.Builder<PhoneLoginActivity> {
        }
    }
}
