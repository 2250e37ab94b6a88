/*
 * Shows visitor footprint rows. convert lays out each bound row: hidden users get a blurred avatar
 * over an invisible content area, and others get an avatar, a profile click, sex and age, the time
 * since the visit and a live indicator. The name, SVIP, nobility and level badges are filled
 * separately each time a row attaches to the window, using the item at the holder's layout
 * position.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Color
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.FootprintEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.ui.view.ListLiveView
import com.bribemex.kisslive.ui.view.NobilityView
import com.bribemex.kisslive.ui.view.SVipView
import com.bribemex.kisslive.ui.view.SexAgeView
import com.bribemex.kisslive.ui.view.UserNameView
import com.bribemex.kisslive.ui.view.VipView
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.loadByBlur
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.inVisible as invisible

class VisitorsAdapter(data: List<FootprintEntity>) :
    BaseQuickAdapter<FootprintEntity, BaseViewHolder>(R.layout.item_visitors, data) {

    override fun onViewAttachedToWindow(helper: BaseViewHolder) {
        super.onViewAttachedToWindow(helper)
        try {
            // A layout position outside the list throws here, and the catch below prints the
            // error, so the badges are simply not updated and the app does not crash.
            val data = data[helper.layoutPosition]
            helper.getView<UserNameView>(R.id.lt_nick_name)?.apply {
                setName(
                    data?.nickName, data?.svipLevel ?: 0, data?.nobility
                        ?: 0, Color.parseColor("#222426"), 16f
                )
            }
            helper.getView<SVipView>(R.id.svipView)?.apply {
                setVipLevel(data?.svipLevel)
            }
            helper.getView<NobilityView>(R.id.nobilityView)?.apply {
                setNobility(data.nobility, true)
            }
            helper.getView<VipView>(R.id.lt_level)?.apply {
                setVipLevel(data?.costLevel)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun convert(holder: BaseViewHolder?, entity: FootprintEntity?) {
        entity ?: return
        if (entity.isHide) {//用户隐身
            // The content area is made invisible rather than gone, so the row keeps its space
            // while the hidden group is shown.
            holder?.getView<ConstraintLayout>(R.id.content_layout)?.invisible()
            //隐身
            holder?.getView<Group>(R.id.hide_group)?.visible()
            //设置高斯模糊
            holder?.getImageView(R.id.cover_avatar)?.apply {
                loadByBlur(this, entity.headImg)
            }
        } else {
            holder?.getView<ConstraintLayout>(R.id.content_layout)?.visible()
            //不是隐身
            holder?.getView<Group>(R.id.hide_group)?.gone()

            holder?.getImageView(R.id.avatar)?.apply {
                Loader.load(
                    StringUtil.getImageUrl(entity.headImg, "_100x100_0_100"),
                    this,
                    com.bribemex.kisslive.nim.ImageLoaderKit.getDefaultImage()
                )
                // The click opens the profile of this entry's userId.
                setOnClickListener { Navigator.navToProfile(mContext, entity.userId) }
            }

            holder?.getView<SexAgeView>(R.id.sex_and_age)?.apply {
                setSexAndAge(entity.sex, entity.age)
            }

            holder?.getTextView(R.id.tv_time)?.apply {
                // The current time is converted from milliseconds to seconds and passed with
                // footprintTime to build the interval text.
                text = TimeUtil.getIntervalTime(entity.footprintTime, System.currentTimeMillis() / 1000, this.context)
            }


            holder?.getView<ListLiveView>(R.id.liveView)?.apply {

                // A null or empty room id hides the live badge; otherwise show receives true only
                // when isPrivate is "1".
                if (entity.inRoomId == null || entity.inRoomId.isEmpty()) {
                    hide()
                } else {
                    show(entity.isPrivate == "1")
                }
            }
        }
    }
}
