/*
 * Sets the childFragmentInjector field of DaggerBaseFragment from a Dagger provider. Each subclass
 * injector, such as NearbyFragment_MembersInjector, also calls the static
 * injectChildFragmentInjector, so the base field is filled before the subclass fields.
 */
package com.bribemex.kisslive.ui.fragment.base;

import androidx.fragment.app.Fragment;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class DaggerBaseFragment_MembersInjector implements MembersInjector<DaggerBaseFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  public DaggerBaseFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
  }

  public static MembersInjector<DaggerBaseFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider) {
    return new DaggerBaseFragment_MembersInjector(childFragmentInjectorProvider);
  }

  @Override
  public void injectMembers(DaggerBaseFragment instance) {
    // Takes a fresh value from the provider on every call.
    injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
  }

  public static void injectChildFragmentInjector(DaggerBaseFragment instance,
      DispatchingAndroidInjector<Fragment> childFragmentInjector) {
    // A direct field write with no null check, so the field must stay visible to this package.
    instance.childFragmentInjector = childFragmentInjector;
  }
}
