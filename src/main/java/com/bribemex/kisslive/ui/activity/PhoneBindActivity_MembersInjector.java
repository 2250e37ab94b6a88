/*
 * Sets up a PhoneBindActivity for Dagger: injectMembers reads each of three stored providers once
 * per call and writes the results into the activity, first the two fragment-dispatcher fields
 * owned by the base activity, then the PresenterPhoneBind into the activity's presenter field. The
 * instance passed in must already exist, because this class does not construct activities and only
 * fills fields on one.
 */
package com.bribemex.kisslive.ui.activity;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterPhoneBind;
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

/**
 * Declared final and holding only final fields, so an instance can be shared across injections
 * without its providers changing.
 */
public final class PhoneBindActivity_MembersInjector implements MembersInjector<PhoneBindActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

  private final Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider;

  private final Provider<PresenterPhoneBind> presenterProvider;

  public PhoneBindActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterPhoneBind> presenterProvider) {
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(PhoneBindActivity instance) {
    DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
        instance, supportFragmentInjectorProvider.get());
    DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
        instance, frameworkFragmentInjectorProvider.get());
    // Runs after the base-class fields, so by the time the presenter is stored the activity's
    // fragment dispatchers are already set.
    injectPresenter(instance, presenterProvider.get());
  }

  public static MembersInjector<PhoneBindActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterPhoneBind> presenterProvider) {
    return new PhoneBindActivity_MembersInjector(
        supportFragmentInjectorProvider, frameworkFragmentInjectorProvider, presenterProvider);
  }

  public static void injectPresenter(PhoneBindActivity instance, PresenterPhoneBind presenter) {
    instance.presenter = presenter;
  }
}
