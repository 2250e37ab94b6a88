/*
 * Supplies a HomeWorldFragment's dependencies by reading two providers. The providers are stored
 * when the injector is built and are called only inside injectMembers. There, the child fragment
 * injector goes to the base fragment's injector first, and then a presenter is fetched and written
 * into the fragment's field.
 */
package com.bribemex.kisslive.ui.fragment;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterTabHomeWorld;
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class HomeWorldFragment_MembersInjector implements MembersInjector<HomeWorldFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PresenterTabHomeWorld> presenterProvider;

  public HomeWorldFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterTabHomeWorld> presenterProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(HomeWorldFragment instance) {
    // The base member is injected before the subclass member.
    DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static MembersInjector<HomeWorldFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterTabHomeWorld> presenterProvider) {
    // Equivalent to the constructor; it only stores the two providers.
    return new HomeWorldFragment_MembersInjector(childFragmentInjectorProvider, presenterProvider);
  }

  public static void injectPresenter(HomeWorldFragment instance,
      PresenterTabHomeWorld presenter) {
    // Direct write, so the field must be accessible within this package.
    instance.presenter = presenter;
  }
}
