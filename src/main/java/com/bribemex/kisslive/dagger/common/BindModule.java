/*
 * Declares one parameterless abstract method per activity or fragment type, each returning that
 * type and marked non-null, so the class is a plain catalogue with no state and no call order.
 * Companion classes in this package, such as BindModule_MainActivity, take the method's name. Each
 * pairs the type with a subcomponent whose builder is bound as its AndroidInjector factory. The
 * banner comments only group entries by screen area, and declaration order means nothing to Java.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.room.ranking_list.contribute.RoomContributeFragment;
import com.bribemex.kisslive.room.ranking_list.popularity.RoomPopularityFragment;
import com.bribemex.kisslive.ui.activity.CommentDetailActivity;
import com.bribemex.kisslive.ui.activity.CreateRoomActivity;
import com.bribemex.kisslive.ui.activity.DynamicActivity;
import com.bribemex.kisslive.ui.activity.DynamicMessageActivity;
import com.bribemex.kisslive.ui.activity.DynamicPublishActivity;
import com.bribemex.kisslive.ui.activity.DynamicTopicDetailActivity;
import com.bribemex.kisslive.ui.activity.DynamicTopicListActivity;
import com.bribemex.kisslive.ui.activity.EmailLoginActivity;
import com.bribemex.kisslive.ui.activity.ForgetPasswordActivity;
import com.bribemex.kisslive.ui.activity.FriendsRequestsActivity;
import com.bribemex.kisslive.ui.activity.FriendsRequestsFragment;
import com.bribemex.kisslive.ui.activity.HomeSearchActivity;
import com.bribemex.kisslive.ui.activity.LoginActivity;
import com.bribemex.kisslive.ui.activity.MainActivity;
import com.bribemex.kisslive.ui.activity.MedalActivity;
import com.bribemex.kisslive.ui.activity.MedalRankingActivity;
import com.bribemex.kisslive.ui.activity.ParkingLotActivity;
import com.bribemex.kisslive.ui.activity.PhoneBindActivity;
import com.bribemex.kisslive.ui.activity.PhoneLoginActivity;
import com.bribemex.kisslive.ui.activity.PhoneLoginActivityNew;
import com.bribemex.kisslive.ui.activity.PhoneRegisterActivityNew;
import com.bribemex.kisslive.ui.activity.ProfileActivity;
import com.bribemex.kisslive.ui.activity.ProfileSettingActivity;
import com.bribemex.kisslive.ui.activity.SVIPActivity;
import com.bribemex.kisslive.ui.activity.SVIPDetailsActivity;
import com.bribemex.kisslive.ui.activity.SVIPRankingActivity;
import com.bribemex.kisslive.ui.activity.SettingActivity;
import com.bribemex.kisslive.ui.activity.SplashActivity;
import com.bribemex.kisslive.ui.activity.TaskCenterActivity;
import com.bribemex.kisslive.ui.activity.WalletDetailActivity;
import com.bribemex.kisslive.ui.activity.WarmUpRankingActivity;
import com.bribemex.kisslive.ui.activity.WorldRoomListActivity;
import com.bribemex.kisslive.ui.fragment.AboutRoomListFragment;
import com.bribemex.kisslive.ui.fragment.BlackListFragment;
import com.bribemex.kisslive.ui.fragment.DynamicListFragment;
import com.bribemex.kisslive.ui.fragment.FriendMatchFragment;
import com.bribemex.kisslive.ui.fragment.GoldDetailFragment;
import com.bribemex.kisslive.ui.fragment.HomeAboutFragment;
import com.bribemex.kisslive.ui.fragment.HomeWholeFragment;
import com.bribemex.kisslive.ui.fragment.HomeWorldFragment;
import com.bribemex.kisslive.ui.fragment.LudoFragment;
import com.bribemex.kisslive.ui.fragment.LudoRankingFragment;
import com.bribemex.kisslive.ui.fragment.NearbyFragment;
import com.bribemex.kisslive.ui.fragment.ProfileDynamicFragment;
import com.bribemex.kisslive.ui.fragment.RoomInviteFragment;
import com.bribemex.kisslive.ui.fragment.ShieldListFragment;
import com.bribemex.kisslive.ui.fragment.TabHomeFragment;
import com.bribemex.kisslive.ui.fragment.WholeRoomListFragment;

import org.jetbrains.annotations.NotNull;

public abstract class BindModule {

    @NotNull
    public abstract MainActivity MainActivity();


    ///////////////////////////////////  Dynamic  ////////////////////////////////////////////////


    @NotNull
    public abstract CommentDetailActivity CommentDetailActivity();

    @NotNull
    public abstract DynamicPublishActivity DynamicPublishActivity();

    @NotNull
    public abstract DynamicTopicDetailActivity DynamicTopicDetailActivity();

    @NotNull
    public abstract DynamicTopicListActivity DynamicTopicListActivity();

    @NotNull
    public abstract DynamicMessageActivity DynamicMessageActivity();

    /**
     * FriendsRequestsActivity and the fragment below are separate types, so each needs its own
     * entry even though they sit side by side in the Dynamic group.
     */
    @NotNull
    public abstract FriendsRequestsActivity FriendsRequestsActivity();

    /**
     * This fragment type is imported from the ui.activity package, not ui.fragment. Its companion
     * class must import the same path, or it would name a different type.
     */
    @NotNull
    public abstract FriendsRequestsFragment FriendsRequestsFragment();


    ///////////////////////////////////  HomeActivity  ///////////////////////////////////////////

    @NotNull
    public abstract HomeSearchActivity HomeSearchActivity();

    ///////////////////////////////////  HomeFragment  ///////////////////////////////////////////

    @NotNull
    public abstract HomeAboutFragment HomeAboutFragment();

    @NotNull
    public abstract HomeWorldFragment HomeWorldFragment();

    @NotNull
    public abstract HomeWholeFragment HomeWholeFragment();

    ///////////////////////////////////  LudoFragment   ///////////////////////////////////////////
    @NotNull
    public abstract LudoFragment LudoFragment();

    @NotNull
    public abstract LudoRankingFragment LudoRankingFragment();



    ///////////////////////////////////  RoomFragment  ///////////////////////////////////////////

    @NotNull
    public abstract RoomPopularityFragment RoomPopularityFragment();

    /**
     * Unlike the other entries, this one and RoomPopularityFragment come from room.ranking_list
     * packages rather than ui.activity or ui.fragment.
     */
    @NotNull
    public abstract RoomContributeFragment RoomContributeFragment();

    @NotNull
    public abstract RoomInviteFragment RoomInviteFragment();

    ///////////////////////////////////  TabFragment  ///////////////////////////////////////////

    @NotNull
    public abstract DynamicListFragment TabDynamicFragment();

    /**
     * The Tab group mixes naming: the entry above is named TabDynamicFragment but returns
     * DynamicListFragment, so a method name and its type name can differ.
     */
    @NotNull
    public abstract TabHomeFragment TabHomeFragment();

    ///////////////////////////////////  NearbyFragment  ////////////////////////////////////////


    @NotNull
    public abstract NearbyFragment tabNearbyFragment();


    ///////////////////////////////////  ProfileFragment  ///////////////////////////////////////////

    @NotNull
    public abstract ProfileDynamicFragment ProfileDynamicFragment();

    ///////////////////////////////////  Splash  ////////////////////////////////////////////////

    @NotNull
    public abstract SplashActivity SplashActivity();

    @NotNull
    public abstract TaskCenterActivity TaskCenterActivity();

    /**
     * Method name and type differ here too: the entry is WalletDetailFragment but returns
     * GoldDetailFragment. When tracing this entry, search by the method name, not the type.
     */
    @NotNull
    public abstract GoldDetailFragment WalletDetailFragment();

    @NotNull
    public abstract WalletDetailActivity WalletDetailActivity();

    @NotNull
    public abstract AboutRoomListFragment AboutRoomListFragment();

    /**
     * The login-related screens from here to PhoneRegisterActivityNew each get their own entry.
     * The New variants are distinct classes, and both the old and the New forms are declared.
     */
    @NotNull
    public abstract LoginActivity LoginActivity();

    @NotNull
    public abstract PhoneBindActivity PhoneBindActivity();

    @NotNull
    public abstract PhoneLoginActivity PhoneLoginActivity();

    @NotNull
    public abstract PhoneLoginActivityNew PhoneLoginActivityNew();

    @NotNull
    public abstract PhoneRegisterActivityNew PhoneRegisterActivityNew();

    /**
     * WholeRoomListFragment and WorldRoomListActivity are separate entries: one is a fragment from
     * ui.fragment, the other an activity from ui.activity.
     */
    @NotNull
    public abstract WholeRoomListFragment WholeRoomListFragment();

    @NotNull
    public abstract WorldRoomListActivity WorldRoomListActivity();

    @NotNull
    public abstract CreateRoomActivity CreateRoomActivity();

    @NotNull
    public abstract ProfileActivity ProfileActivity();

    @NotNull
    public abstract ProfileSettingActivity ProfileSettingActivity();

    @NotNull
    public abstract ParkingLotActivity ParkingLotActivity();

    @NotNull
    public abstract MedalActivity MedalActivity();

    @NotNull
    public abstract WarmUpRankingActivity WarmUpRankingActivity();

    @NotNull
    public abstract SVIPActivity SVIPActivity();

    @NotNull
    public abstract SVIPDetailsActivity SVIPDetailsActivity();

    @NotNull
    public abstract MedalRankingActivity MedalRankingActivity();

    @NotNull
    public abstract SVIPRankingActivity SVIPRankingActivity();

    @NotNull
    public abstract EmailLoginActivity EmailLoginActivity();

    @NotNull
    public abstract ForgetPasswordActivity ForgetPasswordActivity();

    @NotNull
    public abstract DynamicActivity DynamicActivity();

    @NotNull
    public abstract SettingActivity SettingActivity();

    /**
     * The last three entries are all fragments from ui.fragment, placed after the activities;
     * their position has no effect because Java does not order methods.
     */
    @NotNull
    public abstract FriendMatchFragment FriendMatchFragment();

    @NotNull
    public abstract BlackListFragment BlackListFragment();

    @NotNull
    public abstract ShieldListFragment ShieldListFragment();

}
