/*
 * Connects each of 50 activity and fragment classes to its presenter through dagger.android. The
 * root component holds one builder provider per class, and inject(App) gives the application six
 * DispatchingAndroidInjector instances, each built over a 50-entry map from class to those
 * providers. When a screen is injected, the dispatcher looks up its class, takes a fresh
 * subcomponent builder, seeds it with the screen, builds it and calls inject. The subcomponent
 * then constructs a new presenter from the seeded screen and stores it in the screen. Activity
 * subcomponents also set framework and androidx fragment injectors, and fragment subcomponents set
 * a child fragment injector. Nothing is cached: every getter rebuilds its map and dispatcher, and
 * every injection makes a new builder, subcomponent and presenter.
 */
package com.bribemex.kisslive.dagger.common;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;

import com.bribemex.kisslive.app.App;
import com.bribemex.kisslive.app.App_MembersInjector;
import com.bribemex.kisslive.presenter.PresenterAboutRoomList;
import com.bribemex.kisslive.presenter.PresenterBlackList;
import com.bribemex.kisslive.presenter.PresenterCreateRoom;
import com.bribemex.kisslive.presenter.PresenterDynamic;
import com.bribemex.kisslive.presenter.PresenterDynamicList;
import com.bribemex.kisslive.presenter.PresenterDynamicMessage;
import com.bribemex.kisslive.presenter.PresenterDynamicPublish;
import com.bribemex.kisslive.presenter.PresenterDynamicTopicDetail;
import com.bribemex.kisslive.presenter.PresenterDynamicTopicList;
import com.bribemex.kisslive.presenter.PresenterEmailLogin;
import com.bribemex.kisslive.presenter.PresenterForgetPassword;
import com.bribemex.kisslive.presenter.PresenterFriendMatch;
import com.bribemex.kisslive.presenter.PresenterFriendsRequests;
import com.bribemex.kisslive.presenter.PresenterGoldDetail;
import com.bribemex.kisslive.presenter.PresenterHomeSearch;
import com.bribemex.kisslive.presenter.PresenterLogin;
import com.bribemex.kisslive.presenter.PresenterLudo;
import com.bribemex.kisslive.presenter.PresenterLudoRanking;
import com.bribemex.kisslive.presenter.PresenterMain;
import com.bribemex.kisslive.presenter.PresenterMedal;
import com.bribemex.kisslive.presenter.PresenterMedalRanking;
import com.bribemex.kisslive.presenter.PresenterParkingLot;
import com.bribemex.kisslive.presenter.PresenterPhoneBind;
import com.bribemex.kisslive.presenter.PresenterPhoneLogin;
import com.bribemex.kisslive.presenter.PresenterPhoneLoginNew;
import com.bribemex.kisslive.presenter.PresenterPhoneRegisterNew;
import com.bribemex.kisslive.presenter.PresenterProfile;
import com.bribemex.kisslive.presenter.PresenterProfileDynamic;
import com.bribemex.kisslive.presenter.PresenterProfileSetting;
import com.bribemex.kisslive.presenter.PresenterRoomInviteFriends;
import com.bribemex.kisslive.presenter.PresenterSVIP;
import com.bribemex.kisslive.presenter.PresenterSVIPDetails;
import com.bribemex.kisslive.presenter.PresenterSVIPRanking;
import com.bribemex.kisslive.presenter.PresenterSetting;
import com.bribemex.kisslive.presenter.PresenterShieldList;
import com.bribemex.kisslive.presenter.PresenterSplash;
import com.bribemex.kisslive.presenter.PresenterTabHome;
import com.bribemex.kisslive.presenter.PresenterTabHomeAbout;
import com.bribemex.kisslive.presenter.PresenterTabHomeWhole;
import com.bribemex.kisslive.presenter.PresenterTabHomeWorld;
import com.bribemex.kisslive.presenter.PresenterTabNearby;
import com.bribemex.kisslive.presenter.PresenterTask;
import com.bribemex.kisslive.presenter.PresenterWalletDetail;
import com.bribemex.kisslive.presenter.PresenterWarmUpRanking;
import com.bribemex.kisslive.presenter.PresenterWholeRoomList;
import com.bribemex.kisslive.presenter.PresenterWorldRoomList;
import com.bribemex.kisslive.room.ranking_list.contribute.PresenterRoomContribute;
import com.bribemex.kisslive.room.ranking_list.contribute.RoomContributeFragment;
import com.bribemex.kisslive.room.ranking_list.contribute.RoomContributeFragment_MembersInjector;
import com.bribemex.kisslive.room.ranking_list.popularity.PresenterRoomPopularity;
import com.bribemex.kisslive.room.ranking_list.popularity.RoomPopularityFragment;
import com.bribemex.kisslive.room.ranking_list.popularity.RoomPopularityFragment_MembersInjector;
import com.bribemex.kisslive.ui.activity.CommentDetailActivity;
import com.bribemex.kisslive.ui.activity.CommentDetailActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.CreateRoomActivity;
import com.bribemex.kisslive.ui.activity.CreateRoomActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.DynamicActivity;
import com.bribemex.kisslive.ui.activity.DynamicActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.DynamicMessageActivity;
import com.bribemex.kisslive.ui.activity.DynamicMessageActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.DynamicPublishActivity;
import com.bribemex.kisslive.ui.activity.DynamicPublishActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.DynamicTopicDetailActivity;
import com.bribemex.kisslive.ui.activity.DynamicTopicDetailActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.DynamicTopicListActivity;
import com.bribemex.kisslive.ui.activity.DynamicTopicListActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.EmailLoginActivity;
import com.bribemex.kisslive.ui.activity.EmailLoginActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.ForgetPasswordActivity;
import com.bribemex.kisslive.ui.activity.ForgetPasswordActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.FriendsRequestsActivity;
import com.bribemex.kisslive.ui.activity.FriendsRequestsActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.FriendsRequestsFragment;
import com.bribemex.kisslive.ui.activity.FriendsRequestsFragment_MembersInjector;
import com.bribemex.kisslive.ui.activity.HomeSearchActivity;
import com.bribemex.kisslive.ui.activity.HomeSearchActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.LoginActivity;
import com.bribemex.kisslive.ui.activity.LoginActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.MainActivity;
import com.bribemex.kisslive.ui.activity.MainActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.MedalActivity;
import com.bribemex.kisslive.ui.activity.MedalActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.MedalRankingActivity;
import com.bribemex.kisslive.ui.activity.MedalRankingActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.ParkingLotActivity;
import com.bribemex.kisslive.ui.activity.ParkingLotActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.PhoneBindActivity;
import com.bribemex.kisslive.ui.activity.PhoneBindActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.PhoneLoginActivity;
import com.bribemex.kisslive.ui.activity.PhoneLoginActivityNew;
import com.bribemex.kisslive.ui.activity.PhoneLoginActivityNew_MembersInjector;
import com.bribemex.kisslive.ui.activity.PhoneLoginActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.PhoneRegisterActivityNew;
import com.bribemex.kisslive.ui.activity.PhoneRegisterActivityNew_MembersInjector;
import com.bribemex.kisslive.ui.activity.ProfileActivity;
import com.bribemex.kisslive.ui.activity.ProfileActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.ProfileSettingActivity;
import com.bribemex.kisslive.ui.activity.ProfileSettingActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.SVIPActivity;
import com.bribemex.kisslive.ui.activity.SVIPActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.SVIPDetailsActivity;
import com.bribemex.kisslive.ui.activity.SVIPDetailsActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.SVIPRankingActivity;
import com.bribemex.kisslive.ui.activity.SVIPRankingActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.SettingActivity;
import com.bribemex.kisslive.ui.activity.SettingActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.SplashActivity;
import com.bribemex.kisslive.ui.activity.SplashActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.TaskCenterActivity;
import com.bribemex.kisslive.ui.activity.TaskCenterActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.WalletDetailActivity;
import com.bribemex.kisslive.ui.activity.WalletDetailActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.WarmUpRankingActivity;
import com.bribemex.kisslive.ui.activity.WarmUpRankingActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.WorldRoomListActivity;
import com.bribemex.kisslive.ui.activity.WorldRoomListActivity_MembersInjector;
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity_MembersInjector;
import com.bribemex.kisslive.ui.fragment.AboutRoomListFragment;
import com.bribemex.kisslive.ui.fragment.AboutRoomListFragment_MembersInjector;
import com.bribemex.kisslive.ui.fragment.BlackListFragment;
import com.bribemex.kisslive.ui.fragment.BlackListFragment_MembersInjector;
import com.bribemex.kisslive.ui.fragment.DynamicListFragment;
import com.bribemex.kisslive.ui.fragment.DynamicListFragment_MembersInjector;
import com.bribemex.kisslive.ui.fragment.FriendMatchFragment;
import com.bribemex.kisslive.ui.fragment.FriendMatchFragment_MembersInjector;
import com.bribemex.kisslive.ui.fragment.GoldDetailFragment;
import com.bribemex.kisslive.ui.fragment.GoldDetailFragment_MembersInjector;
import com.bribemex.kisslive.ui.fragment.HomeAboutFragment;
import com.bribemex.kisslive.ui.fragment.HomeAboutFragment_MembersInjector;
import com.bribemex.kisslive.ui.fragment.HomeWholeFragment;
import com.bribemex.kisslive.ui.fragment.HomeWholeFragment_MembersInjector;
import com.bribemex.kisslive.ui.fragment.HomeWorldFragment;
import com.bribemex.kisslive.ui.fragment.HomeWorldFragment_MembersInjector;
import com.bribemex.kisslive.ui.fragment.LudoFragment;
import com.bribemex.kisslive.ui.fragment.LudoFragment_MembersInjector;
import com.bribemex.kisslive.ui.fragment.LudoRankingFragment;
import com.bribemex.kisslive.ui.fragment.LudoRankingFragment_MembersInjector;
import com.bribemex.kisslive.ui.fragment.NearbyFragment;
import com.bribemex.kisslive.ui.fragment.NearbyFragment_MembersInjector;
import com.bribemex.kisslive.ui.fragment.ProfileDynamicFragment;
import com.bribemex.kisslive.ui.fragment.ProfileDynamicFragment_MembersInjector;
import com.bribemex.kisslive.ui.fragment.RoomInviteFragment;
import com.bribemex.kisslive.ui.fragment.RoomInviteFragment_MembersInjector;
import com.bribemex.kisslive.ui.fragment.ShieldListFragment;
import com.bribemex.kisslive.ui.fragment.ShieldListFragment_MembersInjector;
import com.bribemex.kisslive.ui.fragment.TabHomeFragment;
import com.bribemex.kisslive.ui.fragment.TabHomeFragment_MembersInjector;
import com.bribemex.kisslive.ui.fragment.WholeRoomListFragment;
import com.bribemex.kisslive.ui.fragment.WholeRoomListFragment_MembersInjector;
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment_MembersInjector;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.inject.Provider;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.Preconditions;

