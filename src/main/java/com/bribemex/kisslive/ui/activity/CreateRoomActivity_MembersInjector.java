/*
 * Populates a CreateRoomActivity's injectable fields from three providers captured at
 * construction. On each injectMembers call, the two dispatching fragment injectors go to the base
 * activity's injector helpers first. The PresenterCreateRoom is then stored in the activity's
 * presenter field. The static create method builds the same object as the constructor, and
 * injectPresenter is exposed on its own so the presenter field can be set without the base-class
 * steps.
 */
package com.bribemex.kisslive.ui.activity;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterCreateRoom;
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class CreateRoomActivity_MembersInjector implements MembersInjector<CreateRoomActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

  private final Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider;

  private final Provider<PresenterCreateRoom> presenterProvider;

  public CreateRoomActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterCreateRoom> presenterProvider) {
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(CreateRoomActivity instance) {
    // The order places base-class setup before the subclass field; every provider is queried at
    // this point, not when the injector was built.
    DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(instance,
        supportFragmentInjectorProvider.get());
    DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(instance,
        frameworkFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Identical to calling the constructor with the same three providers in the same order.
   */
  public static MembersInjector<CreateRoomActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterCreateRoom> presenterProvider) {
    return new CreateRoomActivity_MembersInjector(supportFragmentInjectorProvider,
        frameworkFragmentInjectorProvider, presenterProvider);
  }

  /**
   * Stores whatever is passed, including null, overwriting the previous presenter.
   */
  public static void injectPresenter(CreateRoomActivity instance, PresenterCreateRoom presenter) {
    instance.presenter = presenter;
  }
}
