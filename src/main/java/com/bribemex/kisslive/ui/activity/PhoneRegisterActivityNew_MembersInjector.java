/*
 * Fills the Dagger-injected fields of a PhoneRegisterActivityNew: the injector keeps providers for
 * the androidx and platform fragment dispatchers and for PresenterPhoneRegisterNew, and
 * injectMembers resolves all three and writes them into the activity. The dispatcher fields are
 * declared on the base activity and set through its injector's static methods, and the presenter
 * is assigned by injectPresenter below.
 */
package com.bribemex.kisslive.ui.activity;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterPhoneRegisterNew;
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class PhoneRegisterActivityNew_MembersInjector implements MembersInjector<PhoneRegisterActivityNew> {
  private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

  private final Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider;

  /**
   * Constructing this injector does not request a presenter; only each injectMembers call asks the
   * provider for one.
   */
  private final Provider<PresenterPhoneRegisterNew> presenterProvider;

  public PhoneRegisterActivityNew_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterPhoneRegisterNew> presenterProvider) {
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(PhoneRegisterActivityNew instance) {
    // The support-library dispatcher is set before the framework one, in the same order as the
    // other activity injectors of this package.
    DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
        instance, supportFragmentInjectorProvider.get());
    DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
        instance, frameworkFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static MembersInjector<PhoneRegisterActivityNew> create(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterPhoneRegisterNew> presenterProvider) {
    return new PhoneRegisterActivityNew_MembersInjector(
        supportFragmentInjectorProvider, frameworkFragmentInjectorProvider, presenterProvider);
  }

  /**
   * Writes the presenter field directly, so that field must stay non-private in
   * PhoneRegisterActivityNew for this class to compile.
   */
  public static void injectPresenter(
      PhoneRegisterActivityNew instance, PresenterPhoneRegisterNew presenter) {
    instance.presenter = presenter;
  }
}
