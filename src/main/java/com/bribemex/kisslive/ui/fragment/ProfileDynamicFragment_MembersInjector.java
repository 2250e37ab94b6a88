/*
 * Fills the two injected fields of ProfileDynamicFragment from held providers: the child fragment
 * injector declared on DaggerBaseFragment and a PresenterProfileDynamic. create is a static
 * factory with the same effect as the constructor.
 */
package com.bribemex.kisslive.ui.fragment;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterProfileDynamic;
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class ProfileDynamicFragment_MembersInjector implements MembersInjector<ProfileDynamicFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PresenterProfileDynamic> presenterProvider;

  public ProfileDynamicFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterProfileDynamic> presenterProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ProfileDynamicFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterProfileDynamic> presenterProvider) {
    return new ProfileDynamicFragment_MembersInjector(childFragmentInjectorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(ProfileDynamicFragment instance) {
    // The base class is set first and the subclass second. The base step is delegated to
    // DaggerBaseFragment_MembersInjector, so its field logic lives in one place.
    DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Static, so a presenter can be set on an instance without a provider. It writes presenter
   * directly, which needs the field to be non-private.
   */
  public static void injectPresenter(
      ProfileDynamicFragment instance, PresenterProfileDynamic presenter) {
    instance.presenter = presenter;
  }
}
