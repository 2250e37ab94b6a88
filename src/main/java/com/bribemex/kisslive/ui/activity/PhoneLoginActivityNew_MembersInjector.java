/*
 * Performs member injection for PhoneLoginActivityNew: the providers given to create are kept for
 * the injector's lifetime, and each injectMembers call resolves them and assigns the results to
 * the activity. The two fragment dispatchers go to the base activity through
 * DaggerBaseActivity_MembersInjector, while PresenterPhoneLoginNew is written into the activity's
 * presenter field by this class's own static helper.
 */
package com.bribemex.kisslive.ui.activity;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterPhoneLoginNew;
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class PhoneLoginActivityNew_MembersInjector implements MembersInjector<PhoneLoginActivityNew> {
  private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

  private final Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider;

  /**
   * Typed to PresenterPhoneLoginNew, a different presenter type from the one
   * PhoneLoginActivity_MembersInjector uses, so the two activities are served by separate
   * bindings.
   */
  private final Provider<PresenterPhoneLoginNew> presenterProvider;

  public PhoneLoginActivityNew_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterPhoneLoginNew> presenterProvider) {
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(PhoneLoginActivityNew instance) {
    DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
        instance, supportFragmentInjectorProvider.get());
    DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
        instance, frameworkFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static MembersInjector<PhoneLoginActivityNew> create(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterPhoneLoginNew> presenterProvider) {
    return new PhoneLoginActivityNew_MembersInjector(
        supportFragmentInjectorProvider, frameworkFragmentInjectorProvider, presenterProvider);
  }

  /**
   * Public and static so the field can be set from outside an injector instance; a null argument
   * is stored unchanged.
   */
  public static void injectPresenter(
      PhoneLoginActivityNew instance, PresenterPhoneLoginNew presenter) {
    instance.presenter = presenter;
  }
}
