/*
 * Binds relation cards. Each card gets a background, an avatar, a nickname, a level badge and a
 * relation-type tag from one RelationInfos. Each piece is either shown with visible() or hidden
 * with inVisible() in every branch, so a recycled row never keeps the previous card's state. The
 * background is chosen first and may be replaced by the avatar step, so the two steps must stay in
 * this order.
 */
package com.bribemex.kisslive.ui.adapter

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.RelationInfos
import com.bribemex.kisslive.ui.view.RelationView
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.loadUrl
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView

class ProfileRelationAdapter(data: List<RelationInfos>) :
    BaseQuickAdapter<RelationInfos, BaseViewHolder>(R.layout.item_profile_relation, data) {
    override fun convert(holder: BaseViewHolder?, item: RelationInfos?) {
        item?.let { _it ->
            holder?.getView<ConstraintLayout>(R.id.constraintLayout2)?.let { bgLay ->
                if (_it.backGround3.isNullOrBlank().not()) {
                    // Background priority: a non-blank backGround3 is loaded as an image.
                    // Otherwise a card with an avatar gets the friend background, and a card with
                    // neither gets the empty one.
                    bgLay.loadUrl(StringUtil.getImageUrl(_it.backGround3, ""))
                } else if (_it.headImg.isNullOrBlank().not()) {
                    bgLay.setBackgroundResource(R.mipmap.bg_relation_friend)
                } else {
                    bgLay.setBackgroundResource(R.mipmap.bg_relation_friend_empty)
                }
            }
            holder?.getView<ShapeableImageView>(R.id.item_profile_relation_head)?.let { iv ->
                if (_it.headImg.isNullOrBlank().not()) {
                    // Avatar URLs are built with the suffix string shown, while the background URL
                    // above uses an empty suffix.
                    iv.loadUrl(StringUtil.getImageUrl(_it.headImg, "_200x200_100_100"))
                    iv.visible()
                } else {
                    iv.inVisible()
                    // With a blank headImg the empty background is set after the background step,
                    // so it comes last even when backGround3 or the friend resource was applied
                    // above.
                    holder?.getView<ConstraintLayout>(R.id.constraintLayout2)?.setBackgroundResource(R.mipmap.bg_relation_friend_empty)
                }
            }
            holder?.getTextView(R.id.item_profile_relation_name)?.let { tv ->
                if (_it.nickName.isNullOrBlank()) {
                    tv.inVisible()
                } else {
                    // The !! holds because isNullOrBlank returned false just above, which also
                    // rules out null.
                    tv.text = _it.nickName!!.parseNick()
                    tv.visible()
                }
            }
            holder?.getView<RelationView>(R.id.relation_level_view_)?.let { iv ->
                if ((_it.level ?: -1) > -1) {
                    iv.setRelationLevel("FRIEND", _it.levelIconImage ?: "", _it.levelIconBg ?: "", _it.level.toString())
                    iv.visible()
                } else {
                    iv.inVisible()
                }
            }
            // Only FRIEND, SISTERS and BROTHER show the type group, each with its own icon and a
            // fixed English label. Any other value, including null, hides the group.
            holder?.getImageView(R.id.relation_type_img)?.let { iv ->
                when (_it.relationType) {
                    "FRIEND" -> {
                        holder?.getView<Group>(R.id.type_group)?.visible()
                        iv.setImageResource(R.mipmap.relation_type_img_friend)
                        holder?.getTextView(R.id.relation_type_text)?.text = "Friend"
                    }
                    "SISTERS" -> {
                        holder?.getView<Group>(R.id.type_group)?.visible()
                        iv.setImageResource(R.mipmap.relation_type_img_sister)
                        holder?.getTextView(R.id.relation_type_text)?.text = "Sister"
                    }
                    "BROTHER" -> {
                        holder?.getView<Group>(R.id.type_group)?.visible()
                        iv.setImageResource(R.mipmap.relation_type_img_brother)
                        holder?.getTextView(R.id.relation_type_text)?.text = "Brother"
                    }
                    else -> {
                        holder?.getView<Group>(R.id.type_group)?.inVisible()
                    }
                }
            }
        }
    }

}
