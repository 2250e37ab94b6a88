/*
 * Wires a DynamicPublishActivity by taking one value from each of three providers stored when the
 * injector is created. During injectMembers, the support and framework dispatching injectors are
 * set through the base activity's static helpers. The PresenterDynamicPublish is then written into
 * the activity's presenter field. The providers are only read inside injectMembers, so one
 * injector instance can serve several activities.
 */
package com.bribemex.kisslive.ui.activity;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterDynamicPublish;
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class DynamicPublishActivity_MembersInjector implements MembersInjector<DynamicPublishActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

  private final Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider;

  private final Provider<PresenterDynamicPublish> presenterProvider;

  public DynamicPublishActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterDynamicPublish> presenterProvider) {
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(DynamicPublishActivity instance) {
    // Superclass fields are filled before the subclass's presenter; all three providers are asked
    // on each call.
    DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(instance,
        supportFragmentInjectorProvider.get());
    DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(instance,
        frameworkFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Same result as the constructor: the three providers are stored, none is queried yet.
   */
  public static MembersInjector<DynamicPublishActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterDynamicPublish> presenterProvider) {
    return new DynamicPublishActivity_MembersInjector(supportFragmentInjectorProvider,
        frameworkFragmentInjectorProvider, presenterProvider);
  }

  /**
   * Assigns the field directly; a null presenter is accepted and stored, overwriting the old one.
   */
  public static void injectPresenter(DynamicPublishActivity instance,
      PresenterDynamicPublish presenter) {
    instance.presenter = presenter;
  }
}
