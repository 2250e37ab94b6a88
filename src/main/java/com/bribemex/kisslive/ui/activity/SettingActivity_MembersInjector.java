/*
 * Injects a SettingActivity's fields through Dagger's MembersInjector, backed by three providers.
 * injectMembers hands the androidx and platform fragment injectors to the base activity's static
 * injectors, then puts a PresenterSetting into the activity's presenter field. Each injection
 * calls every provider once, and whether the same objects come back each time depends on the
 * providers' bindings.
 */
package com.bribemex.kisslive.ui.activity;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterSetting;
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class SettingActivity_MembersInjector implements MembersInjector<SettingActivity> {
    /**
     * Provides the androidx fragment injector destined for the base activity.
     */
    private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

    /**
     * Provides the injector for framework android.app fragments.
     */
    private final Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider;

    private final Provider<PresenterSetting> presenterProvider;

    /**
     * Stores references only; provider lookups are deferred to injectMembers.
     */
    public SettingActivity_MembersInjector(
            Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider, 
            Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider, 
            Provider<PresenterSetting> presenterProvider) {
        this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
        this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
        this.presenterProvider = presenterProvider;
    }

    @Override
    public void injectMembers(SettingActivity instance) {
        // Base activity members are injected before the subclass presenter.
        DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(instance, supportFragmentInjectorProvider.get());
        DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(instance, frameworkFragmentInjectorProvider.get());
        injectPresenter(instance, presenterProvider.get());
    }

    /**
     * Static factory mirroring the constructor, returned as the interface.
     */
    public static MembersInjector<SettingActivity> create(
            Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider, 
            Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider, 
            Provider<PresenterSetting> presenterProvider) {
        return new SettingActivity_MembersInjector(supportFragmentInjectorProvider, frameworkFragmentInjectorProvider, presenterProvider);
    }

    /**
     * Field is set directly since the activity is in this package; no null check applies.
     */
    public static void injectPresenter(SettingActivity instance, PresenterSetting presenter) {
        instance.presenter = presenter;
    }
}
