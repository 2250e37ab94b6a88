/*
 * Injects a PhoneLoginActivity's fields on Dagger's behalf: three providers are captured at
 * construction, and injectMembers pulls a value from each, passing the support and framework
 * fragment dispatchers to the base activity's injector and storing the PresenterPhoneLogin in the
 * activity's presenter field. Its shape matches the other activity injectors in this package apart
 * from the activity and presenter types.
 */
package com.bribemex.kisslive.ui.activity;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterPhoneLogin;
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class PhoneLoginActivity_MembersInjector implements MembersInjector<PhoneLoginActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

  private final Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider;

  private final Provider<PresenterPhoneLogin> presenterProvider;

  public PhoneLoginActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterPhoneLogin> presenterProvider) {
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  /**
   * Any exception thrown by a provider's get() propagates out of this method and leaves the later
   * fields unassigned.
   */
  @Override
  public void injectMembers(PhoneLoginActivity instance) {
    DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
        instance, supportFragmentInjectorProvider.get());
    DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
        instance, frameworkFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Each call builds a separate injector around the given providers; the providers themselves are
   * not invoked until injectMembers runs.
   */
  public static MembersInjector<PhoneLoginActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterPhoneLogin> presenterProvider) {
    return new PhoneLoginActivity_MembersInjector(
        supportFragmentInjectorProvider, frameworkFragmentInjectorProvider, presenterProvider);
  }

  public static void injectPresenter(PhoneLoginActivity instance, PresenterPhoneLogin presenter) {
    instance.presenter = presenter;
  }
}
