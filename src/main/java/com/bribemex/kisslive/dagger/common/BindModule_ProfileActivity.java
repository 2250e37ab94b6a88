package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.ProfileActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_ProfileActivity {
    private BindModule_ProfileActivity() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(ProfileActivitySubcomponent.Builder builder);

    public interface ProfileActivitySubcomponent extends AndroidInjector<ProfileActivity> {
        abstract class Builder extends AndroidInjector.Builder<ProfileActivity> {
        }
    }
}
