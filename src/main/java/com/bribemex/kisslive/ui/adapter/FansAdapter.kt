/*
 * Binds a list of UserEntity rows showing avatar, description, follow button, live badge and an
 * optional action button, and filters the rows in place by nickname. search() sets each item's
 * isVisible flag and refreshes the whole list. convert() then collapses the root view of hidden
 * rows instead of removing them, so positions and the data list stay unchanged. Follow taps go out
 * through listener and the search outcome through searchCallback, while name, sex, age and VIP
 * level are set in onViewAttachedToWindow each time a row comes on screen.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.ui.activity.FriendsActivity
import com.bribemex.kisslive.ui.view.ListLiveView
import com.bribemex.kisslive.ui.view.SVipView
import com.bribemex.kisslive.ui.view.SexAgeView
import com.bribemex.kisslive.ui.view.UserNameView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible

/**
 * When tagCPJump is non-empty every row shows the chooseRelation button and hides the follow icon,
 * and the value picks the button label.
 */
class FansAdapter(data: List<UserEntity>, var tagCPJump: String = "") :
    BaseQuickAdapter<UserEntity, BaseViewHolder>(R.layout.item_friends_fans, data) {
    var listener: FollowListener? = null
    var searchCallback: ShareFriendsListAdapter.SearchCallback? = null;

    /**
     * Last query passed to search(); null means no filter.
     */
    private var searchContent: String? = null

    /**
     * Matching is a case-insensitive substring test on nickName, so query "an" matches "Anna".
     * Items with a blank nickname are skipped and keep whatever isVisible they had, and a null
     * query marks every named item visible. The callback gets true when no named item matched,
     * which includes an empty data list; in that case no refresh is issued.
     */
    fun search(searchContent: String?) {
        this.searchContent=searchContent
        var empty = true
        if (data.isNotEmpty()) {
            for (item in data) {
                if (item.nickName.isNullOrBlank()) {
                    continue
                }
                val contain = if (this.searchContent != null) {
                    item.nickName!!.contains(searchContent!!, true)
                } else {
                    true
                }
                if (contain&&empty){
                    empty=false
                }
                item.isVisible=contain
            }
            notifyDataSetChanged()
        }
        searchCallback?.searchResult(empty)
    }

    interface FollowListener {
        fun onClickFollow(userId: String, position: Int)
    }

    override fun convert(helper: BaseViewHolder?, entity: UserEntity?) {
        if (entity == null) return
        val isVisible = entity.isVisible
        if (isVisible) {
            helper?.getView<ViewGroup>(R.id.rootView)?.visibility = View.VISIBLE
            helper?.getImageView(R.id.headImg)?.apply {
                Loader.load(
                    StringUtil.getImageUrl(
                        entity.headImg,
                        "_100x100_0_100"
                    ), this, ImageLoaderKit.getDefaultImage()
                )
                setOnClickListener {
                    Navigator.navToProfile(mContext, entity.userId)
                }
            }
            helper?.getTextView(R.id.txtDes)?.apply {
                text = entity.descr
            }
            //关注
            helper?.getImageView(R.id.followIv)?.apply {
                // An isAttention of "1" means the user is already followed, so the button is
                // hidden.
                if ("1" == entity.isAttention)
                    visibility = View.GONE
                else {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        // layoutPosition is read at click time, so the callback gets the row's
                        // current position even after earlier rows have moved.
                        listener?.onClickFollow(entity.userId, helper.layoutPosition)
                    }
                }
            }
            //正在直播
            helper?.getView<ListLiveView>(R.id.liveView)?.apply {
                if (entity.inRoomId.isNullOrEmpty()) {
                    hide()
                } else {
                    // A non-empty inRoomId shows the live badge, and an isPrivate of "1" is passed
                    // as the badge's private flag.
                    show("1" == entity.isPrivate)
                }
            }
            if (tagCPJump.isNotEmpty()){
                helper?.getView<TouchDownTextView>(R.id.chooseRelation)?.apply {
                    text = if ("GiveDress" == tagCPJump) {
                        mContext.getString(R.string.title_store_give_away)
                    } else if ("shareDomino"==tagCPJump){
                        mContext.getString(R.string.share)
                    } else {
                        mContext.getString(R.string.invitation)
                    }
                    setOnClickListener {
                        // The tap does nothing if the context is destroyed or is not a
                        // FriendsActivity. Otherwise the chosen user's id, nickname and avatar are
                        // sent back, with null fields sent as empty strings.
                        if (!AppUtil.checkActivityDestroy(mContext)) {
                            if(mContext is FriendsActivity){
                                (mContext as FriendsActivity).finishAndReturn(
                                    entity.userId ?: "",
                                    entity.nickName?:"",
                                    entity.headImg?:"")
                            }
                        }
                    }
                    visible()
                    // This runs after the follow block above, so in this mode the follow icon
                    // stays hidden even for users not yet followed.
                    helper.getImageView(R.id.followIv)?.apply {
                        gone()
                    }
                }
            }
        } else {
            helper?.getView<ViewGroup>(R.id.rootView)?.visibility = View.GONE
        }
    }

    override fun onViewAttachedToWindow(helper: BaseViewHolder) {
        super.onViewAttachedToWindow(helper)
        // The item is looked up by layoutPosition. Any exception from the lookup or the view
        // setters is printed, and the row keeps the values it already had.
        try {
            val item = data.get(helper.layoutPosition)
            helper.getView<UserNameView>(R.id.nickNameTv)
                ?.setName(
                    item.nickName,
                    item.svipLevel,
                    item.nobility,
                    Color.parseColor("#292929"),
                    15f
                )
            helper.getView<SexAgeView>(R.id.sexAgeView)?.setSexAndAge(item.sex,item.age)
            helper.getView<SVipView>(R.id.svipView)?.setVipLevel(item.svipLevel)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
