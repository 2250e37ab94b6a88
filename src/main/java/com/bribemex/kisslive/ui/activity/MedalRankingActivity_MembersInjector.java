/*
 * Wires a MedalRankingActivity for Dagger field injection: the constructor records providers for
 * the androidx and platform fragment dispatchers and for PresenterMedalRanking, and injectMembers
 * resolves them in that order. The first two results go to fields declared on the base activity,
 * set through DaggerBaseActivity_MembersInjector's static methods, and the third lands in the
 * activity's presenter field.
 */
package com.bribemex.kisslive.ui.activity;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterMedalRanking;
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class MedalRankingActivity_MembersInjector  implements MembersInjector<MedalRankingActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

  private final Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider;

  private final Provider<PresenterMedalRanking> presenterProvider;

  public MedalRankingActivity_MembersInjector(
          Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
          Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
          Provider<PresenterMedalRanking> presenterProvider) {
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(MedalRankingActivity instance) {
    // Delegating to the base injector keeps the base-class field names and visibility in one
    // place, so a change there needs no edit in each subclass injector.
    DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
            instance, supportFragmentInjectorProvider.get());
    DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
            instance, frameworkFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Returns a new injector on every call; nothing is cached or shared between calls.
   */
  public static MembersInjector<MedalRankingActivity> create(
          Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
          Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
          Provider<PresenterMedalRanking> presenterProvider) {
    return new MedalRankingActivity_MembersInjector(
            supportFragmentInjectorProvider, frameworkFragmentInjectorProvider, presenterProvider);
  }

  /**
   * Sets the field even if the activity already holds a presenter, replacing it.
   */
  public static void injectPresenter(MedalRankingActivity instance, PresenterMedalRanking presenter) {
    instance.presenter = presenter;
  }
}
