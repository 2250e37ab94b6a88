/*
 * Wires a LudoRankingFragment from two providers held in final fields. Constructing the injector
 * or calling create() resolves nothing. injectMembers calls get() once on each provider, passing
 * the child fragment injector to the base fragment's injector and then assigning the presenter.
 * injectPresenter is static, so it can also be called by itself.
 */
package com.bribemex.kisslive.ui.fragment;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterLudoRanking;
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class LudoRankingFragment_MembersInjector implements MembersInjector<LudoRankingFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PresenterLudoRanking> presenterProvider;

  public LudoRankingFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterLudoRanking> presenterProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(LudoRankingFragment instance) {
    // The base fragment's member is set first, then the presenter.
    DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static MembersInjector<LudoRankingFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterLudoRanking> presenterProvider) {
    // Static factory that simply delegates to the constructor.
    return new LudoRankingFragment_MembersInjector(childFragmentInjectorProvider, presenterProvider);
  }

  public static void injectPresenter(LudoRankingFragment instance,
      PresenterLudoRanking presenter) {
    // The field is written directly, so it must be visible from this package.
    instance.presenter = presenter;
  }
}
