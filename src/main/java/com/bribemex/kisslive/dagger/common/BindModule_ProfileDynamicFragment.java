package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.fragment.ProfileDynamicFragment;

import dagger.android.AndroidInjector;

public abstract class BindModule_ProfileDynamicFragment {
    private BindModule_ProfileDynamicFragment() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(ProfileDynamicFragmentSubcomponent.Builder builder);

    public interface ProfileDynamicFragmentSubcomponent extends AndroidInjector<ProfileDynamicFragment> {
        abstract class Builder extends AndroidInjector.Builder<ProfileDynamicFragment> {
        }
    }
}
