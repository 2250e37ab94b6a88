/*
 * Populates a ProfileSettingActivity through Dagger's MembersInjector interface, using three
 * providers captured at construction. On injectMembers, the androidx and platform fragment
 * injectors are handed to the base activity's static helpers, then a PresenterProfileSetting is
 * written into the activity's presenter field. Every call invokes get() on each provider once, so
 * whether instances are shared depends on how the providers were bound.
 */
package com.bribemex.kisslive.ui.activity;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterProfileSetting;
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class ProfileSettingActivity_MembersInjector implements MembersInjector<ProfileSettingActivity> {
    /**
     * Source of the androidx fragment injector for the base activity.
     */
    private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

    /**
     * Source of the injector for framework android.app.Fragment instances.
     */
    private final Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider;

    private final Provider<PresenterProfileSetting> presenterProvider;

    /**
     * Only keeps references; no provider is queried here.
     */
    public ProfileSettingActivity_MembersInjector(
            Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider, 
            Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider, 
            Provider<PresenterProfileSetting> presenterProvider) {
        this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
        this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
        this.presenterProvider = presenterProvider;
    }

    @Override
    public void injectMembers(ProfileSettingActivity instance) {
        // Supertype fields go in first, the activity's own presenter last.
        DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(instance, supportFragmentInjectorProvider.get());
        DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(instance, frameworkFragmentInjectorProvider.get());
        injectPresenter(instance, presenterProvider.get());
    }

    /**
     * Static factory equivalent to the constructor, returning the interface type.
     */
    public static MembersInjector<ProfileSettingActivity> create(
            Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider, 
            Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider, 
            Provider<PresenterProfileSetting> presenterProvider) {
        return new ProfileSettingActivity_MembersInjector(supportFragmentInjectorProvider, frameworkFragmentInjectorProvider, presenterProvider);
    }

    /**
     * Direct field assignment works because the activity shares this package; the presenter is not
     * checked for null.
     */
    public static void injectPresenter(ProfileSettingActivity instance, PresenterProfileSetting presenter) {
        instance.presenter = presenter;
    }
}
