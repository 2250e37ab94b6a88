package com.bribemex.kisslive.ui.activity.base;

import androidx.fragment.app.Fragment;

import javax.inject.Provider;

import qb.a_2;

import rb.c_2;

/**
 * Assigns DaggerBaseActivity's two fragment-injector fields directly. Those fields must stay
 * non-private and keep these names.
 */
public final class DaggerBaseActivity_MembersInjector implements a_2<DaggerBaseActivity> {
  private final Provider<c_2<Fragment>> supportFragmentInjectorProvider;
  private final Provider<c_2<android.app.Fragment>> frameworkFragmentInjectorProvider;

  public DaggerBaseActivity_MembersInjector(
      Provider<c_2<Fragment>> supportFragmentInjectorProvider,
      Provider<c_2<android.app.Fragment>> frameworkFragmentInjectorProvider) {
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
  }

  /**
   * This is equivalent to calling the constructor.
   */
  public static a_2<DaggerBaseActivity> create(
      Provider<c_2<Fragment>> supportFragmentInjectorProvider,
      Provider<c_2<android.app.Fragment>> frameworkFragmentInjectorProvider) {

    return new DaggerBaseActivity_MembersInjector(
                supportFragmentInjectorProvider, frameworkFragmentInjectorProvider);
  }

  @Override
  public void injectMembers(DaggerBaseActivity instance) {
    // Each provider's get() is called once per injectMembers call. The support injector is set
    // before the framework one.
    injectSupportFragmentInjector(instance, supportFragmentInjectorProvider.get());
    injectFrameworkFragmentInjector(instance, frameworkFragmentInjectorProvider.get());
  }

  public static void injectFrameworkFragmentInjector(
      DaggerBaseActivity instance, c_2<android.app.Fragment> frameworkFragmentInjector) {
    instance.frameworkFragmentInjector = frameworkFragmentInjector;
  }

  public static void injectSupportFragmentInjector(
      DaggerBaseActivity instance, c_2<Fragment> supportFragmentInjector) {
    instance.supportFragmentInjector = supportFragmentInjector;
  }
}