/**
 * Root component; the constructor is private, so instances come only from builder() or create().
 * Its provider fields are assigned only in initialize. The nested subcomponent classes are inner
 * (non-static) classes so they can call this component's injector getters directly.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Provider behind the MainActivity entry of the screen map. Each get() returns a new
   * MainActivitySubcomponentBuilder, so no seeded activity carries over from one injection to the
   * next.
   */
  private Provider<BindModule_MainActivity.MainActivitySubcomponent.Builder>
      mainActivitySubcomponentBuilderProvider;

  /**
   * PhoneLoginActivity and PhoneLoginActivityNew each have their own provider, builder,
   * subcomponent and presenter class, so nothing here is shared between the two.
   */
  private Provider<BindModule_PhoneLoginActivity.PhoneLoginActivitySubcomponent.Builder>
      phoneLoginActivitySubcomponentBuilderProvider;

  private Provider<BindModule_PhoneLoginActivityNew.PhoneLoginActivityNewSubcomponent.Builder>
      phoneLoginActivityNewSubcomponentBuilderProvider;

  /**
   * Serves PhoneRegisterActivityNew; the subcomponent it leads to builds a
   * PresenterPhoneRegisterNew.
   */
  private Provider<BindModule_PhoneRegisterActivityNew.PhoneRegisterActivityNewSubcomponent.Builder>
      phoneRegisterActivityNewSubcomponentBuilderProvider;

  private Provider<BindModule_EmailLoginActivity.EmailLoginActivitySubcomponent.Builder>
      emailLoginActivitySubcomponentBuilderProvider;

  private Provider<BindModule_ForgetPasswordActivity.ForgetPasswordActivitySubcomponent.Builder>
      forgetPasswordActivitySubcomponentBuilderProvider;

  private Provider<BindModule_LoginActivity.LoginActivitySubcomponent.Builder>
      loginActivitySubcomponentBuilderProvider;

  /**
   * Declared through BindModule_TabNearbyFragment but registered under NearbyFragment.class. The
   * dispatcher matches on the map key, so the module name has no effect on which fragment this
   * serves.
   */
  private Provider<BindModule_TabNearbyFragment.NearbyFragmentSubcomponent.Builder>
      nearbyFragmentSubcomponentBuilderProvider;

  /**
   * RoomContributeFragment and RoomPopularityFragment come from the room ranking_list packages,
   * yet they sit in the same root map as every other screen and are resolved the same way.
   */
  private Provider<BindModule_RoomContributeFragment.RoomContributeFragmentSubcomponent.Builder>
      roomContributeFragmentSubcomponentBuilderProvider;

  private Provider<BindModule_RoomPopularityFragment.RoomPopularityFragmentSubcomponent.Builder>
      roomPopularityFragmentSubcomponentBuilderProvider;

  private Provider<BindModule_RoomInviteFragment.RoomInviteFragmentSubcomponent.Builder>
      roomInviteFragmentSubcomponentBuilderProvider;

  private Provider<BindModule_ProfileActivity.ProfileActivitySubcomponent.Builder>
      profileActivitySubcomponentBuilderProvider;

  private Provider<BindModule_SettingActivity.SettingActivitySubcomponent.Builder>
      settingActivitySubcomponentBuilderProvider;

  private Provider<BindModule_ProfileSettingActivity.ProfileSettingActivitySubcomponent.Builder>
      profileSettingActivitySubcomponentBuilderProvider;

  private Provider<BindModule_PhoneBindActivity.PhoneBindActivitySubcomponent.Builder>
      phoneBindActivitySubcomponentBuilderProvider;

  private Provider<BindModule_HomeSearchActivity.HomeSearchActivitySubcomponent.Builder>
      homeSearchActivitySubcomponentBuilderProvider;

  private Provider<BindModule_WalletDetailActivity.WalletDetailActivitySubcomponent.Builder>
      walletDetailActivitySubcomponentBuilderProvider;

  /**
   * The module is BindModule_WalletDetailFragment, while the subcomponent, the seed type and the
   * map key are all GoldDetailFragment. The map entry under GoldDetailFragment.class is what makes
   * this provider reachable.
   */
  private Provider<BindModule_WalletDetailFragment.GoldDetailFragmentSubcomponent.Builder>
      goldDetailFragmentSubcomponentBuilderProvider;

  private Provider<BindModule_SplashActivity.SplashActivitySubcomponent.Builder>
      splashActivitySubcomponentBuilderProvider;

  /**
   * FriendsRequestsActivity and FriendsRequestsFragment have separate providers, but both
   * subcomponents construct a PresenterFriendsRequests, each from its own seeded screen.
   */
  private Provider<BindModule_FriendsRequestsActivity.FriendsRequestsActivitySubcomponent.Builder>
      friendsRequestsActivitySubcomponentBuilderProvider;

  private Provider<BindModule_FriendsRequestsFragment.FriendsRequestsFragmentSubcomponent.Builder>
      friendsRequestsFragmentSubcomponentBuilderProvider;

  private Provider<BindModule_TaskCenterActivity.TaskCenterActivitySubcomponent.Builder>
      taskCenterActivitySubcomponentBuilderProvider;

  private Provider<BindModule_SVIPActivity.SVIPActivitySubcomponent.Builder>
      sVIPActivitySubcomponentBuilderProvider;

  private Provider<BindModule_SVIPRankingActivity.SVIPRankingActivitySubcomponent.Builder>
      sVIPRankingActivitySubcomponentBuilderProvider;

  private Provider<BindModule_WarmUpRankingActivity.WarmUpRankingActivitySubcomponent.Builder>
      warmUpRankingActivitySubcomponentBuilderProvider;

  private Provider<BindModule_SVIPDetailsActivity.SVIPDetailsActivitySubcomponent.Builder>
      sVIPDetailsActivitySubcomponentBuilderProvider;

  private Provider<BindModule_TabHomeFragment.TabHomeFragmentSubcomponent.Builder>
      tabHomeFragmentSubcomponentBuilderProvider;

  private Provider<BindModule_HomeAboutFragment.HomeAboutFragmentSubcomponent.Builder>
      homeAboutFragmentSubcomponentBuilderProvider;

  private Provider<BindModule_HomeWholeFragment.HomeWholeFragmentSubcomponent.Builder>
      homeWholeFragmentSubcomponentBuilderProvider;

  private Provider<BindModule_HomeWorldFragment.HomeWorldFragmentSubcomponent.Builder>
      homeWorldFragmentSubcomponentBuilderProvider;

  private Provider<BindModule_AboutRoomListFragment.AboutRoomListFragmentSubcomponent.Builder>
      aboutRoomListFragmentSubcomponentBuilderProvider;

  private Provider<BindModule_WholeRoomListFragment.WholeRoomListFragmentSubcomponent.Builder>
      wholeRoomListFragmentSubcomponentBuilderProvider;

  private Provider<BindModule_WorldRoomListActivity.WorldRoomListActivitySubcomponent.Builder>
      worldRoomListActivitySubcomponentBuilderProvider;

  private Provider<BindModule_CreateRoomActivity.CreateRoomActivitySubcomponent.Builder>
      createRoomActivitySubcomponentBuilderProvider;

  private Provider<BindModule_ParkingLotActivity.ParkingLotActivitySubcomponent.Builder>
      parkingLotActivitySubcomponentBuilderProvider;

  private Provider<BindModule_DynamicPublishActivity.DynamicPublishActivitySubcomponent.Builder>
      dynamicPublishActivitySubcomponentBuilderProvider;

  private Provider<BindModule_DynamicTopicListActivity.DynamicTopicListActivitySubcomponent.Builder>
      dynamicTopicListActivitySubcomponentBuilderProvider;

  /**
   * Declared through BindModule_TabDynamicFragment and registered under DynamicListFragment.class.
   */
  private Provider<BindModule_TabDynamicFragment.DynamicListFragmentSubcomponent.Builder>
      dynamicListFragmentSubcomponentBuilderProvider;

  private Provider<BindModule_DynamicActivity.DynamicActivitySubcomponent.Builder>
      dynamicActivitySubcomponentBuilderProvider;

  /**
   * CommentDetailActivity has its own subcomponent, but the presenter it receives is a
   * PresenterDynamic, the same presenter class DynamicActivity gets. Each activity still gets its
   * own instance.
   */
  private Provider<BindModule_CommentDetailActivity.CommentDetailActivitySubcomponent.Builder>
      commentDetailActivitySubcomponentBuilderProvider;

  private Provider<BindModule_ProfileDynamicFragment.ProfileDynamicFragmentSubcomponent.Builder>
      profileDynamicFragmentSubcomponentBuilderProvider;

  private Provider<BindModule_DynamicMessageActivity.DynamicMessageActivitySubcomponent.Builder>
      dynamicMessageActivitySubcomponentBuilderProvider;

  private Provider<BindModule_DynamicTopicDetailActivity.DynamicTopicDetailActivitySubcomponent.Builder>
      dynamicTopicDetailActivitySubcomponentBuilderProvider;

  private Provider<BindModule_FriendMatchFragment.FriendMatchFragmentSubcomponent.Builder>
      friendMatchFragmentSubcomponentBuilderProvider;

  private Provider<BindModule_BlackListFragment.BlackListFragmentSubcomponent.Builder>
      blackListFragmentSubcomponentBuilderProvider;

  private Provider<BindModule_ShieldListFragment.ShieldListFragmentSubcomponent.Builder>
      shieldListFragmentSubcomponentBuilderProvider;

  private Provider<BindModule_MedalActivity.MedalActivitySubcomponent.Builder>
      medalActivitySubcomponentBuilderProvider;

  private Provider<BindModule_MedalRankingActivity.MedalRankingActivitySubcomponent.Builder>
      medalRankingActivitySubcomponentBuilderProvider;

  /**
   * LudoFragment and LudoRankingFragment take the last two of the 50 provider slots. Both follow
   * the fragment pattern: a child fragment injector plus a presenter.
   */
  private Provider<BindModule_LudoFragment.LudoFragmentSubcomponent.Builder>
      ludoFragmentSubcomponentBuilderProvider;

  private Provider<BindModule_LudoRankingFragment.LudoRankingFragmentSubcomponent.Builder>
      ludoRankingFragmentSubcomponentBuilderProvider;

  /**
   * Assigns all 50 provider fields. The Builder argument carries no modules or state and is not
   * read. This must run before getMapOfClassOfAndProviderOfFactoryOf, because the map stores
   * whatever the fields hold at that moment. A field still null there would make ImmutableMap's
   * builder throw NullPointerException. The private constructor calls this first, which keeps that
   * order.
   */
  private void initialize(final Builder builder) {
    // Each provider is an anonymous class with no fields. Its get() does nothing but allocate a
    // builder.
    this.mainActivitySubcomponentBuilderProvider =
        new Provider<BindModule_MainActivity.MainActivitySubcomponent.Builder>() {
          @Override
          public BindModule_MainActivity.MainActivitySubcomponent.Builder get() {
            // A new builder per call means the MainActivity given to seedInstance belongs to
            // exactly one build and inject sequence.
            return new MainActivitySubcomponentBuilder();
          }
        };
    this.phoneLoginActivitySubcomponentBuilderProvider =
        new Provider<BindModule_PhoneLoginActivity.PhoneLoginActivitySubcomponent.Builder>() {
          @Override
          public BindModule_PhoneLoginActivity.PhoneLoginActivitySubcomponent.Builder get() {
            return new PhoneLoginActivitySubcomponentBuilder();
          }
        };
    this.phoneLoginActivityNewSubcomponentBuilderProvider =
        new Provider<BindModule_PhoneLoginActivityNew.PhoneLoginActivityNewSubcomponent.Builder>() {
          @Override
          public BindModule_PhoneLoginActivityNew.PhoneLoginActivityNewSubcomponent.Builder get() {
            return new PhoneLoginActivityNewSubcomponentBuilder();
          }
        };
    this.phoneRegisterActivityNewSubcomponentBuilderProvider =
        new Provider<BindModule_PhoneRegisterActivityNew.PhoneRegisterActivityNewSubcomponent.Builder>() {
          @Override
          public BindModule_PhoneRegisterActivityNew.PhoneRegisterActivityNewSubcomponent.Builder get() {
            return new PhoneRegisterActivityNewSubcomponentBuilder();
          }
        };
    this.emailLoginActivitySubcomponentBuilderProvider =
        new Provider<BindModule_EmailLoginActivity.EmailLoginActivitySubcomponent.Builder>() {
          @Override
          public BindModule_EmailLoginActivity.EmailLoginActivitySubcomponent.Builder get() {
            return new EmailLoginActivitySubcomponentBuilder();
          }
        };
    this.forgetPasswordActivitySubcomponentBuilderProvider =
        new Provider<BindModule_ForgetPasswordActivity.ForgetPasswordActivitySubcomponent.Builder>() {
          @Override
          public BindModule_ForgetPasswordActivity.ForgetPasswordActivitySubcomponent.Builder get() {
            return new ForgetPasswordActivitySubcomponentBuilder();
          }
        };
    this.loginActivitySubcomponentBuilderProvider =
        new Provider<BindModule_LoginActivity.LoginActivitySubcomponent.Builder>() {
          @Override
          public BindModule_LoginActivity.LoginActivitySubcomponent.Builder get() {
            return new LoginActivitySubcomponentBuilder();
          }
        };
    this.nearbyFragmentSubcomponentBuilderProvider =
        new Provider<BindModule_TabNearbyFragment.NearbyFragmentSubcomponent.Builder>() {
          @Override
          public BindModule_TabNearbyFragment.NearbyFragmentSubcomponent.Builder get() {
            // Returns the builder whose build() produces NearbyFragmentSubcomponentImpl. The
            // fragment pattern applies: only the child fragment injector and the presenter are
            // set.
            return new NearbyFragmentSubcomponentBuilder();
          }
        };
    this.roomContributeFragmentSubcomponentBuilderProvider =
        new Provider<BindModule_RoomContributeFragment.RoomContributeFragmentSubcomponent.Builder>() {
          @Override
          public BindModule_RoomContributeFragment.RoomContributeFragmentSubcomponent.Builder get() {
            return new RoomContributeFragmentSubcomponentBuilder();
          }
        };
    this.roomPopularityFragmentSubcomponentBuilderProvider =
        new Provider<BindModule_RoomPopularityFragment.RoomPopularityFragmentSubcomponent.Builder>() {
          @Override
          public BindModule_RoomPopularityFragment.RoomPopularityFragmentSubcomponent.Builder get(
              ) {
            return new RoomPopularityFragmentSubcomponentBuilder();
          }
        };
    this.roomInviteFragmentSubcomponentBuilderProvider =
        new Provider<BindModule_RoomInviteFragment.RoomInviteFragmentSubcomponent.Builder>() {
          @Override
          public BindModule_RoomInviteFragment.RoomInviteFragmentSubcomponent.Builder get() {
            return new RoomInviteFragmentSubcomponentBuilder();
          }
        };
    this.profileActivitySubcomponentBuilderProvider =
        new Provider<BindModule_ProfileActivity.ProfileActivitySubcomponent.Builder>() {
          @Override
          public BindModule_ProfileActivity.ProfileActivitySubcomponent.Builder get() {
            return new ProfileActivitySubcomponentBuilder();
          }
        };
    this.settingActivitySubcomponentBuilderProvider =
        new Provider<BindModule_SettingActivity.SettingActivitySubcomponent.Builder>() {
          @Override
          public BindModule_SettingActivity.SettingActivitySubcomponent.Builder get() {
            return new SettingActivitySubcomponentBuilder();
          }
        };
    this.profileSettingActivitySubcomponentBuilderProvider =
        new Provider<BindModule_ProfileSettingActivity.ProfileSettingActivitySubcomponent.Builder>() {
          @Override
          public BindModule_ProfileSettingActivity.ProfileSettingActivitySubcomponent.Builder get(
              ) {
            return new ProfileSettingActivitySubcomponentBuilder();
          }
        };
    this.phoneBindActivitySubcomponentBuilderProvider =
        new Provider<BindModule_PhoneBindActivity.PhoneBindActivitySubcomponent.Builder>() {
          @Override
          public BindModule_PhoneBindActivity.PhoneBindActivitySubcomponent.Builder get() {
            return new PhoneBindActivitySubcomponentBuilder();
          }
        };
    this.homeSearchActivitySubcomponentBuilderProvider =
        new Provider<BindModule_HomeSearchActivity.HomeSearchActivitySubcomponent.Builder>() {
          @Override
          public BindModule_HomeSearchActivity.HomeSearchActivitySubcomponent.Builder get() {
            return new HomeSearchActivitySubcomponentBuilder();
          }
        };
    this.walletDetailActivitySubcomponentBuilderProvider =
        new Provider<BindModule_WalletDetailActivity.WalletDetailActivitySubcomponent.Builder>() {
          @Override
          public BindModule_WalletDetailActivity.WalletDetailActivitySubcomponent.Builder get() {
            return new WalletDetailActivitySubcomponentBuilder();
          }
        };
    this.goldDetailFragmentSubcomponentBuilderProvider =
        new Provider<BindModule_WalletDetailFragment.GoldDetailFragmentSubcomponent.Builder>() {
          @Override
          public BindModule_WalletDetailFragment.GoldDetailFragmentSubcomponent.Builder get() {
            // The builder is of the GoldDetailFragment type even though this provider's declared
            // type comes from the WalletDetailFragment module.
            return new GoldDetailFragmentSubcomponentBuilder();
          }
        };
    this.splashActivitySubcomponentBuilderProvider =
        new Provider<BindModule_SplashActivity.SplashActivitySubcomponent.Builder>() {
          @Override
          public BindModule_SplashActivity.SplashActivitySubcomponent.Builder get() {
            return new SplashActivitySubcomponentBuilder();
          }
        };
    this.friendsRequestsActivitySubcomponentBuilderProvider =
        new Provider<BindModule_FriendsRequestsActivity.FriendsRequestsActivitySubcomponent.Builder>() {
          @Override
          public BindModule_FriendsRequestsActivity.FriendsRequestsActivitySubcomponent.Builder get(
              ) {
            return new FriendsRequestsActivitySubcomponentBuilder();
          }
        };
    this.friendsRequestsFragmentSubcomponentBuilderProvider =
        new Provider<BindModule_FriendsRequestsFragment.FriendsRequestsFragmentSubcomponent.Builder>() {
          @Override
          public BindModule_FriendsRequestsFragment.FriendsRequestsFragmentSubcomponent.Builder get(
              ) {
            return new FriendsRequestsFragmentSubcomponentBuilder();
          }
        };
    this.taskCenterActivitySubcomponentBuilderProvider =
        new Provider<BindModule_TaskCenterActivity.TaskCenterActivitySubcomponent.Builder>() {
          @Override
          public BindModule_TaskCenterActivity.TaskCenterActivitySubcomponent.Builder get() {
            return new TaskCenterActivitySubcomponentBuilder();
          }
        };
    this.sVIPActivitySubcomponentBuilderProvider =
        new Provider<BindModule_SVIPActivity.SVIPActivitySubcomponent.Builder>() {
          @Override
          public BindModule_SVIPActivity.SVIPActivitySubcomponent.Builder get() {
            return new SVIPActivitySubcomponentBuilder();
          }
        };
    this.sVIPRankingActivitySubcomponentBuilderProvider =
        new Provider<BindModule_SVIPRankingActivity.SVIPRankingActivitySubcomponent.Builder>() {
          @Override
          public BindModule_SVIPRankingActivity.SVIPRankingActivitySubcomponent.Builder get() {
            return new SVIPRankingActivitySubcomponentBuilder();
          }
        };
    this.warmUpRankingActivitySubcomponentBuilderProvider =
        new Provider<BindModule_WarmUpRankingActivity.WarmUpRankingActivitySubcomponent.Builder>() {
          @Override
          public BindModule_WarmUpRankingActivity.WarmUpRankingActivitySubcomponent.Builder get() {
            return new WarmUpRankingActivitySubcomponentBuilder();
          }
        };
    this.sVIPDetailsActivitySubcomponentBuilderProvider =
        new Provider<BindModule_SVIPDetailsActivity.SVIPDetailsActivitySubcomponent.Builder>() {
          @Override
          public BindModule_SVIPDetailsActivity.SVIPDetailsActivitySubcomponent.Builder get() {
            return new SVIPDetailsActivitySubcomponentBuilder();
          }
        };
    this.tabHomeFragmentSubcomponentBuilderProvider =
        new Provider<BindModule_TabHomeFragment.TabHomeFragmentSubcomponent.Builder>() {
          @Override
          public BindModule_TabHomeFragment.TabHomeFragmentSubcomponent.Builder get() {
            return new TabHomeFragmentSubcomponentBuilder();
          }
        };
    this.homeAboutFragmentSubcomponentBuilderProvider =
        new Provider<BindModule_HomeAboutFragment.HomeAboutFragmentSubcomponent.Builder>() {
          @Override
          public BindModule_HomeAboutFragment.HomeAboutFragmentSubcomponent.Builder get() {
            return new HomeAboutFragmentSubcomponentBuilder();
          }
        };
    this.homeWholeFragmentSubcomponentBuilderProvider =
        new Provider<BindModule_HomeWholeFragment.HomeWholeFragmentSubcomponent.Builder>() {
          @Override
          public BindModule_HomeWholeFragment.HomeWholeFragmentSubcomponent.Builder get() {
            return new HomeWholeFragmentSubcomponentBuilder();
          }
        };
    this.homeWorldFragmentSubcomponentBuilderProvider =
        new Provider<BindModule_HomeWorldFragment.HomeWorldFragmentSubcomponent.Builder>() {
          @Override
          public BindModule_HomeWorldFragment.HomeWorldFragmentSubcomponent.Builder get() {
            return new HomeWorldFragmentSubcomponentBuilder();
          }
        };
    this.aboutRoomListFragmentSubcomponentBuilderProvider =
        new Provider<BindModule_AboutRoomListFragment.AboutRoomListFragmentSubcomponent.Builder>() {
          @Override
          public BindModule_AboutRoomListFragment.AboutRoomListFragmentSubcomponent.Builder get() {
            return new AboutRoomListFragmentSubcomponentBuilder();
          }
        };
    this.wholeRoomListFragmentSubcomponentBuilderProvider =
        new Provider<BindModule_WholeRoomListFragment.WholeRoomListFragmentSubcomponent.Builder>() {
          @Override
          public BindModule_WholeRoomListFragment.WholeRoomListFragmentSubcomponent.Builder get() {
            return new WholeRoomListFragmentSubcomponentBuilder();
          }
        };
    this.worldRoomListActivitySubcomponentBuilderProvider =
        new Provider<BindModule_WorldRoomListActivity.WorldRoomListActivitySubcomponent.Builder>() {
          @Override
          public BindModule_WorldRoomListActivity.WorldRoomListActivitySubcomponent.Builder get() {
            return new WorldRoomListActivitySubcomponentBuilder();
          }
        };
    this.createRoomActivitySubcomponentBuilderProvider =
        new Provider<BindModule_CreateRoomActivity.CreateRoomActivitySubcomponent.Builder>() {
          @Override
          public BindModule_CreateRoomActivity.CreateRoomActivitySubcomponent.Builder get() {
            return new CreateRoomActivitySubcomponentBuilder();
          }
        };
    this.parkingLotActivitySubcomponentBuilderProvider =
        new Provider<BindModule_ParkingLotActivity.ParkingLotActivitySubcomponent.Builder>() {
          @Override
          public BindModule_ParkingLotActivity.ParkingLotActivitySubcomponent.Builder get() {
            return new ParkingLotActivitySubcomponentBuilder();
          }
        };
    this.dynamicPublishActivitySubcomponentBuilderProvider =
        new Provider<BindModule_DynamicPublishActivity.DynamicPublishActivitySubcomponent.Builder>() {
          @Override
          public BindModule_DynamicPublishActivity.DynamicPublishActivitySubcomponent.Builder get() {
            return new DynamicPublishActivitySubcomponentBuilder();
          }
        };
    this.dynamicTopicListActivitySubcomponentBuilderProvider =
        new Provider<BindModule_DynamicTopicListActivity.DynamicTopicListActivitySubcomponent.Builder>() {
          @Override
          public BindModule_DynamicTopicListActivity.DynamicTopicListActivitySubcomponent.Builder get(
              ) {
            return new DynamicTopicListActivitySubcomponentBuilder();
          }
        };
    this.dynamicListFragmentSubcomponentBuilderProvider =
        new Provider<BindModule_TabDynamicFragment.DynamicListFragmentSubcomponent.Builder>() {
          @Override
          public BindModule_TabDynamicFragment.DynamicListFragmentSubcomponent.Builder get() {
            // Feeds the DynamicListFragment entry of the map.
            return new DynamicListFragmentSubcomponentBuilder();
          }
        };
    this.dynamicActivitySubcomponentBuilderProvider =
        new Provider<BindModule_DynamicActivity.DynamicActivitySubcomponent.Builder>() {
          @Override
          public BindModule_DynamicActivity.DynamicActivitySubcomponent.Builder get() {
            return new DynamicActivitySubcomponentBuilder();
          }
        };
    this.commentDetailActivitySubcomponentBuilderProvider =
        new Provider<BindModule_CommentDetailActivity.CommentDetailActivitySubcomponent.Builder>() {
          @Override
          public BindModule_CommentDetailActivity.CommentDetailActivitySubcomponent.Builder get() {
            // Returns the CommentDetailActivity builder, whose subcomponent later builds a
            // PresenterDynamic.
            return new CommentDetailActivitySubcomponentBuilder();
          }
        };
    this.profileDynamicFragmentSubcomponentBuilderProvider =
        new Provider<BindModule_ProfileDynamicFragment.ProfileDynamicFragmentSubcomponent.Builder>() {
          @Override
          public BindModule_ProfileDynamicFragment.ProfileDynamicFragmentSubcomponent.Builder get(
              ) {
            return new ProfileDynamicFragmentSubcomponentBuilder();
          }
        };
    this.dynamicMessageActivitySubcomponentBuilderProvider =
        new Provider<BindModule_DynamicMessageActivity.DynamicMessageActivitySubcomponent.Builder>() {
          @Override
          public BindModule_DynamicMessageActivity.DynamicMessageActivitySubcomponent.Builder get() {
            return new DynamicMessageActivitySubcomponentBuilder();
          }
        };
    this.dynamicTopicDetailActivitySubcomponentBuilderProvider =
        new Provider<BindModule_DynamicTopicDetailActivity.DynamicTopicDetailActivitySubcomponent.Builder>() {
          @Override
          public BindModule_DynamicTopicDetailActivity.DynamicTopicDetailActivitySubcomponent.Builder get(
              ) {
            return new DynamicTopicDetailActivitySubcomponentBuilder();
          }
        };
    this.friendMatchFragmentSubcomponentBuilderProvider =
        new Provider<BindModule_FriendMatchFragment.FriendMatchFragmentSubcomponent.Builder>() {
          @Override
          public BindModule_FriendMatchFragment.FriendMatchFragmentSubcomponent.Builder get() {
            return new FriendMatchFragmentSubcomponentBuilder();
          }
        };
    this.blackListFragmentSubcomponentBuilderProvider =
        new Provider<BindModule_BlackListFragment.BlackListFragmentSubcomponent.Builder>() {
          @Override
          public BindModule_BlackListFragment.BlackListFragmentSubcomponent.Builder get() {
            return new BlackListFragmentSubcomponentBuilder();
          }
        };
    this.shieldListFragmentSubcomponentBuilderProvider =
        new Provider<BindModule_ShieldListFragment.ShieldListFragmentSubcomponent.Builder>() {
          @Override
          public BindModule_ShieldListFragment.ShieldListFragmentSubcomponent.Builder get() {
            return new ShieldListFragmentSubcomponentBuilder();
          }
        };
    this.medalActivitySubcomponentBuilderProvider =
        new Provider<BindModule_MedalActivity.MedalActivitySubcomponent.Builder>() {
          @Override
          public BindModule_MedalActivity.MedalActivitySubcomponent.Builder get() {
            return new MedalActivitySubcomponentBuilder();
          }
        };
    this.medalRankingActivitySubcomponentBuilderProvider =
        new Provider<BindModule_MedalRankingActivity.MedalRankingActivitySubcomponent.Builder>() {
          @Override
          public BindModule_MedalRankingActivity.MedalRankingActivitySubcomponent.Builder get() {
            return new MedalRankingActivitySubcomponentBuilder();
          }
        };
    this.ludoFragmentSubcomponentBuilderProvider =
        new Provider<BindModule_LudoFragment.LudoFragmentSubcomponent.Builder>() {
          @Override
          public BindModule_LudoFragment.LudoFragmentSubcomponent.Builder get() {
            return new LudoFragmentSubcomponentBuilder();
          }
        };
    this.ludoRankingFragmentSubcomponentBuilderProvider =
        new Provider<BindModule_LudoRankingFragment.LudoRankingFragmentSubcomponent.Builder>() {
          @Override
          public BindModule_LudoRankingFragment.LudoRankingFragmentSubcomponent.Builder get() {
            return new LudoRankingFragmentSubcomponentBuilder();
          }
        };
  }

  /**
   * Entry point for the application object. It delegates to injectApp and drops the returned
   * reference.
   */
  @Override
  public void inject(App app) {
    injectApp(app);
  }

  /**
   * Fills the six injector fields of App, one for each Android type handled by dispatch. Every
   * getter call here builds its own map, so one App injection builds six 50-entry maps and six
   * dispatchers.
   */
  private App injectApp(App app) {
    // Only injectApp calls the activity getter, so the App's activity dispatcher is the one
    // instance built by this line.
    App_MembersInjector.injectActivityInjector(app, getDispatchingAndroidInjectorOfActivity());
    App_MembersInjector.injectBroadcastReceiverInjector(
        app, getDispatchingAndroidInjectorOfBroadcastReceiver());
    // The framework Fragment getter is also called by every activity subcomponent. The instance
    // set here is still separate from theirs, because each call builds a new one.
    App_MembersInjector.injectFragmentInjector(app, getDispatchingAndroidInjectorOfFragment());
    // The Service dispatcher is built over the same 50 screen-class keys as the others, none of
    // which is set up here as a service.
    App_MembersInjector.injectServiceInjector(app, getDispatchingAndroidInjectorOfService());
    App_MembersInjector.injectContentProviderInjector(
        app, getDispatchingAndroidInjectorOfContentProvider());
    // Uses the androidx Fragment getter, which the name marks with a trailing 2 to tell it apart
    // from the android.app Fragment one.
    App_MembersInjector.injectSupportFragmentInjector(
        app, getDispatchingAndroidInjectorOfFragment2());
    // Placed after all six injector assignments, so it runs only once every injector field of the
    // App is filled.
    App_MembersInjector.injectSetInjected(app);
    // Returned so injectApp can be used as an expression; inject(App) ignores it.
    return app;
  }

  /**
   * Builds a new ImmutableMap on every call, from the 50 screen classes to their builder
   * providers, with the expected size matching the 50 put calls. Guava's builder throws
   * IllegalArgumentException at build() if a class is put twice, so each screen class can appear
   * only once. A class not listed here has no factory, and the dispatcher cannot inject it.
   * Callers are the six dispatcher getters, and those run once per App injection and again on
   * every screen injection.
   */
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> getMapOfClassOfAndProviderOfFactoryOf() {
    // The raw (Provider) casts are needed because Java generics are invariant: a Provider of a
    // specific subcomponent builder is not a Provider<AndroidInjector.Factory<?>>. The cast is unchecked, so a
    // provider of the wrong type still compiles and fails only where its value is used.
    return ImmutableMap.<Class<?>, Provider<AndroidInjector.Factory<?>>>builderWithExpectedSize(50)
        .put(MainActivity.class, (Provider) mainActivitySubcomponentBuilderProvider)
        .put(PhoneLoginActivity.class, (Provider) phoneLoginActivitySubcomponentBuilderProvider)
        .put(
            PhoneLoginActivityNew.class,
            (Provider) phoneLoginActivityNewSubcomponentBuilderProvider)
        .put(
            PhoneRegisterActivityNew.class,
            (Provider) phoneRegisterActivityNewSubcomponentBuilderProvider)
        .put(EmailLoginActivity.class, (Provider) emailLoginActivitySubcomponentBuilderProvider)
        .put(
            ForgetPasswordActivity.class,
            (Provider) forgetPasswordActivitySubcomponentBuilderProvider)
        .put(LoginActivity.class, (Provider) loginActivitySubcomponentBuilderProvider)
        .put(NearbyFragment.class, (Provider) nearbyFragmentSubcomponentBuilderProvider)
        .put(
            RoomContributeFragment.class,
            (Provider) roomContributeFragmentSubcomponentBuilderProvider)
        .put(
            RoomPopularityFragment.class,
            (Provider) roomPopularityFragmentSubcomponentBuilderProvider)
        .put(
            RoomInviteFragment.class,
            (Provider) roomInviteFragmentSubcomponentBuilderProvider)
        .put(ProfileActivity.class, (Provider) profileActivitySubcomponentBuilderProvider)
        .put(SettingActivity.class, (Provider) settingActivitySubcomponentBuilderProvider)
        .put(
            ProfileSettingActivity.class,
            (Provider) profileSettingActivitySubcomponentBuilderProvider)
        .put(PhoneBindActivity.class, (Provider) phoneBindActivitySubcomponentBuilderProvider)
        .put(HomeSearchActivity.class, (Provider) homeSearchActivitySubcomponentBuilderProvider)
        .put(
            WalletDetailActivity.class,
            (Provider) walletDetailActivitySubcomponentBuilderProvider)
        .put(
            GoldDetailFragment.class,
            (Provider) goldDetailFragmentSubcomponentBuilderProvider)
        .put(SplashActivity.class, (Provider) splashActivitySubcomponentBuilderProvider)
        .put(
            FriendsRequestsActivity.class,
            (Provider) friendsRequestsActivitySubcomponentBuilderProvider)
        .put(
            FriendsRequestsFragment.class,
            (Provider) friendsRequestsFragmentSubcomponentBuilderProvider)
        .put(TaskCenterActivity.class, (Provider) taskCenterActivitySubcomponentBuilderProvider)
        .put(SVIPActivity.class, (Provider) sVIPActivitySubcomponentBuilderProvider)
        .put(
            SVIPRankingActivity.class,
            (Provider) sVIPRankingActivitySubcomponentBuilderProvider)
        .put(
            WarmUpRankingActivity.class,
            (Provider) warmUpRankingActivitySubcomponentBuilderProvider)
        .put(
            SVIPDetailsActivity.class,
            (Provider) sVIPDetailsActivitySubcomponentBuilderProvider)
        .put(TabHomeFragment.class, (Provider) tabHomeFragmentSubcomponentBuilderProvider)
        .put(HomeAboutFragment.class, (Provider) homeAboutFragmentSubcomponentBuilderProvider)
        .put(HomeWholeFragment.class, (Provider) homeWholeFragmentSubcomponentBuilderProvider)
        .put(HomeWorldFragment.class, (Provider) homeWorldFragmentSubcomponentBuilderProvider)
        .put(
            AboutRoomListFragment.class,
            (Provider) aboutRoomListFragmentSubcomponentBuilderProvider)
        .put(
            WholeRoomListFragment.class,
            (Provider) wholeRoomListFragmentSubcomponentBuilderProvider)
        .put(
            WorldRoomListActivity.class,
            (Provider) worldRoomListActivitySubcomponentBuilderProvider)
        .put(
            CreateRoomActivity.class,
            (Provider) createRoomActivitySubcomponentBuilderProvider)
        .put(
            ParkingLotActivity.class,
            (Provider) parkingLotActivitySubcomponentBuilderProvider)
        .put(
            DynamicPublishActivity.class,
            (Provider) dynamicPublishActivitySubcomponentBuilderProvider)
        .put(
            DynamicTopicListActivity.class,
            (Provider) dynamicTopicListActivitySubcomponentBuilderProvider)
        .put(DynamicListFragment.class, (Provider) dynamicListFragmentSubcomponentBuilderProvider)
        .put(DynamicActivity.class, (Provider) dynamicActivitySubcomponentBuilderProvider)
        .put(
            CommentDetailActivity.class,
            (Provider) commentDetailActivitySubcomponentBuilderProvider)
        .put(
            ProfileDynamicFragment.class,
            (Provider) profileDynamicFragmentSubcomponentBuilderProvider)
        .put(
            DynamicMessageActivity.class,
            (Provider) dynamicMessageActivitySubcomponentBuilderProvider)
        .put(
            DynamicTopicDetailActivity.class,
            (Provider) dynamicTopicDetailActivitySubcomponentBuilderProvider)
        .put(
            FriendMatchFragment.class,
            (Provider) friendMatchFragmentSubcomponentBuilderProvider)
        .put(BlackListFragment.class, (Provider) blackListFragmentSubcomponentBuilderProvider)
        .put(ShieldListFragment.class, (Provider) shieldListFragmentSubcomponentBuilderProvider)
        .put(MedalActivity.class, (Provider) medalActivitySubcomponentBuilderProvider)
        .put(
            MedalRankingActivity.class,
            (Provider) medalRankingActivitySubcomponentBuilderProvider)
        .put(LudoFragment.class, (Provider) ludoFragmentSubcomponentBuilderProvider)
        .put(LudoRankingFragment.class, (Provider) ludoRankingFragmentSubcomponentBuilderProvider)
        .build();
  }

  /**
   * All six getters pass the same screen map plus an ImmutableMap.of() string-key map that is
   * always empty here. Only the type parameter of the returned DispatchingAndroidInjector differs, and each call builds
   * its own copy of the map.
   */
  private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
    // Only injectApp calls this getter in this class.
    return DispatchingAndroidInjector_Factory.newInstance(
        getMapOfClassOfAndProviderOfFactoryOf(),
        ImmutableMap.of());
  }

  /**
   * Service dispatcher for the App, built from the same screen-class map as the other five getters
   * with an empty string-key map. Only injectApp calls it.
   */
  private DispatchingAndroidInjector<Service> getDispatchingAndroidInjectorOfService() {
    return DispatchingAndroidInjector_Factory.newInstance(
        getMapOfClassOfAndProviderOfFactoryOf(),
        ImmutableMap.of());
  }

  /**
   * ContentProvider injection uses the same screen-class map, again with an empty string-key map.
   */
  private DispatchingAndroidInjector<ContentProvider>
      getDispatchingAndroidInjectorOfContentProvider() {
    // Only injectApp calls this getter; no subcomponent requests a ContentProvider dispatcher.
    return DispatchingAndroidInjector_Factory.newInstance(
        getMapOfClassOfAndProviderOfFactoryOf(),
        ImmutableMap.of());
  }

  /**
   * BroadcastReceiver injection also uses the same screen-class map and an empty string-key map.
   */
  private DispatchingAndroidInjector<BroadcastReceiver>
      getDispatchingAndroidInjectorOfBroadcastReceiver() {
    // Only injectApp calls this getter; no subcomponent requests a BroadcastReceiver dispatcher.
    return DispatchingAndroidInjector_Factory.newInstance(
        getMapOfClassOfAndProviderOfFactoryOf(),
        ImmutableMap.of());
  }

  /**
   * Dispatcher typed for androidx fragments. Besides injectApp, all 50 subcomponents call it while
   * injecting: the 31 activities to set their support fragment injector and the 19 fragments to
   * set their child fragment injector.
   */
  private DispatchingAndroidInjector<androidx.fragment.app.Fragment>
      getDispatchingAndroidInjectorOfFragment2() {
    // The same empty string-key map is passed here as in the other getters, so lookups rely only
    // on class keys.
    return DispatchingAndroidInjector_Factory.newInstance(
        getMapOfClassOfAndProviderOfFactoryOf(),
        ImmutableMap.of());
  }

  /**
   * Dispatcher typed for framework android.app.Fragment. It is called by injectApp and by each of
   * the 31 activity subcomponents, but never by the 19 fragment subcomponents.
   */
  private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
    return DispatchingAndroidInjector_Factory.newInstance(
        getMapOfClassOfAndProviderOfFactoryOf(),
        ImmutableMap.of());
  }

  /**
   * Private, so the only route to an instance is Builder.build(). It runs initialize before any
   * injector getter can be reached.
   */
  private DaggerAppComponent(Builder builder) {
    // Every provider field is set once this returns, so the map getter never sees a null provider.
    initialize(builder);
  }

  /**
   * The Builder has no setters, so builder().build() gives a component equivalent to create().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Shortcut for builder().build(). Each call produces an independent component with its own
   * provider objects.
   */
  public static AppComponent create() {
    return new Builder().build();
  }

  /**
   * Holds the MainActivity to inject between seedInstance and build. Only
   * mainActivitySubcomponentBuilderProvider creates these, one per injection.
   */
  private final class MainActivitySubcomponentBuilder
      extends BindModule_MainActivity.MainActivitySubcomponent.Builder {
    /**
     * Null until seedInstance runs; the check in build() depends on this default.
     */
    private MainActivity seedInstance;

    @Override
    public BindModule_MainActivity.MainActivitySubcomponent build() {
      // build() refuses to run before seedInstance() has been called. For example, it throws
      // IllegalStateException("com.bribemex.kisslive.ui.activity.MainActivity must be set"). Every
      // builder below applies the same check, using its own class's canonical name.
      if (seedInstance == null) {
        throw new IllegalStateException(MainActivity.class.getCanonicalName() + " must be set");
      }
      // Passes the whole builder so the Impl can copy seedInstance. The Impl keeps no reference to
      // the builder, so a later seedInstance call does not reach an Impl already built.
      return new MainActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MainActivity instance) {
      // Preconditions.checkNotNull throws NullPointerException on null, so a null activity fails
      // here, before build() would check it. A second call replaces the activity stored earlier.
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Per-injection subcomponent for one MainActivity. Its only state is that activity, which it
   * uses as the PresenterMain constructor argument.
   */
  private final class MainActivitySubcomponentImpl
      implements BindModule_MainActivity.MainActivitySubcomponent {
    private MainActivity seedInstance;

    private MainActivitySubcomponentImpl(MainActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Builds a new PresenterMain on every call; nothing is memoized, so injecting the same
     * activity twice leaves it with the second presenter.
     */
    private PresenterMain getPresenterMain() {
      return new PresenterMain(seedInstance);
    }

    /**
     * Copies the seed out of the builder. build() only constructs this class after its null check
     * passes, so the field is non-null from here on.
     */
    private void initialize(final MainActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    /**
     * In dagger.android the factory's create(instance) seeds and builds this subcomponent, and the
     * dispatcher then calls inject with the same activity. The presenter is therefore bound to the
     * activity it is stored in. If inject is called by hand with another MainActivity, the
     * presenter still wraps the seeded one.
     */
    @Override
    public void inject(MainActivity instance) {
      injectMainActivity(instance);
    }

    /**
     * Sets the two base-class injector fields first and the presenter last. MainActivity's
     * presenter setter is injectMPresenter, while every other screen here uses injectPresenter.
     */
    private MainActivity injectMainActivity(MainActivity instance) {
      // Each call to getDispatchingAndroidInjectorOfFragment2 rebuilds the 50-entry map, so this
      // activity gets its own androidx fragment dispatcher, separate from the App's.
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      // Framework android.app fragment dispatcher; only activity subcomponents set this field.
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      MainActivity_MembersInjector.injectMPresenter(instance, getPresenterMain());
      // Returned for chaining; inject(MainActivity) ignores the value.
      return instance;
    }
  }

  /**
   * Builder for PhoneLoginActivity. As with MainActivity, seedInstance must come before build.
   */
  private final class PhoneLoginActivitySubcomponentBuilder
      extends BindModule_PhoneLoginActivity.PhoneLoginActivitySubcomponent.Builder {
    private PhoneLoginActivity seedInstance;

    @Override
    public BindModule_PhoneLoginActivity.PhoneLoginActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            PhoneLoginActivity.class.getCanonicalName() + " must be set");
      }
      return new PhoneLoginActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(PhoneLoginActivity instance) {
      // A null activity is rejected here with NullPointerException; among several calls the last
      // activity passed is the one build() uses.
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Holds one PhoneLoginActivity and builds a PresenterPhoneLogin from it on demand.
   */
  private final class PhoneLoginActivitySubcomponentImpl
      implements BindModule_PhoneLoginActivity.PhoneLoginActivitySubcomponent {
    private PhoneLoginActivity seedInstance;

    private PhoneLoginActivitySubcomponentImpl(PhoneLoginActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Constructs the presenter from the seeded activity, not from the argument given to inject.
     * The two are the same object when the dispatcher drives the flow.
     */
    private PresenterPhoneLogin getPresenterPhoneLogin() {
      return new PresenterPhoneLogin(seedInstance);
    }

    private void initialize(final PhoneLoginActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(PhoneLoginActivity instance) {
      injectPhoneLoginActivity(instance);
    }

    /**
     * Same order as every activity subcomponent: support fragment injector, framework fragment
     * injector, then the presenter. The first two steps each build a separate 50-entry map.
     */
    private PhoneLoginActivity injectPhoneLoginActivity(PhoneLoginActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      PhoneLoginActivity_MembersInjector.injectPresenter(instance, getPresenterPhoneLogin());
      return instance;
    }
  }

  /**
   * Builder for PhoneLoginActivityNew. It is a different type from the PhoneLoginActivity builder,
   * so the two screens never share a seed.
   */
  private final class PhoneLoginActivityNewSubcomponentBuilder
      extends BindModule_PhoneLoginActivityNew.PhoneLoginActivityNewSubcomponent.Builder {
    private PhoneLoginActivityNew seedInstance;

    @Override
    public BindModule_PhoneLoginActivityNew.PhoneLoginActivityNewSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            PhoneLoginActivityNew.class.getCanonicalName() + " must be set");
      }
      return new PhoneLoginActivityNewSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(PhoneLoginActivityNew instance) {
      // Stores the non-null activity; checkNotNull throws before anything is stored if it is null.
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Subcomponent for PhoneLoginActivityNew. Its presenter is PresenterPhoneLoginNew, not the
   * PresenterPhoneLogin that PhoneLoginActivity receives.
   */
  private final class PhoneLoginActivityNewSubcomponentImpl
      implements BindModule_PhoneLoginActivityNew.PhoneLoginActivityNewSubcomponent {
    private PhoneLoginActivityNew seedInstance;

    private PhoneLoginActivityNewSubcomponentImpl(
        PhoneLoginActivityNewSubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Each call yields a fresh PresenterPhoneLoginNew bound to the seeded activity.
     */
    private PresenterPhoneLoginNew getPresenterPhoneLoginNew() {
      return new PresenterPhoneLoginNew(seedInstance);
    }

    private void initialize(final PhoneLoginActivityNewSubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(PhoneLoginActivityNew instance) {
      injectPhoneLoginActivityNew(instance);
    }

    /**
     * Both fragment dispatchers are obtained before the presenter is set, each assembling its own
     * 50-entry map.
     */
    private PhoneLoginActivityNew injectPhoneLoginActivityNew(PhoneLoginActivityNew instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      PhoneLoginActivityNew_MembersInjector.injectPresenter(instance, getPresenterPhoneLoginNew());
      return instance;
    }
  }

  /**
   * Collects the PhoneRegisterActivityNew to inject; the provider for
   * PhoneRegisterActivityNew.class creates a new one per injection.
   */
  private final class PhoneRegisterActivityNewSubcomponentBuilder
      extends BindModule_PhoneRegisterActivityNew.PhoneRegisterActivityNewSubcomponent.Builder {
    private PhoneRegisterActivityNew seedInstance;

    @Override
    public BindModule_PhoneRegisterActivityNew.PhoneRegisterActivityNewSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            PhoneRegisterActivityNew.class.getCanonicalName() + " must be set");
      }
      return new PhoneRegisterActivityNewSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(PhoneRegisterActivityNew instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * One-shot subcomponent: it is built, used for a single inject call and then not held by the
   * root component.
   */
  private final class PhoneRegisterActivityNewSubcomponentImpl
      implements BindModule_PhoneRegisterActivityNew.PhoneRegisterActivityNewSubcomponent {
    private PhoneRegisterActivityNew seedInstance;

    private PhoneRegisterActivityNewSubcomponentImpl(
        PhoneRegisterActivityNewSubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Returns a new PresenterPhoneRegisterNew per call, wrapping the seeded activity.
     */
    private PresenterPhoneRegisterNew getPresenterPhoneRegisterNew() {
      return new PresenterPhoneRegisterNew(seedInstance);
    }

    private void initialize(final PhoneRegisterActivityNewSubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(PhoneRegisterActivityNew instance) {
      injectPhoneRegisterActivityNew(instance);
    }

    /**
     * Activity path: both fragment dispatchers, then the presenter through
     * PhoneRegisterActivityNew_MembersInjector.
     */
    private PhoneRegisterActivityNew injectPhoneRegisterActivityNew(
        PhoneRegisterActivityNew instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      PhoneRegisterActivityNew_MembersInjector.injectPresenter(
          instance, getPresenterPhoneRegisterNew());
      return instance;
    }
  }

  /**
   * Builder for EmailLoginActivity, reached through the EmailLoginActivity.class entry of the
   * screen map.
   */
  private final class EmailLoginActivitySubcomponentBuilder
      extends BindModule_EmailLoginActivity.EmailLoginActivitySubcomponent.Builder {
    private EmailLoginActivity seedInstance;

    @Override
    public BindModule_EmailLoginActivity.EmailLoginActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            EmailLoginActivity.class.getCanonicalName() + " must be set");
      }
      return new EmailLoginActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(EmailLoginActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Keeps the seeded EmailLoginActivity so getPresenterEmailLogin can pass it to the presenter.
   */
  private final class EmailLoginActivitySubcomponentImpl
      implements BindModule_EmailLoginActivity.EmailLoginActivitySubcomponent {
    private EmailLoginActivity seedInstance;

    private EmailLoginActivitySubcomponentImpl(EmailLoginActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * No caching: every call constructs another PresenterEmailLogin.
     */
    private PresenterEmailLogin getPresenterEmailLogin() {
      return new PresenterEmailLogin(seedInstance);
    }

    private void initialize(final EmailLoginActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(EmailLoginActivity instance) {
      injectEmailLoginActivity(instance);
    }

    /**
     * Sets the androidx and framework fragment injectors, then the PresenterEmailLogin, and
     * returns the same instance it was given.
     */
    private EmailLoginActivity injectEmailLoginActivity(EmailLoginActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      EmailLoginActivity_MembersInjector.injectPresenter(instance, getPresenterEmailLogin());
      return instance;
    }
  }

  /**
   * Builder for ForgetPasswordActivity; the single seeded field is the only state it carries into
   * build().
   */
  private final class ForgetPasswordActivitySubcomponentBuilder
      extends BindModule_ForgetPasswordActivity.ForgetPasswordActivitySubcomponent.Builder {
    private ForgetPasswordActivity seedInstance;

    @Override
    public BindModule_ForgetPasswordActivity.ForgetPasswordActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            ForgetPasswordActivity.class.getCanonicalName() + " must be set");
      }
      return new ForgetPasswordActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ForgetPasswordActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Subcomponent for one ForgetPasswordActivity. Its presenter is created fresh during injection
   * and is not stored here.
   */
  private final class ForgetPasswordActivitySubcomponentImpl
      implements BindModule_ForgetPasswordActivity.ForgetPasswordActivitySubcomponent {
    private ForgetPasswordActivity seedInstance;

    private ForgetPasswordActivitySubcomponentImpl(
        ForgetPasswordActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Wraps the seeded activity in a new PresenterForgetPassword.
     */
    private PresenterForgetPassword getPresenterForgetPassword() {
      return new PresenterForgetPassword(seedInstance);
    }

    private void initialize(final ForgetPasswordActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(ForgetPasswordActivity instance) {
      injectForgetPasswordActivity(instance);
    }

    /**
     * Two dispatcher builds and one presenter construction per injection; the presenter assignment
     * comes last.
     */
    private ForgetPasswordActivity injectForgetPasswordActivity(ForgetPasswordActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      ForgetPasswordActivity_MembersInjector.injectPresenter(instance, getPresenterForgetPassword());
      return instance;
    }
  }

  /**
   * Builder for LoginActivity, a screen separate from the phone and email login activities, each
   * of which has its own builder.
   */
  private final class LoginActivitySubcomponentBuilder
      extends BindModule_LoginActivity.LoginActivitySubcomponent.Builder {
    private LoginActivity seedInstance;

    @Override
    public BindModule_LoginActivity.LoginActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(LoginActivity.class.getCanonicalName() + " must be set");
      }
      return new LoginActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(LoginActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Holds the seeded LoginActivity for the presenter constructor.
   */
  private final class LoginActivitySubcomponentImpl
      implements BindModule_LoginActivity.LoginActivitySubcomponent {
    private LoginActivity seedInstance;

    private LoginActivitySubcomponentImpl(LoginActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * New PresenterLogin per call, built from the seeded LoginActivity.
     */
    private PresenterLogin getPresenterLogin() {
      return new PresenterLogin(seedInstance);
    }

    private void initialize(final LoginActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(LoginActivity instance) {
      injectLoginActivity(instance);
    }

    /**
     * Follows the activity order: support fragment injector, framework fragment injector,
     * presenter.
     */
    private LoginActivity injectLoginActivity(LoginActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      LoginActivity_MembersInjector.injectPresenter(instance, getPresenterLogin());
      return instance;
    }
  }

  /**
   * First fragment builder in this component. It seeds a NearbyFragment, and the
   * NearbyFragment.class map entry reaches it.
   */
  private final class NearbyFragmentSubcomponentBuilder
      extends BindModule_TabNearbyFragment.NearbyFragmentSubcomponent.Builder {
    private NearbyFragment seedInstance;

    @Override
    public BindModule_TabNearbyFragment.NearbyFragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(NearbyFragment.class.getCanonicalName() + " must be set");
      }
      return new NearbyFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(NearbyFragment instance) {
      // checkNotNull rejects a null fragment here; a repeated call overwrites the stored fragment.
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Fragment subcomponent. Unlike the activity ones it sets only a child fragment injector, never
   * a framework fragment injector.
   */
  private final class NearbyFragmentSubcomponentImpl
      implements BindModule_TabNearbyFragment.NearbyFragmentSubcomponent {
    private NearbyFragment seedInstance;

    private NearbyFragmentSubcomponentImpl(NearbyFragmentSubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * The NearbyFragment receives a PresenterTabNearby, named after the tab module rather than the
     * fragment. A new one is made per call.
     */
    private PresenterTabNearby getPresenterTabNearby() {
      return new PresenterTabNearby(seedInstance);
    }

    private void initialize(final NearbyFragmentSubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(NearbyFragment instance) {
      injectNearbyFragment(instance);
    }

    /**
     * Fragment path: one androidx dispatcher, so one 50-entry map is built, then the presenter.
     */
    private NearbyFragment injectNearbyFragment(NearbyFragment instance) {
      // This single androidx dispatcher serves the fragment's own child fragments.
      DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      NearbyFragment_MembersInjector.injectPresenter(instance, getPresenterTabNearby());
      return instance;
    }
  }

  /**
   * Builder for RoomContributeFragment; its subcomponent builds a PresenterRoomContribute from the
   * same room ranking package.
   */
  private final class RoomContributeFragmentSubcomponentBuilder
      extends BindModule_RoomContributeFragment.RoomContributeFragmentSubcomponent.Builder {
    private RoomContributeFragment seedInstance;

    @Override
    public BindModule_RoomContributeFragment.RoomContributeFragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            RoomContributeFragment.class.getCanonicalName() + " must be set");
      }
      return new RoomContributeFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(RoomContributeFragment instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Holds one RoomContributeFragment for the duration of a single injection.
   */
  private final class RoomContributeFragmentSubcomponentImpl
      implements BindModule_RoomContributeFragment.RoomContributeFragmentSubcomponent {
    private RoomContributeFragment seedInstance;

    private RoomContributeFragmentSubcomponentImpl(RoomContributeFragmentSubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * A new PresenterRoomContribute per call, built from the seeded fragment.
     */
    private PresenterRoomContribute getPresenterRoomContribute() {
      return new PresenterRoomContribute(seedInstance);
    }

    private void initialize(final RoomContributeFragmentSubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(RoomContributeFragment instance) {
      injectRoomContributeFragment(instance);
    }

    /**
     * Child fragment injector first, then the presenter; no framework fragment injector is set for
     * fragments.
     */
    private RoomContributeFragment injectRoomContributeFragment(RoomContributeFragment instance) {
      DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      RoomContributeFragment_MembersInjector.injectPresenter(
          instance, getPresenterRoomContribute());
      return instance;
    }
  }

  /**
   * Builder for RoomPopularityFragment, the second ranking-list fragment, with its own provider
   * and map entry.
   */
  private final class RoomPopularityFragmentSubcomponentBuilder
      extends BindModule_RoomPopularityFragment.RoomPopularityFragmentSubcomponent.Builder {
    private RoomPopularityFragment seedInstance;

    @Override
    public BindModule_RoomPopularityFragment.RoomPopularityFragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            RoomPopularityFragment.class.getCanonicalName() + " must be set");
      }
      return new RoomPopularityFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(RoomPopularityFragment instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Keeps the RoomPopularityFragment passed to seedInstance.
   */
  private final class RoomPopularityFragmentSubcomponentImpl
      implements BindModule_RoomPopularityFragment.RoomPopularityFragmentSubcomponent {
    private RoomPopularityFragment seedInstance;

    private RoomPopularityFragmentSubcomponentImpl(
        RoomPopularityFragmentSubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Constructs PresenterRoomPopularity from the seeded fragment; repeated calls give distinct
     * presenters.
     */
    private PresenterRoomPopularity getPresenterRoomPopularity() {
      return new PresenterRoomPopularity(seedInstance);
    }

    private void initialize(final RoomPopularityFragmentSubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(RoomPopularityFragment instance) {
      injectRoomPopularityFragment(instance);
    }

    /**
     * Builds one androidx dispatcher for the fragment's children and then stores the presenter.
     */
    private RoomPopularityFragment injectRoomPopularityFragment(RoomPopularityFragment instance) {
      DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      RoomPopularityFragment_MembersInjector.injectPresenter(
          instance, getPresenterRoomPopularity());
      return instance;
    }
  }

  /**
   * Builder for RoomInviteFragment.
   */
  private final class RoomInviteFragmentSubcomponentBuilder
      extends BindModule_RoomInviteFragment.RoomInviteFragmentSubcomponent.Builder {
    private RoomInviteFragment seedInstance;

    @Override
    public BindModule_RoomInviteFragment.RoomInviteFragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            RoomInviteFragment.class.getCanonicalName() + " must be set");
      }
      return new RoomInviteFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(RoomInviteFragment instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Subcomponent whose presenter type, PresenterRoomInviteFriends, carries a different name from
   * its fragment.
   */
  private final class RoomInviteFragmentSubcomponentImpl
      implements BindModule_RoomInviteFragment.RoomInviteFragmentSubcomponent {
    private RoomInviteFragment seedInstance;

    private RoomInviteFragmentSubcomponentImpl(
        RoomInviteFragmentSubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Returns a fresh PresenterRoomInviteFriends wrapping the seeded RoomInviteFragment.
     */
    private PresenterRoomInviteFriends getPresenterRoomInviteFriends() {
      return new PresenterRoomInviteFriends(seedInstance);
    }

    private void initialize(final RoomInviteFragmentSubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(RoomInviteFragment instance) {
      injectRoomInviteFragment(instance);
    }

    /**
     * Fragment path: child fragment injector, then the PresenterRoomInviteFriends.
     */
    private RoomInviteFragment injectRoomInviteFragment(RoomInviteFragment instance) {
      DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      RoomInviteFragment_MembersInjector.injectPresenter(
          instance, getPresenterRoomInviteFriends());
      return instance;
    }
  }

  /**
   * Builder for ProfileActivity; the provider under ProfileActivity.class creates a new one for
   * every injection.
   */
  private final class ProfileActivitySubcomponentBuilder
      extends BindModule_ProfileActivity.ProfileActivitySubcomponent.Builder {
    private ProfileActivity seedInstance;

    @Override
    public BindModule_ProfileActivity.ProfileActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(ProfileActivity.class.getCanonicalName() + " must be set");
      }
      return new ProfileActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ProfileActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Holds the seeded ProfileActivity; its presenter is PresenterProfile, while the related
   * ProfileDynamicFragment and ProfileSettingActivity have their own presenters.
   */
  private final class ProfileActivitySubcomponentImpl
      implements BindModule_ProfileActivity.ProfileActivitySubcomponent {
    private ProfileActivity seedInstance;

    private ProfileActivitySubcomponentImpl(ProfileActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * New PresenterProfile per call.
     */
    private PresenterProfile getPresenterProfile() {
      return new PresenterProfile(seedInstance);
    }

    private void initialize(final ProfileActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(ProfileActivity instance) {
      injectProfileActivity(instance);
    }

    /**
     * Activity order again: androidx fragment injector, framework fragment injector, presenter.
     */
    private ProfileActivity injectProfileActivity(ProfileActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      ProfileActivity_MembersInjector.injectPresenter(instance, getPresenterProfile());
      return instance;
    }
  }

  /**
   * Builder for SettingActivity, separate from the ProfileSettingActivity builder.
   */
  private final class SettingActivitySubcomponentBuilder
      extends BindModule_SettingActivity.SettingActivitySubcomponent.Builder {
    private SettingActivity seedInstance;

    @Override
    public BindModule_SettingActivity.SettingActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(SettingActivity.class.getCanonicalName() + " must be set");
      }
      return new SettingActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(SettingActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Subcomponent for SettingActivity; its presenter is PresenterSetting.
   */
  private final class SettingActivitySubcomponentImpl
      implements BindModule_SettingActivity.SettingActivitySubcomponent {
    private SettingActivity seedInstance;

    private SettingActivitySubcomponentImpl(SettingActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Constructs a fresh PresenterSetting around the seeded activity.
     */
    private PresenterSetting getPresenterSetting() {
      return new PresenterSetting(seedInstance);
    }

    private void initialize(final SettingActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(SettingActivity instance) {
      injectSettingActivity(instance);
    }

    /**
     * Sets both fragment injectors and then the PresenterSetting on the given activity.
     */
    private SettingActivity injectSettingActivity(SettingActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      SettingActivity_MembersInjector.injectPresenter(instance, getPresenterSetting());
      return instance;
    }
  }

  /**
   * Builder for ProfileSettingActivity.
   */
  private final class ProfileSettingActivitySubcomponentBuilder
      extends BindModule_ProfileSettingActivity.ProfileSettingActivitySubcomponent.Builder {
    private ProfileSettingActivity seedInstance;

    @Override
    public BindModule_ProfileSettingActivity.ProfileSettingActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            ProfileSettingActivity.class.getCanonicalName() + " must be set");
      }
      return new ProfileSettingActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ProfileSettingActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Holds one ProfileSettingActivity and builds a PresenterProfileSetting from it.
   */
  private final class ProfileSettingActivitySubcomponentImpl
      implements BindModule_ProfileSettingActivity.ProfileSettingActivitySubcomponent {
    private ProfileSettingActivity seedInstance;

    private ProfileSettingActivitySubcomponentImpl(
        ProfileSettingActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * A new PresenterProfileSetting on every call.
     */
    private PresenterProfileSetting getPresenterProfileSetting() {
      return new PresenterProfileSetting(seedInstance);
    }

    private void initialize(final ProfileSettingActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(ProfileSettingActivity instance) {
      injectProfileSettingActivity(instance);
    }

    /**
     * Two dispatcher builds, then the presenter through ProfileSettingActivity_MembersInjector.
     */
    private ProfileSettingActivity injectProfileSettingActivity(ProfileSettingActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      ProfileSettingActivity_MembersInjector.injectPresenter(
          instance, getPresenterProfileSetting());
      return instance;
    }
  }

  /**
   * Builder for PhoneBindActivity; it serves only the PhoneBindActivity.class entry.
   */
  private final class PhoneBindActivitySubcomponentBuilder
      extends BindModule_PhoneBindActivity.PhoneBindActivitySubcomponent.Builder {
    private PhoneBindActivity seedInstance;

    @Override
    public BindModule_PhoneBindActivity.PhoneBindActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(PhoneBindActivity.class.getCanonicalName() + " must be set");
      }
      return new PhoneBindActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(PhoneBindActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Keeps the seeded PhoneBindActivity for the presenter constructor.
   */
  private final class PhoneBindActivitySubcomponentImpl
      implements BindModule_PhoneBindActivity.PhoneBindActivitySubcomponent {
    private PhoneBindActivity seedInstance;

    private PhoneBindActivitySubcomponentImpl(PhoneBindActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Returns a new PresenterPhoneBind built from the seeded activity.
     */
    private PresenterPhoneBind getPresenterPhoneBind() {
      return new PresenterPhoneBind(seedInstance);
    }

    private void initialize(final PhoneBindActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(PhoneBindActivity instance) {
      injectPhoneBindActivity(instance);
    }

    /**
     * Same three-step activity injection; the presenter comes after both fragment injectors.
     */
    private PhoneBindActivity injectPhoneBindActivity(PhoneBindActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      PhoneBindActivity_MembersInjector.injectPresenter(instance, getPresenterPhoneBind());
      return instance;
    }
  }

  /**
   * Builder for HomeSearchActivity.
   */
  private final class HomeSearchActivitySubcomponentBuilder
      extends BindModule_HomeSearchActivity.HomeSearchActivitySubcomponent.Builder {
    private HomeSearchActivity seedInstance;

    @Override
    public BindModule_HomeSearchActivity.HomeSearchActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            HomeSearchActivity.class.getCanonicalName() + " must be set");
      }
      return new HomeSearchActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(HomeSearchActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Subcomponent for one HomeSearchActivity; its only state is the seeded activity.
   */
  private final class HomeSearchActivitySubcomponentImpl
      implements BindModule_HomeSearchActivity.HomeSearchActivitySubcomponent {
    private HomeSearchActivity seedInstance;

    private HomeSearchActivitySubcomponentImpl(HomeSearchActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Each call constructs a separate PresenterHomeSearch.
     */
    private PresenterHomeSearch getPresenterHomeSearch() {
      return new PresenterHomeSearch(seedInstance);
    }

    private void initialize(final HomeSearchActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(HomeSearchActivity instance) {
      injectHomeSearchActivity(instance);
    }

    /**
     * Activity injection: androidx and framework fragment dispatchers, then PresenterHomeSearch.
     */
    private HomeSearchActivity injectHomeSearchActivity(HomeSearchActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      HomeSearchActivity_MembersInjector.injectPresenter(instance, getPresenterHomeSearch());
      return instance;
    }
  }

  /**
   * Builder for WalletDetailActivity. The GoldDetailFragment builder has its own, separate
   * provider.
   */
  private final class WalletDetailActivitySubcomponentBuilder
      extends BindModule_WalletDetailActivity.WalletDetailActivitySubcomponent.Builder {
    private WalletDetailActivity seedInstance;

    @Override
    public BindModule_WalletDetailActivity.WalletDetailActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            WalletDetailActivity.class.getCanonicalName() + " must be set");
      }
      return new WalletDetailActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(WalletDetailActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Holds the seeded WalletDetailActivity.
   */
  private final class WalletDetailActivitySubcomponentImpl
      implements BindModule_WalletDetailActivity.WalletDetailActivitySubcomponent {
    private WalletDetailActivity seedInstance;

    private WalletDetailActivitySubcomponentImpl(
        WalletDetailActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * New PresenterWalletDetail per call, bound to the seeded activity.
     */
    private PresenterWalletDetail getPresenterWalletDetail() {
      return new PresenterWalletDetail(seedInstance);
    }

    private void initialize(final WalletDetailActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(WalletDetailActivity instance) {
      injectWalletDetailActivity(instance);
    }

    /**
     * Sets both fragment injectors and then the PresenterWalletDetail.
     */
    private WalletDetailActivity injectWalletDetailActivity(WalletDetailActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      WalletDetailActivity_MembersInjector.injectPresenter(
          instance, getPresenterWalletDetail());
      return instance;
    }
  }

  /**
   * Builder for GoldDetailFragment, nested under BindModule_WalletDetailFragment. The seed and the
   * map key are both GoldDetailFragment.
   */
  private final class GoldDetailFragmentSubcomponentBuilder
      extends BindModule_WalletDetailFragment.GoldDetailFragmentSubcomponent.Builder {
    private GoldDetailFragment seedInstance;

    @Override
    public BindModule_WalletDetailFragment.GoldDetailFragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            GoldDetailFragment.class.getCanonicalName() + " must be set");
      }
      return new GoldDetailFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(GoldDetailFragment instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Fragment subcomponent that gives a GoldDetailFragment a PresenterGoldDetail.
   */
  private final class GoldDetailFragmentSubcomponentImpl
      implements BindModule_WalletDetailFragment.GoldDetailFragmentSubcomponent {
    private GoldDetailFragment seedInstance;

    private GoldDetailFragmentSubcomponentImpl(GoldDetailFragmentSubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Constructs a new PresenterGoldDetail from the seeded fragment.
     */
    private PresenterGoldDetail getPresenterGoldDetail() {
      return new PresenterGoldDetail(seedInstance);
    }

    private void initialize(final GoldDetailFragmentSubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(GoldDetailFragment instance) {
      injectGoldDetailFragment(instance);
    }

    /**
     * Fragment path: a child fragment injector, then the presenter; one map is built.
     */
    private GoldDetailFragment injectGoldDetailFragment(GoldDetailFragment instance) {
      DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      GoldDetailFragment_MembersInjector.injectPresenter(instance, getPresenterGoldDetail());
      return instance;
    }
  }

  /**
   * Builder for SplashActivity.
   */
  private final class SplashActivitySubcomponentBuilder
      extends BindModule_SplashActivity.SplashActivitySubcomponent.Builder {
    private SplashActivity seedInstance;

    @Override
    public BindModule_SplashActivity.SplashActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(SplashActivity.class.getCanonicalName() + " must be set");
      }
      return new SplashActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(SplashActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Holds the seeded SplashActivity; its presenter is PresenterSplash.
   */
  private final class SplashActivitySubcomponentImpl
      implements BindModule_SplashActivity.SplashActivitySubcomponent {
    private SplashActivity seedInstance;

    private SplashActivitySubcomponentImpl(SplashActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * A fresh PresenterSplash each call.
     */
    private PresenterSplash getPresenterSplash() {
      return new PresenterSplash(seedInstance);
    }

    private void initialize(final SplashActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(SplashActivity instance) {
      injectSplashActivity(instance);
    }

    /**
     * Builds both fragment dispatchers for the activity, then stores the presenter.
     */
    private SplashActivity injectSplashActivity(SplashActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      SplashActivity_MembersInjector.injectPresenter(instance, getPresenterSplash());
      return instance;
    }
  }

  /**
   * Builder for FriendsRequestsActivity. The fragment of the same name has a separate builder
   * type.
   */
  private final class FriendsRequestsActivitySubcomponentBuilder
      extends BindModule_FriendsRequestsActivity.FriendsRequestsActivitySubcomponent.Builder {
    private FriendsRequestsActivity seedInstance;

    @Override
    public BindModule_FriendsRequestsActivity.FriendsRequestsActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            FriendsRequestsActivity.class.getCanonicalName() + " must be set");
      }
      return new FriendsRequestsActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(FriendsRequestsActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Activity-side subcomponent that builds a PresenterFriendsRequests from the seeded activity.
   */
  private final class FriendsRequestsActivitySubcomponentImpl
      implements BindModule_FriendsRequestsActivity.FriendsRequestsActivitySubcomponent {
    private FriendsRequestsActivity seedInstance;

    private FriendsRequestsActivitySubcomponentImpl(
        FriendsRequestsActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Same presenter class as the FriendsRequestsFragment subcomponent uses, but constructed here
     * from the activity, so the two screens never share an instance.
     */
    private PresenterFriendsRequests getPresenterFriendsRequests() {
      return new PresenterFriendsRequests(seedInstance);
    }

    private void initialize(final FriendsRequestsActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(FriendsRequestsActivity instance) {
      injectFriendsRequestsActivity(instance);
    }

    /**
     * Activity order: androidx fragment injector, framework fragment injector, presenter.
     */
    private FriendsRequestsActivity injectFriendsRequestsActivity(
        FriendsRequestsActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      FriendsRequestsActivity_MembersInjector.injectPresenter(
          instance, getPresenterFriendsRequests());
      return instance;
    }
  }

  /**
   * Builder for FriendsRequestsFragment. The class sits in the ui.activity package but is
   * registered and injected as a fragment.
   */
  private final class FriendsRequestsFragmentSubcomponentBuilder
      extends BindModule_FriendsRequestsFragment.FriendsRequestsFragmentSubcomponent.Builder {
    private FriendsRequestsFragment seedInstance;

    @Override
    public BindModule_FriendsRequestsFragment.FriendsRequestsFragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            FriendsRequestsFragment.class.getCanonicalName() + " must be set");
      }
      return new FriendsRequestsFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(FriendsRequestsFragment instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Fragment-side subcomponent; it also produces a PresenterFriendsRequests, this time from the
   * fragment.
   */
  private final class FriendsRequestsFragmentSubcomponentImpl
      implements BindModule_FriendsRequestsFragment.FriendsRequestsFragmentSubcomponent {
    private FriendsRequestsFragment seedInstance;

    private FriendsRequestsFragmentSubcomponentImpl(
        FriendsRequestsFragmentSubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * New PresenterFriendsRequests around the seeded fragment; it is independent of any instance
     * held by FriendsRequestsActivity.
     */
    private PresenterFriendsRequests getPresenterFriendsRequests() {
      return new PresenterFriendsRequests(seedInstance);
    }

    private void initialize(final FriendsRequestsFragmentSubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(FriendsRequestsFragment instance) {
      injectFriendsRequestsFragment(instance);
    }

    /**
     * Only the child fragment injector and the presenter are set, as for every fragment here.
     */
    private FriendsRequestsFragment injectFriendsRequestsFragment(FriendsRequestsFragment instance) {
      DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      FriendsRequestsFragment_MembersInjector.injectPresenter(
          instance, getPresenterFriendsRequests());
      return instance;
    }
  }

  /**
   * Builder for TaskCenterActivity.
   */
  private final class TaskCenterActivitySubcomponentBuilder
      extends BindModule_TaskCenterActivity.TaskCenterActivitySubcomponent.Builder {
    private TaskCenterActivity seedInstance;

    @Override
    public BindModule_TaskCenterActivity.TaskCenterActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            TaskCenterActivity.class.getCanonicalName() + " must be set");
      }
      return new TaskCenterActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(TaskCenterActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Subcomponent for TaskCenterActivity; its presenter class is PresenterTask.
   */
  private final class TaskCenterActivitySubcomponentImpl
      implements BindModule_TaskCenterActivity.TaskCenterActivitySubcomponent {
    private TaskCenterActivity seedInstance;

    private TaskCenterActivitySubcomponentImpl(TaskCenterActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Each call constructs a separate PresenterTask from the seeded activity.
     */
    private PresenterTask getPresenterTask() {
      return new PresenterTask(seedInstance);
    }

    private void initialize(final TaskCenterActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(TaskCenterActivity instance) {
      injectTaskCenterActivity(instance);
    }

    /**
     * Two dispatcher builds, then the PresenterTask assignment.
     */
    private TaskCenterActivity injectTaskCenterActivity(TaskCenterActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      TaskCenterActivity_MembersInjector.injectPresenter(instance, getPresenterTask());
      return instance;
    }
  }

  /**
   * Builder for SVIPActivity, the first of three SVIP activities, each with its own builder.
   */
  private final class SVIPActivitySubcomponentBuilder
      extends BindModule_SVIPActivity.SVIPActivitySubcomponent.Builder {
    private SVIPActivity seedInstance;

    @Override
    public BindModule_SVIPActivity.SVIPActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(SVIPActivity.class.getCanonicalName() + " must be set");
      }
      return new SVIPActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(SVIPActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Holds one SVIPActivity and builds a PresenterSVIP from it.
   */
  private final class SVIPActivitySubcomponentImpl
      implements BindModule_SVIPActivity.SVIPActivitySubcomponent {
    private SVIPActivity seedInstance;

    private SVIPActivitySubcomponentImpl(SVIPActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Fresh PresenterSVIP per call.
     */
    private PresenterSVIP getPresenterSVIP() {
      return new PresenterSVIP(seedInstance);
    }

    private void initialize(final SVIPActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(SVIPActivity instance) {
      injectSVIPActivity(instance);
    }

    /**
     * Activity injection order: both fragment injectors, then the presenter.
     */
    private SVIPActivity injectSVIPActivity(SVIPActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      SVIPActivity_MembersInjector.injectPresenter(instance, getPresenterSVIP());
      return instance;
    }
  }

  /**
   * Builder for SVIPRankingActivity.
   */
  private final class SVIPRankingActivitySubcomponentBuilder
      extends BindModule_SVIPRankingActivity.SVIPRankingActivitySubcomponent.Builder {
    private SVIPRankingActivity seedInstance;

    @Override
    public BindModule_SVIPRankingActivity.SVIPRankingActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            SVIPRankingActivity.class.getCanonicalName() + " must be set");
      }
      return new SVIPRankingActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(SVIPRankingActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Subcomponent for SVIPRankingActivity, separate from the SVIPActivity and SVIPDetailsActivity
   * ones.
   */
  private final class SVIPRankingActivitySubcomponentImpl
      implements BindModule_SVIPRankingActivity.SVIPRankingActivitySubcomponent {
    private SVIPRankingActivity seedInstance;

    private SVIPRankingActivitySubcomponentImpl(
        SVIPRankingActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * New PresenterSVIPRanking on each call, built from the seeded activity.
     */
    private PresenterSVIPRanking getPresenterSVIPRanking() {
      return new PresenterSVIPRanking(seedInstance);
    }

    private void initialize(final SVIPRankingActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(SVIPRankingActivity instance) {
      injectSVIPRankingActivity(instance);
    }

    /**
     * Sets androidx and framework fragment injectors, then PresenterSVIPRanking.
     */
    private SVIPRankingActivity injectSVIPRankingActivity(SVIPRankingActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      SVIPRankingActivity_MembersInjector.injectPresenter(
          instance, getPresenterSVIPRanking());
      return instance;
    }
  }

  /**
   * Builder for WarmUpRankingActivity.
   */
  private final class WarmUpRankingActivitySubcomponentBuilder
      extends BindModule_WarmUpRankingActivity.WarmUpRankingActivitySubcomponent.Builder {
    private WarmUpRankingActivity seedInstance;

    @Override
    public BindModule_WarmUpRankingActivity.WarmUpRankingActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            WarmUpRankingActivity.class.getCanonicalName() + " must be set");
      }
      return new WarmUpRankingActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(WarmUpRankingActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Holds the seeded WarmUpRankingActivity for its presenter.
   */
  private final class WarmUpRankingActivitySubcomponentImpl
      implements BindModule_WarmUpRankingActivity.WarmUpRankingActivitySubcomponent {
    private WarmUpRankingActivity seedInstance;

    private WarmUpRankingActivitySubcomponentImpl(
        WarmUpRankingActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Returns a new PresenterWarmUpRanking per call.
     */
    private PresenterWarmUpRanking getPresenterWarmUpRanking() {
      return new PresenterWarmUpRanking(seedInstance);
    }

    private void initialize(final WarmUpRankingActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(WarmUpRankingActivity instance) {
      injectWarmUpRankingActivity(instance);
    }

    /**
     * Same activity sequence; two 50-entry maps are built before the presenter is set.
     */
    private WarmUpRankingActivity injectWarmUpRankingActivity(WarmUpRankingActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      WarmUpRankingActivity_MembersInjector.injectPresenter(
          instance, getPresenterWarmUpRanking());
      return instance;
    }
  }

  /**
   * Builder for SVIPDetailsActivity.
   */
  private final class SVIPDetailsActivitySubcomponentBuilder
      extends BindModule_SVIPDetailsActivity.SVIPDetailsActivitySubcomponent.Builder {
    private SVIPDetailsActivity seedInstance;

    @Override
    public BindModule_SVIPDetailsActivity.SVIPDetailsActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            SVIPDetailsActivity.class.getCanonicalName() + " must be set");
      }
      return new SVIPDetailsActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(SVIPDetailsActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Subcomponent for SVIPDetailsActivity; its presenter is PresenterSVIPDetails.
   */
  private final class SVIPDetailsActivitySubcomponentImpl
      implements BindModule_SVIPDetailsActivity.SVIPDetailsActivitySubcomponent {
    private SVIPDetailsActivity seedInstance;

    private SVIPDetailsActivitySubcomponentImpl(SVIPDetailsActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * A new PresenterSVIPDetails each call.
     */
    private PresenterSVIPDetails getPresenterSVIPDetails() {
      return new PresenterSVIPDetails(seedInstance);
    }

    private void initialize(final SVIPDetailsActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(SVIPDetailsActivity instance) {
      injectSVIPDetailsActivity(instance);
    }

    /**
     * Both fragment dispatchers, then the PresenterSVIPDetails.
     */
    private SVIPDetailsActivity injectSVIPDetailsActivity(SVIPDetailsActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      SVIPDetailsActivity_MembersInjector.injectPresenter(
          instance, getPresenterSVIPDetails());
      return instance;
    }
  }

  /**
   * Builder for TabHomeFragment.
   */
  private final class TabHomeFragmentSubcomponentBuilder
      extends BindModule_TabHomeFragment.TabHomeFragmentSubcomponent.Builder {
    private TabHomeFragment seedInstance;

    @Override
    public BindModule_TabHomeFragment.TabHomeFragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(TabHomeFragment.class.getCanonicalName() + " must be set");
      }
      return new TabHomeFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(TabHomeFragment instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Fragment subcomponent for TabHomeFragment; like every fragment one, it sets no framework
   * fragment injector.
   */
  private final class TabHomeFragmentSubcomponentImpl
      implements BindModule_TabHomeFragment.TabHomeFragmentSubcomponent {
    private TabHomeFragment seedInstance;

    private TabHomeFragmentSubcomponentImpl(TabHomeFragmentSubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Constructs a new PresenterTabHome from the seeded fragment.
     */
    private PresenterTabHome getPresenterTabHome() {
      return new PresenterTabHome(seedInstance);
    }

    private void initialize(final TabHomeFragmentSubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(TabHomeFragment instance) {
      injectTabHomeFragment(instance);
    }

    /**
     * One androidx dispatcher for child fragments, then the presenter.
     */
    private TabHomeFragment injectTabHomeFragment(TabHomeFragment instance) {
      DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      TabHomeFragment_MembersInjector.injectPresenter(instance, getPresenterTabHome());
      return instance;
    }
  }

  /**
   * Builder for HomeAboutFragment.
   */
  private final class HomeAboutFragmentSubcomponentBuilder
      extends BindModule_HomeAboutFragment.HomeAboutFragmentSubcomponent.Builder {
    private HomeAboutFragment seedInstance;

    @Override
    public BindModule_HomeAboutFragment.HomeAboutFragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(HomeAboutFragment.class.getCanonicalName() + " must be set");
      }
      return new HomeAboutFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(HomeAboutFragment instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Gives HomeAboutFragment a PresenterTabHomeAbout, whose name carries a TabHome prefix the
   * fragment's name lacks.
   */
  private final class HomeAboutFragmentSubcomponentImpl
      implements BindModule_HomeAboutFragment.HomeAboutFragmentSubcomponent {
    private HomeAboutFragment seedInstance;

    private HomeAboutFragmentSubcomponentImpl(HomeAboutFragmentSubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Fresh PresenterTabHomeAbout per call.
     */
    private PresenterTabHomeAbout getPresenterTabHomeAbout() {
      return new PresenterTabHomeAbout(seedInstance);
    }

    private void initialize(final HomeAboutFragmentSubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(HomeAboutFragment instance) {
      injectHomeAboutFragment(instance);
    }

    /**
     * Child fragment injector, then presenter.
     */
    private HomeAboutFragment injectHomeAboutFragment(HomeAboutFragment instance) {
      DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      HomeAboutFragment_MembersInjector.injectPresenter(instance, getPresenterTabHomeAbout());
      return instance;
    }
  }

  /**
   * Builder for HomeWholeFragment.
   */
  private final class HomeWholeFragmentSubcomponentBuilder
      extends BindModule_HomeWholeFragment.HomeWholeFragmentSubcomponent.Builder {
    private HomeWholeFragment seedInstance;

    @Override
    public BindModule_HomeWholeFragment.HomeWholeFragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(HomeWholeFragment.class.getCanonicalName() + " must be set");
      }
      return new HomeWholeFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(HomeWholeFragment instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Subcomponent that pairs HomeWholeFragment with PresenterTabHomeWhole.
   */
  private final class HomeWholeFragmentSubcomponentImpl
      implements BindModule_HomeWholeFragment.HomeWholeFragmentSubcomponent {
    private HomeWholeFragment seedInstance;

    private HomeWholeFragmentSubcomponentImpl(HomeWholeFragmentSubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * New PresenterTabHomeWhole around the seeded fragment on every call.
     */
    private PresenterTabHomeWhole getPresenterTabHomeWhole() {
      return new PresenterTabHomeWhole(seedInstance);
    }

    private void initialize(final HomeWholeFragmentSubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(HomeWholeFragment instance) {
      injectHomeWholeFragment(instance);
    }

    /**
     * Fragment path with a single map build.
     */
    private HomeWholeFragment injectHomeWholeFragment(HomeWholeFragment instance) {
      DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      HomeWholeFragment_MembersInjector.injectPresenter(instance, getPresenterTabHomeWhole());
      return instance;
    }
  }

  /**
   * Builder for HomeWorldFragment.
   */
  private final class HomeWorldFragmentSubcomponentBuilder
      extends BindModule_HomeWorldFragment.HomeWorldFragmentSubcomponent.Builder {
    private HomeWorldFragment seedInstance;

    @Override
    public BindModule_HomeWorldFragment.HomeWorldFragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(HomeWorldFragment.class.getCanonicalName() + " must be set");
      }
      return new HomeWorldFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(HomeWorldFragment instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Subcomponent that pairs HomeWorldFragment with PresenterTabHomeWorld.
   */
  private final class HomeWorldFragmentSubcomponentImpl
      implements BindModule_HomeWorldFragment.HomeWorldFragmentSubcomponent {
    private HomeWorldFragment seedInstance;

    private HomeWorldFragmentSubcomponentImpl(HomeWorldFragmentSubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Each call constructs another PresenterTabHomeWorld.
     */
    private PresenterTabHomeWorld getPresenterTabHomeWorld() {
      return new PresenterTabHomeWorld(seedInstance);
    }

    private void initialize(final HomeWorldFragmentSubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(HomeWorldFragment instance) {
      injectHomeWorldFragment(instance);
    }

    /**
     * Sets the child fragment injector and then the presenter.
     */
    private HomeWorldFragment injectHomeWorldFragment(HomeWorldFragment instance) {
      DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      HomeWorldFragment_MembersInjector.injectPresenter(instance, getPresenterTabHomeWorld());
      return instance;
    }
  }

  /**
   * Builder for AboutRoomListFragment.
   */
  private final class AboutRoomListFragmentSubcomponentBuilder
      extends BindModule_AboutRoomListFragment.AboutRoomListFragmentSubcomponent.Builder {
    private AboutRoomListFragment seedInstance;

    @Override
    public BindModule_AboutRoomListFragment.AboutRoomListFragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            AboutRoomListFragment.class.getCanonicalName() + " must be set");
      }
      return new AboutRoomListFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(AboutRoomListFragment instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Holds one AboutRoomListFragment and builds a PresenterAboutRoomList from it.
   */
  private final class AboutRoomListFragmentSubcomponentImpl
      implements BindModule_AboutRoomListFragment.AboutRoomListFragmentSubcomponent {
    private AboutRoomListFragment seedInstance;

    private AboutRoomListFragmentSubcomponentImpl(AboutRoomListFragmentSubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * New PresenterAboutRoomList per call.
     */
    private PresenterAboutRoomList getPresenterAboutRoomList() {
      return new PresenterAboutRoomList(seedInstance);
    }

    private void initialize(final AboutRoomListFragmentSubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(AboutRoomListFragment instance) {
      injectAboutRoomListFragment(instance);
    }

    /**
     * Child fragment injector first, presenter second.
     */
    private AboutRoomListFragment injectAboutRoomListFragment(AboutRoomListFragment instance) {
      DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      AboutRoomListFragment_MembersInjector.injectPresenter(
          instance, getPresenterAboutRoomList());
      return instance;
    }
  }

  /**
   * Builder for WholeRoomListFragment. WorldRoomListActivity, by contrast, is handled as an
   * activity.
   */
  private final class WholeRoomListFragmentSubcomponentBuilder
      extends BindModule_WholeRoomListFragment.WholeRoomListFragmentSubcomponent.Builder {
    private WholeRoomListFragment seedInstance;

    @Override
    public BindModule_WholeRoomListFragment.WholeRoomListFragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            WholeRoomListFragment.class.getCanonicalName() + " must be set");
      }
      return new WholeRoomListFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(WholeRoomListFragment instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Fragment subcomponent that gives WholeRoomListFragment a PresenterWholeRoomList.
   */
  private final class WholeRoomListFragmentSubcomponentImpl
      implements BindModule_WholeRoomListFragment.WholeRoomListFragmentSubcomponent {
    private WholeRoomListFragment seedInstance;

    private WholeRoomListFragmentSubcomponentImpl(WholeRoomListFragmentSubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Fresh PresenterWholeRoomList from the seeded fragment.
     */
    private PresenterWholeRoomList getPresenterWholeRoomList() {
      return new PresenterWholeRoomList(seedInstance);
    }

    private void initialize(final WholeRoomListFragmentSubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(WholeRoomListFragment instance) {
      injectWholeRoomListFragment(instance);
    }

    /**
     * One androidx dispatcher, then the presenter.
     */
    private WholeRoomListFragment injectWholeRoomListFragment(WholeRoomListFragment instance) {
      DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      WholeRoomListFragment_MembersInjector.injectPresenter(instance, getPresenterWholeRoomList());
      return instance;
    }
  }

  /**
   * Builder for WorldRoomListActivity. This room list is an activity, unlike the About and Whole
   * room lists, which are fragments.
   */
  private final class WorldRoomListActivitySubcomponentBuilder
      extends BindModule_WorldRoomListActivity.WorldRoomListActivitySubcomponent.Builder {
    private WorldRoomListActivity seedInstance;

    @Override
    public BindModule_WorldRoomListActivity.WorldRoomListActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            WorldRoomListActivity.class.getCanonicalName() + " must be set");
      }
      return new WorldRoomListActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(WorldRoomListActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Activity subcomponent for WorldRoomListActivity.
   */
  private final class WorldRoomListActivitySubcomponentImpl
      implements BindModule_WorldRoomListActivity.WorldRoomListActivitySubcomponent {
    private WorldRoomListActivity seedInstance;

    private WorldRoomListActivitySubcomponentImpl(
        WorldRoomListActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * New PresenterWorldRoomList per call.
     */
    private PresenterWorldRoomList getPresenterWorldRoomList() {
      return new PresenterWorldRoomList(seedInstance);
    }

    private void initialize(final WorldRoomListActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(WorldRoomListActivity instance) {
      injectWorldRoomListActivity(instance);
    }

    /**
     * Because this is an activity, both fragment dispatchers are set before the
     * PresenterWorldRoomList.
     */
    private WorldRoomListActivity injectWorldRoomListActivity(WorldRoomListActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      WorldRoomListActivity_MembersInjector.injectPresenter(
          instance, getPresenterWorldRoomList());
      return instance;
    }
  }

  /**
   * Builder for CreateRoomActivity.
   */
  private final class CreateRoomActivitySubcomponentBuilder
      extends BindModule_CreateRoomActivity.CreateRoomActivitySubcomponent.Builder {
    private CreateRoomActivity seedInstance;

    @Override
    public BindModule_CreateRoomActivity.CreateRoomActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            CreateRoomActivity.class.getCanonicalName() + " must be set");
      }
      return new CreateRoomActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(CreateRoomActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Holds the seeded CreateRoomActivity; its presenter is PresenterCreateRoom.
   */
  private final class CreateRoomActivitySubcomponentImpl
      implements BindModule_CreateRoomActivity.CreateRoomActivitySubcomponent {
    private CreateRoomActivity seedInstance;

    private CreateRoomActivitySubcomponentImpl(CreateRoomActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Each call builds a separate PresenterCreateRoom.
     */
    private PresenterCreateRoom getPresenterCreateRoom() {
      return new PresenterCreateRoom(seedInstance);
    }

    private void initialize(final CreateRoomActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(CreateRoomActivity instance) {
      injectCreateRoomActivity(instance);
    }

    /**
     * Activity order: androidx fragment injector, framework fragment injector, presenter.
     */
    private CreateRoomActivity injectCreateRoomActivity(CreateRoomActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      CreateRoomActivity_MembersInjector.injectPresenter(instance, getPresenterCreateRoom());
      return instance;
    }
  }

  /**
   * Builder for ParkingLotActivity.
   */
  private final class ParkingLotActivitySubcomponentBuilder
      extends BindModule_ParkingLotActivity.ParkingLotActivitySubcomponent.Builder {
    private ParkingLotActivity seedInstance;

    @Override
    public BindModule_ParkingLotActivity.ParkingLotActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            ParkingLotActivity.class.getCanonicalName() + " must be set");
      }
      return new ParkingLotActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ParkingLotActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Subcomponent for one ParkingLotActivity.
   */
  private final class ParkingLotActivitySubcomponentImpl
      implements BindModule_ParkingLotActivity.ParkingLotActivitySubcomponent {
    private ParkingLotActivity seedInstance;

    private ParkingLotActivitySubcomponentImpl(ParkingLotActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Fresh PresenterParkingLot wrapping the seeded activity.
     */
    private PresenterParkingLot getPresenterParkingLot() {
      return new PresenterParkingLot(seedInstance);
    }

    private void initialize(final ParkingLotActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(ParkingLotActivity instance) {
      injectParkingLotActivity(instance);
    }

    /**
     * Two dispatcher builds, then the PresenterParkingLot.
     */
    private ParkingLotActivity injectParkingLotActivity(ParkingLotActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      ParkingLotActivity_MembersInjector.injectPresenter(instance, getPresenterParkingLot());
      return instance;
    }
  }

  /**
   * Builder for DynamicPublishActivity.
   */
  private final class DynamicPublishActivitySubcomponentBuilder
      extends BindModule_DynamicPublishActivity.DynamicPublishActivitySubcomponent.Builder {
    private DynamicPublishActivity seedInstance;

    @Override
    public BindModule_DynamicPublishActivity.DynamicPublishActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            DynamicPublishActivity.class.getCanonicalName() + " must be set");
      }
      return new DynamicPublishActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(DynamicPublishActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Holds one DynamicPublishActivity for PresenterDynamicPublish.
   */
  private final class DynamicPublishActivitySubcomponentImpl
      implements BindModule_DynamicPublishActivity.DynamicPublishActivitySubcomponent {
    private DynamicPublishActivity seedInstance;

    private DynamicPublishActivitySubcomponentImpl(
        DynamicPublishActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * A new PresenterDynamicPublish each call.
     */
    private PresenterDynamicPublish getPresenterDynamicPublish() {
      return new PresenterDynamicPublish(seedInstance);
    }

    private void initialize(final DynamicPublishActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(DynamicPublishActivity instance) {
      injectDynamicPublishActivity(instance);
    }

    /**
     * Sets both fragment injectors and then the presenter.
     */
    private DynamicPublishActivity injectDynamicPublishActivity(DynamicPublishActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      DynamicPublishActivity_MembersInjector.injectPresenter(
          instance, getPresenterDynamicPublish());
      return instance;
    }
  }

  /**
   * Builder for DynamicTopicListActivity. DynamicTopicDetailActivity has a separate builder.
   */
  private final class DynamicTopicListActivitySubcomponentBuilder
      extends BindModule_DynamicTopicListActivity.DynamicTopicListActivitySubcomponent.Builder {
    private DynamicTopicListActivity seedInstance;

    @Override
    public BindModule_DynamicTopicListActivity.DynamicTopicListActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            DynamicTopicListActivity.class.getCanonicalName() + " must be set");
      }
      return new DynamicTopicListActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(DynamicTopicListActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Subcomponent that pairs DynamicTopicListActivity with PresenterDynamicTopicList.
   */
  private final class DynamicTopicListActivitySubcomponentImpl
      implements BindModule_DynamicTopicListActivity.DynamicTopicListActivitySubcomponent {
    private DynamicTopicListActivity seedInstance;

    private DynamicTopicListActivitySubcomponentImpl(
        DynamicTopicListActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Returns a new PresenterDynamicTopicList per call.
     */
    private PresenterDynamicTopicList getPresenterDynamicTopicList() {
      return new PresenterDynamicTopicList(seedInstance);
    }

    private void initialize(final DynamicTopicListActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(DynamicTopicListActivity instance) {
      injectDynamicTopicListActivity(instance);
    }

    /**
     * Activity injection with two map builds before the presenter is set.
     */
    private DynamicTopicListActivity injectDynamicTopicListActivity(
        DynamicTopicListActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      DynamicTopicListActivity_MembersInjector.injectPresenter(
          instance, getPresenterDynamicTopicList());
      return instance;
    }
  }

  /**
   * Builder for DynamicListFragment, which the tab-named module BindModule_TabDynamicFragment
   * declares.
   */
  private final class DynamicListFragmentSubcomponentBuilder
      extends BindModule_TabDynamicFragment.DynamicListFragmentSubcomponent.Builder {
    private DynamicListFragment seedInstance;

    @Override
    public BindModule_TabDynamicFragment.DynamicListFragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            DynamicListFragment.class.getCanonicalName() + " must be set");
      }
      return new DynamicListFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(DynamicListFragment instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Fragment subcomponent that gives DynamicListFragment a PresenterDynamicList.
   */
  private final class DynamicListFragmentSubcomponentImpl
      implements BindModule_TabDynamicFragment.DynamicListFragmentSubcomponent {
    private DynamicListFragment seedInstance;

    private DynamicListFragmentSubcomponentImpl(DynamicListFragmentSubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * New PresenterDynamicList around the seeded fragment.
     */
    private PresenterDynamicList getPresenterDynamicList() {
      return new PresenterDynamicList(seedInstance);
    }

    private void initialize(final DynamicListFragmentSubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(DynamicListFragment instance) {
      injectDynamicListFragment(instance);
    }

    /**
     * Child fragment injector, then presenter.
     */
    private DynamicListFragment injectDynamicListFragment(DynamicListFragment instance) {
      DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DynamicListFragment_MembersInjector.injectPresenter(instance, getPresenterDynamicList());
      return instance;
    }
  }

  /**
   * Builder for DynamicActivity.
   */
  private final class DynamicActivitySubcomponentBuilder
      extends BindModule_DynamicActivity.DynamicActivitySubcomponent.Builder {
    private DynamicActivity seedInstance;

    @Override
    public BindModule_DynamicActivity.DynamicActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(DynamicActivity.class.getCanonicalName() + " must be set");
      }
      return new DynamicActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(DynamicActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Holds one DynamicActivity and builds its PresenterDynamic.
   */
  private final class DynamicActivitySubcomponentImpl
      implements BindModule_DynamicActivity.DynamicActivitySubcomponent {
    private DynamicActivity seedInstance;

    private DynamicActivitySubcomponentImpl(DynamicActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Each call constructs a new PresenterDynamic. CommentDetailActivity's subcomponent builds the
     * same class from its own activity.
     */
    private PresenterDynamic getPresenterDynamic() {
      return new PresenterDynamic(seedInstance);
    }

    private void initialize(final DynamicActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(DynamicActivity instance) {
      injectDynamicActivity(instance);
    }

    /**
     * Both fragment dispatchers, then PresenterDynamic.
     */
    private DynamicActivity injectDynamicActivity(DynamicActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      DynamicActivity_MembersInjector.injectPresenter(instance, getPresenterDynamic());
      return instance;
    }
  }

  /**
   * Builder for CommentDetailActivity.
   */
  private final class CommentDetailActivitySubcomponentBuilder
      extends BindModule_CommentDetailActivity.CommentDetailActivitySubcomponent.Builder {
    private CommentDetailActivity seedInstance;

    @Override
    public BindModule_CommentDetailActivity.CommentDetailActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            CommentDetailActivity.class.getCanonicalName() + " must be set");
      }
      return new CommentDetailActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(CommentDetailActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Subcomponent for CommentDetailActivity. Its presenter method has the same name and return type
   * as DynamicActivity's, but it reads this class's own seed.
   */
  private final class CommentDetailActivitySubcomponentImpl
      implements BindModule_CommentDetailActivity.CommentDetailActivitySubcomponent {
    private CommentDetailActivity seedInstance;

    private CommentDetailActivitySubcomponentImpl(
        CommentDetailActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Passes the seeded CommentDetailActivity to the PresenterDynamic constructor, so that
     * constructor accepts this activity as well as DynamicActivity.
     */
    private PresenterDynamic getPresenterDynamic() {
      return new PresenterDynamic(seedInstance);
    }

    private void initialize(final CommentDetailActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(CommentDetailActivity instance) {
      injectCommentDetailActivity(instance);
    }

    /**
     * Activity sequence; the last step stores the PresenterDynamic through
     * CommentDetailActivity_MembersInjector.
     */
    private CommentDetailActivity injectCommentDetailActivity(CommentDetailActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      // The presenter assigned here is a new instance, separate from any DynamicActivity's.
      CommentDetailActivity_MembersInjector.injectPresenter(instance, getPresenterDynamic());
      return instance;
    }
  }

  /**
   * Builder for ProfileDynamicFragment.
   */
  private final class ProfileDynamicFragmentSubcomponentBuilder
      extends BindModule_ProfileDynamicFragment.ProfileDynamicFragmentSubcomponent.Builder {
    private ProfileDynamicFragment seedInstance;

    @Override
    public BindModule_ProfileDynamicFragment.ProfileDynamicFragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            ProfileDynamicFragment.class.getCanonicalName() + " must be set");
      }
      return new ProfileDynamicFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ProfileDynamicFragment instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Fragment subcomponent for ProfileDynamicFragment; its presenter is PresenterProfileDynamic,
   * not the PresenterProfile of ProfileActivity.
   */
  private final class ProfileDynamicFragmentSubcomponentImpl
      implements BindModule_ProfileDynamicFragment.ProfileDynamicFragmentSubcomponent {
    private ProfileDynamicFragment seedInstance;

    private ProfileDynamicFragmentSubcomponentImpl(
        ProfileDynamicFragmentSubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * New PresenterProfileDynamic per call.
     */
    private PresenterProfileDynamic getPresenterProfileDynamic() {
      return new PresenterProfileDynamic(seedInstance);
    }

    private void initialize(final ProfileDynamicFragmentSubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(ProfileDynamicFragment instance) {
      injectProfileDynamicFragment(instance);
    }

    /**
     * Child fragment injector, then presenter.
     */
    private ProfileDynamicFragment injectProfileDynamicFragment(ProfileDynamicFragment instance) {
      DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      ProfileDynamicFragment_MembersInjector.injectPresenter(
          instance, getPresenterProfileDynamic());
      return instance;
    }
  }

  /**
   * Builder for DynamicMessageActivity.
   */
  private final class DynamicMessageActivitySubcomponentBuilder
      extends BindModule_DynamicMessageActivity.DynamicMessageActivitySubcomponent.Builder {
    private DynamicMessageActivity seedInstance;

    @Override
    public BindModule_DynamicMessageActivity.DynamicMessageActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            DynamicMessageActivity.class.getCanonicalName() + " must be set");
      }
      return new DynamicMessageActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(DynamicMessageActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Holds the seeded DynamicMessageActivity.
   */
  private final class DynamicMessageActivitySubcomponentImpl
      implements BindModule_DynamicMessageActivity.DynamicMessageActivitySubcomponent {
    private DynamicMessageActivity seedInstance;

    private DynamicMessageActivitySubcomponentImpl(
        DynamicMessageActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Fresh PresenterDynamicMessage each call.
     */
    private PresenterDynamicMessage getPresenterDynamicMessage() {
      return new PresenterDynamicMessage(seedInstance);
    }

    private void initialize(final DynamicMessageActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(DynamicMessageActivity instance) {
      injectDynamicMessageActivity(instance);
    }

    /**
     * Two fragment dispatchers, then the PresenterDynamicMessage.
     */
    private DynamicMessageActivity injectDynamicMessageActivity(DynamicMessageActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      DynamicMessageActivity_MembersInjector.injectPresenter(
          instance, getPresenterDynamicMessage());
      return instance;
    }
  }

  /**
   * Builder for DynamicTopicDetailActivity.
   */
  private final class DynamicTopicDetailActivitySubcomponentBuilder
      extends BindModule_DynamicTopicDetailActivity.DynamicTopicDetailActivitySubcomponent.Builder {
    private DynamicTopicDetailActivity seedInstance;

    @Override
    public BindModule_DynamicTopicDetailActivity.DynamicTopicDetailActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            DynamicTopicDetailActivity.class.getCanonicalName() + " must be set");
      }
      return new DynamicTopicDetailActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(DynamicTopicDetailActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Subcomponent that pairs DynamicTopicDetailActivity with PresenterDynamicTopicDetail.
   */
  private final class DynamicTopicDetailActivitySubcomponentImpl
      implements BindModule_DynamicTopicDetailActivity.DynamicTopicDetailActivitySubcomponent {
    private DynamicTopicDetailActivity seedInstance;

    private DynamicTopicDetailActivitySubcomponentImpl(
        DynamicTopicDetailActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Constructs a new PresenterDynamicTopicDetail from the seeded activity.
     */
    private PresenterDynamicTopicDetail getPresenterDynamicTopicDetail() {
      return new PresenterDynamicTopicDetail(seedInstance);
    }

    private void initialize(final DynamicTopicDetailActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(DynamicTopicDetailActivity instance) {
      injectDynamicTopicDetailActivity(instance);
    }

    /**
     * Activity path: androidx fragment injector, framework fragment injector, then presenter.
     */
    private DynamicTopicDetailActivity injectDynamicTopicDetailActivity(
        DynamicTopicDetailActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      DynamicTopicDetailActivity_MembersInjector.injectPresenter(
          instance, getPresenterDynamicTopicDetail());
      return instance;
    }
  }

  /**
   * Builder for FriendMatchFragment.
   */
  private final class FriendMatchFragmentSubcomponentBuilder
      extends BindModule_FriendMatchFragment.FriendMatchFragmentSubcomponent.Builder {
    private FriendMatchFragment seedInstance;

    @Override
    public BindModule_FriendMatchFragment.FriendMatchFragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            FriendMatchFragment.class.getCanonicalName() + " must be set");
      }
      return new FriendMatchFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(FriendMatchFragment instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Fragment subcomponent that gives FriendMatchFragment a PresenterFriendMatch.
   */
  private final class FriendMatchFragmentSubcomponentImpl
      implements BindModule_FriendMatchFragment.FriendMatchFragmentSubcomponent {
    private FriendMatchFragment seedInstance;

    private FriendMatchFragmentSubcomponentImpl(
        FriendMatchFragmentSubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * New PresenterFriendMatch per call.
     */
    private PresenterFriendMatch getPresenterFriendMatch() {
      return new PresenterFriendMatch(seedInstance);
    }

    private void initialize(final FriendMatchFragmentSubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(FriendMatchFragment instance) {
      injectFriendMatchFragment(instance);
    }

    /**
     * One androidx dispatcher, then the presenter.
     */
    private FriendMatchFragment injectFriendMatchFragment(FriendMatchFragment instance) {
      DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      FriendMatchFragment_MembersInjector.injectPresenter(instance, getPresenterFriendMatch());
      return instance;
    }
  }

  /**
   * Builder for BlackListFragment, separate from the ShieldListFragment builder.
   */
  private final class BlackListFragmentSubcomponentBuilder
      extends BindModule_BlackListFragment.BlackListFragmentSubcomponent.Builder {
    private BlackListFragment seedInstance;

    @Override
    public BindModule_BlackListFragment.BlackListFragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            BlackListFragment.class.getCanonicalName() + " must be set");
      }
      return new BlackListFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(BlackListFragment instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Holds one BlackListFragment for its PresenterBlackList.
   */
  private final class BlackListFragmentSubcomponentImpl
      implements BindModule_BlackListFragment.BlackListFragmentSubcomponent {
    private BlackListFragment seedInstance;

    private BlackListFragmentSubcomponentImpl(BlackListFragmentSubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Fresh PresenterBlackList each call.
     */
    private PresenterBlackList getPresenterBlackList() {
      return new PresenterBlackList(seedInstance);
    }

    private void initialize(final BlackListFragmentSubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(BlackListFragment instance) {
      injectBlackListFragment(instance);
    }

    /**
     * Child fragment injector first, presenter second.
     */
    private BlackListFragment injectBlackListFragment(BlackListFragment instance) {
      DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      BlackListFragment_MembersInjector.injectPresenter(instance, getPresenterBlackList());
      return instance;
    }
  }

  /**
   * Builder for ShieldListFragment.
   */
  private final class ShieldListFragmentSubcomponentBuilder
      extends BindModule_ShieldListFragment.ShieldListFragmentSubcomponent.Builder {
    private ShieldListFragment seedInstance;

    @Override
    public BindModule_ShieldListFragment.ShieldListFragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            ShieldListFragment.class.getCanonicalName() + " must be set");
      }
      return new ShieldListFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ShieldListFragment instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Fragment subcomponent that pairs ShieldListFragment with PresenterShieldList.
   */
  private final class ShieldListFragmentSubcomponentImpl
      implements BindModule_ShieldListFragment.ShieldListFragmentSubcomponent {
    private ShieldListFragment seedInstance;

    private ShieldListFragmentSubcomponentImpl(ShieldListFragmentSubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Returns a new PresenterShieldList around the seeded fragment.
     */
    private PresenterShieldList getPresenterShieldList() {
      return new PresenterShieldList(seedInstance);
    }

    private void initialize(final ShieldListFragmentSubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(ShieldListFragment instance) {
      injectShieldListFragment(instance);
    }

    /**
     * Same fragment path: one map build, then the presenter.
     */
    private ShieldListFragment injectShieldListFragment(ShieldListFragment instance) {
      DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      ShieldListFragment_MembersInjector.injectPresenter(instance, getPresenterShieldList());
      return instance;
    }
  }

  /**
   * Builder for MedalActivity.
   */
  private final class MedalActivitySubcomponentBuilder
      extends BindModule_MedalActivity.MedalActivitySubcomponent.Builder {
    private MedalActivity seedInstance;

    @Override
    public BindModule_MedalActivity.MedalActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(MedalActivity.class.getCanonicalName() + " must be set");
      }
      return new MedalActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MedalActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Holds the seeded MedalActivity; MedalRankingActivity has its own subcomponent and presenter.
   */
  private final class MedalActivitySubcomponentImpl
      implements BindModule_MedalActivity.MedalActivitySubcomponent {
    private MedalActivity seedInstance;

    private MedalActivitySubcomponentImpl(MedalActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * New PresenterMedal per call.
     */
    private PresenterMedal getPresenterMedal() {
      return new PresenterMedal(seedInstance);
    }

    private void initialize(final MedalActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(MedalActivity instance) {
      injectMedalActivity(instance);
    }

    /**
     * Both fragment dispatchers, then PresenterMedal.
     */
    private MedalActivity injectMedalActivity(MedalActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      MedalActivity_MembersInjector.injectPresenter(instance, getPresenterMedal());
      return instance;
    }
  }

  /**
   * Builder for MedalRankingActivity, the last activity builder in this component.
   */
  private final class MedalRankingActivitySubcomponentBuilder
      extends BindModule_MedalRankingActivity.MedalRankingActivitySubcomponent.Builder {
    private MedalRankingActivity seedInstance;

    @Override
    public BindModule_MedalRankingActivity.MedalRankingActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            MedalRankingActivity.class.getCanonicalName() + " must be set");
      }
      return new MedalRankingActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MedalRankingActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Subcomponent that pairs MedalRankingActivity with PresenterMedalRanking.
   */
  private final class MedalRankingActivitySubcomponentImpl
      implements BindModule_MedalRankingActivity.MedalRankingActivitySubcomponent {
    private MedalRankingActivity seedInstance;

    private MedalRankingActivitySubcomponentImpl(
        MedalRankingActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Each call constructs a separate PresenterMedalRanking.
     */
    private PresenterMedalRanking getPresenterMedalRanking() {
      return new PresenterMedalRanking(seedInstance);
    }

    private void initialize(final MedalRankingActivitySubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(MedalRankingActivity instance) {
      injectMedalRankingActivity(instance);
    }

    /**
     * Activity injection: two map builds, then the presenter.
     */
    private MedalRankingActivity injectMedalRankingActivity(MedalRankingActivity instance) {
      DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      MedalRankingActivity_MembersInjector.injectPresenter(
          instance, getPresenterMedalRanking());
      return instance;
    }
  }

  /**
   * Builder for LudoFragment.
   */
  private final class LudoFragmentSubcomponentBuilder
      extends BindModule_LudoFragment.LudoFragmentSubcomponent.Builder {
    private LudoFragment seedInstance;

    @Override
    public BindModule_LudoFragment.LudoFragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(LudoFragment.class.getCanonicalName() + " must be set");
      }
      return new LudoFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(LudoFragment instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Fragment subcomponent that gives LudoFragment a PresenterLudo.
   */
  private final class LudoFragmentSubcomponentImpl
      implements BindModule_LudoFragment.LudoFragmentSubcomponent {
    private LudoFragment seedInstance;

    private LudoFragmentSubcomponentImpl(LudoFragmentSubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Fresh PresenterLudo from the seeded fragment.
     */
    private PresenterLudo getPresenterLudo() {
      return new PresenterLudo(seedInstance);
    }

    private void initialize(final LudoFragmentSubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(LudoFragment instance) {
      injectLudoFragment(instance);
    }

    /**
     * Child fragment injector, then presenter.
     */
    private LudoFragment injectLudoFragment(LudoFragment instance) {
      DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      LudoFragment_MembersInjector.injectPresenter(instance, getPresenterLudo());
      return instance;
    }
  }

  /**
   * Builder for LudoRankingFragment, the last of the 50 subcomponent builders.
   */
  private final class LudoRankingFragmentSubcomponentBuilder
      extends BindModule_LudoRankingFragment.LudoRankingFragmentSubcomponent.Builder {
    private LudoRankingFragment seedInstance;

    @Override
    public BindModule_LudoRankingFragment.LudoRankingFragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            LudoRankingFragment.class.getCanonicalName() + " must be set");
      }
      return new LudoRankingFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(LudoRankingFragment instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Holds one LudoRankingFragment for its PresenterLudoRanking.
   */
  private final class LudoRankingFragmentSubcomponentImpl
      implements BindModule_LudoRankingFragment.LudoRankingFragmentSubcomponent {
    private LudoRankingFragment seedInstance;

    private LudoRankingFragmentSubcomponentImpl(LudoRankingFragmentSubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * New PresenterLudoRanking per call.
     */
    private PresenterLudoRanking getPresenterLudoRanking() {
      return new PresenterLudoRanking(seedInstance);
    }

    private void initialize(final LudoRankingFragmentSubcomponentBuilder builder) {
      this.seedInstance = builder.seedInstance;
    }

    @Override
    public void inject(LudoRankingFragment instance) {
      injectLudoRankingFragment(instance);
    }

    /**
     * Fragment path: the androidx dispatcher for child fragments, then the presenter.
     */
    private LudoRankingFragment injectLudoRankingFragment(LudoRankingFragment instance) {
      DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment2());
      LudoRankingFragment_MembersInjector.injectPresenter(instance, getPresenterLudoRanking());
      return instance;
    }
  }

  /**
   * Carries no modules or settings; it exists so build() can reach the component's private
   * constructor.
   */
  public static final class Builder {
    /**
     * Private, so callers go through DaggerAppComponent.builder() or create().
     */
    private Builder() {}

    /**
     * Returns a new component on each call. The builder holds nothing, so reusing it gives
     * independent components.
     */
    public AppComponent build() {
      return new DaggerAppComponent(this);
    }
  }
}
