/*
 * Binds rows of a nearby-users list in two passes. convert runs on each bind and fills the avatar,
 * the tap handlers, the live badge, sex and age, distance with online text, the home country, and
 * either the description or one row of tags. onViewAttachedToWindow runs each time a row reaches
 * the window. It looks the entity up again by layout position and fills the name, the level badges
 * and a horizontal medal list. Both passes read the same entity from the adapter's data list, so
 * that list must stay in step with the shown positions.
 */
package com.bribemex.kisslive.ui.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.model.InterestEntity
import com.bribemex.kisslive.model.PurposeEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespNearbyUser
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.ui.view.AvatarView
import com.bribemex.kisslive.ui.view.CharmView
import com.bribemex.kisslive.ui.view.CountryView
import com.bribemex.kisslive.ui.view.ListLiveView
import com.bribemex.kisslive.ui.view.NobilityView
import com.bribemex.kisslive.ui.view.SVipView
import com.bribemex.kisslive.ui.view.SexAgeView
import com.bribemex.kisslive.ui.view.UserNameView
import com.bribemex.kisslive.ui.view.VipView
import com.bribemex.kisslive.ui.view.flowlayout.FlowTagLayout
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.getDpInt

import org.greenrobot.eventbus.EventBus

class NearbyUsersAdapter(data: List<RespNearbyUser.NearbyUsersEntity>) :
        BaseQuickAdapter<RespNearbyUser.NearbyUsersEntity, BaseViewHolder>(
                R.layout.item_nearby_users, data){

        @SuppressLint("SetTextI18n")
        override fun convert(helper: BaseViewHolder?, item: RespNearbyUser.NearbyUsersEntity?) {

            // A tap on the avatar only opens the profile, while a tap on the body may join a room
            // instead; TouchUtil.isFastClick filters out repeated avatar taps.
            helper?.getView<AvatarView>(R.id.avatarIv)?.apply {
                updateAvatar(item?.headImg,"_200x200_0_100")
                updateBorder(
                    svgaUrl = item?.headDress?.headerDressAnimationUrl,
                    picUrl = item?.headDress?.imageUrl,
                    nickName = item?.nickName ?: ""
                )
                setOnClickListener {
                    if (!TouchUtil.isFastClick()) {
                        Navigator.navToProfile(mContext, item?.userId)
                    }
                }
            }

            // A body tap picks one of two targets. A user with a non-blank inRoomId posts
            // EventJoinRoom to whatever listens on the default EventBus; otherwise the profile
            // opens. Both cases log the tap first, and the position argument is layoutPosition
            // divided by 20 in integer division, so position 45 is sent as "2".
            helper?.getView<ViewGroup>(R.id.bodyLay)?.run {
                setOnClickListener {
                    if (!item?.inRoomId.isNullOrBlank()) {
                        AppApi.uploadBehavior("附近的人", null, "点击", "聊天室", item?.inRoomId, (helper.layoutPosition / 20).toString(), item?.userId)
                        EventBus.getDefault().post(EventJoinRoom(item?.inRoomId, item?.userId, item?.headImg ?: ""))
                    } else {
                        AppApi.uploadBehavior("附近的人", null, "点击", "个人资料", "否", (helper.layoutPosition / 20).toString(), item?.userId)
                        Navigator.navToProfile(mContext, item?.userId)
                    }
                }
            }

            helper?.getView<ListLiveView>(R.id.liveView)?.run {
                // Without a room id the badge is hidden; with one it is shown, and it is passed
                // true only when isPrivate equals the string "1".
                if(item?.inRoomId.isNullOrEmpty()){
                    hide()
                }else{
                    show(item?.isPrivate == "1")
                }
            }

            helper?.getView<SexAgeView>(R.id.sexAgeTv)?.run {
                setSexAndAge(item?.sex,item?.age)
            }

            helper?.getTextView(R.id.distanceTv)?.run {
                // A null field is printed as the word null inside the template, e.g. "null |
                // null".
                text = "${item?.distance} | ${item?.onlineMsg}"
            }

            helper?.getView<CountryView>(R.id.countryView)?.setData(item?.hometownCircularIcon, item?.hometownAbbreviation)


            // Rows are recycled, so the tag layout and the description are cleared first;
            // otherwise a previous user's tags or text would stay on this row.
            helper?.getView<FlowTagLayout>(R.id.tagLayout)?.visibility = View.GONE
            helper?.getTextView(R.id.descriptionTv)?.run { text="" }

            // The order is: a non-blank description wins, then purposes, then interests; if none
            // applies, the row keeps the cleared state set above.
            if (!item?.descr.isNullOrBlank()) {
                helper?.getTextView(R.id.descriptionTv)?.text = item?.descr
            } else {
                val purpose = item?.purposes
                // Tags need a non-empty list and a positive limit from CommonInfoProvider; here
                // the limit is only compared with zero.
                if(item != null && !purpose.isNullOrEmpty() && CommonInfoProvider.maxPurposesLength > 0) {
                    // The entity's purposes are overwritten with a one-element list holding the
                    // first purpose, so only that tag is shown, and any later bind of this entity
                    // sees the shortened list.
                    item.purposes = listOf(purpose[0])
                    val adapter = NearbyUserPurposeTagAdapter(mContext)
                    val datas: MutableList<PurposeEntity> = ArrayList()
                    // Codes are turned into labels through a per-language map. Codes without a
                    // label are dropped, and so is every code when the app language has no map, so
                    // datas can be shorter than the source list or empty.
                    val keyValueMap: Map<String, String> = CommonInfoProvider.userInfoPurpose?.get(AppUtil.getAppLanguageString()) ?: emptyMap()
                    for (s in item.purposes) {
                        val v = keyValueMap[s]
                        if (v != null) {
                            datas.add(PurposeEntity(s, v))
                        }
                    }
                    adapter.setData(datas)
                    helper?.getView<FlowTagLayout>(R.id.tagLayout)?.run {
                        setAdapter(adapter)
                        visibility = View.VISIBLE
                    }
                    adapter.notifyDataSetChanged()
                }else{
                    val interest = item?.interests
                    // Interests are the fallback, handled like purposes, but their list is read as
                    // is and not cut down to one entry.
                    if(item != null && !interest.isNullOrEmpty() && CommonInfoProvider.maxInterestsLength > 0) {
                        val adapter = NearbyUserInterestsTagAdapter(mContext)
                        val datas: MutableList<InterestEntity> = ArrayList()
                        val keyValueMap: Map<String, String> = CommonInfoProvider.userInfoInterests?.get(AppUtil.getAppLanguageString()) ?: emptyMap()
                        for (s in interest) {
                            val v = keyValueMap[s]
                            if (v != null) {
                                datas.add(InterestEntity(s, v))
                            }
                        }
                        adapter.setData(datas)
                        helper?.getView<FlowTagLayout>(R.id.tagLayout)?.run {
                            setAdapter(adapter)
                            visibility = View.VISIBLE
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }

        override fun onViewAttachedToWindow(helper: BaseViewHolder) {
            super.onViewAttachedToWindow(helper)
            try {
                // The entity is fetched by layoutPosition because this callback gets only the
                // holder. A position outside data makes the lookup throw; the catch below prints
                // the error, and the rest of this pass stays unbound.
                val item = data[helper.layoutPosition]


                helper.getView<UserNameView>(R.id.userNameTv)?.apply {
                    setName(item.nickName, item.svipLevel, item.nobility, Color.parseColor("#222426"), 15f)
                }
                helper.getView<SVipView>(R.id.sVipView)?.apply {
                    setVipLevel(item.svipLevel)
                }
                helper.getView<NobilityView>(R.id.nobilityView)?.apply {
                    setNobility(item.nobility, true)
                }
                helper.getView<VipView>(R.id.vipView)?.apply {
                    setVipLevel(item?.costLevel)
                }
                helper.getView<CharmView>(R.id.userCharmView)?.apply {
                    setLevel(item?.receiveLevel)
                }

                helper.getView<RecyclerView>(R.id.rvMedals)?.apply {
                    // A fresh layout manager and MedalLittleListAdapter are set on every attach,
                    // so the medal list follows the entity now at this position.
                    layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL,false)
                    adapter = MedalLittleListAdapter(item.medals)
                    val rtl = ViewUtil.isRtl()
                    // The view tag records that the spacing decoration was already added; without
                    // it, each reattach would add another decoration and the gaps would stack. rtl
                    // is captured when the decoration is first created.
                    if (getTag(R.id.tag_item_decoration) != true) {
                        setTag(R.id.tag_item_decoration, true)
                        addItemDecoration(object : RecyclerView.ItemDecoration() {
                            override fun getItemOffsets(
                                outRect: Rect,
                                view: View,
                                parent: RecyclerView,
                                state: RecyclerView.State
                            ) {
                                super.getItemOffsets(outRect, view, parent, state)
                                val position: Int = parent.getChildLayoutPosition(view)
                                // The decoration is added once per list view, so read the current item count
                                val lastPosition = (parent.adapter?.itemCount ?: 0) - 1
                                // A 5dp gap follows every medal except the last: on the right in
                                // left-to-right layouts and on the left in right-to-left ones.
                                // With three medals, positions 0 and 1 get the gap and position 2
                                // gets none.
                                outRect.set(if(rtl && position != lastPosition) 5.getDpInt() else 0, 0, if(!rtl && position != lastPosition) 5.getDpInt() else 0, 0)
                            }
                        })
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
}
