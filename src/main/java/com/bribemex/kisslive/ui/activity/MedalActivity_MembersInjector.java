/*
 * Supplies a MedalActivity with its dependencies through Dagger's MembersInjector contract: create
 * wraps three providers in a new injector, and injectMembers takes one value from each, handing
 * the two fragment dispatchers to the base activity's injector helpers and setting the presenter
 * field directly. The same injector can be reused for any number of MedalActivity instances
 * because it keeps no per-activity state.
 */
package com.bribemex.kisslive.ui.activity;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterMedal;
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class MedalActivity_MembersInjector implements MembersInjector<MedalActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

  private final Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider;

  /**
   * Final, like the two dispatcher providers, so an injector stays bound to the providers it was
   * built with.
   */
  private final Provider<PresenterMedal> presenterProvider;

  public MedalActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterMedal> presenterProvider) {
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(MedalActivity instance) {
    DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
        instance, supportFragmentInjectorProvider.get());
    DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
        instance, frameworkFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static MembersInjector<MedalActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterMedal> presenterProvider) {
    return new MedalActivity_MembersInjector(
        supportFragmentInjectorProvider, frameworkFragmentInjectorProvider, presenterProvider);
  }

  /**
   * Can be called on its own to place a PresenterMedal without going through injectMembers or
   * touching the base-class fields.
   */
  public static void injectPresenter(MedalActivity instance, PresenterMedal presenter) {
    instance.presenter = presenter;
  }
}
