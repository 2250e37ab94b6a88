/*
 * Shows the user's friends as rows with avatar, description, live-room badge and optional action
 * button, and filters them in place by a search query. search() marks each entry's isVisible flag
 * and rebinds the list. convert() then collapses hidden rows to GONE, so data indices and adapter
 * positions stay aligned. Name, sex/age and SVIP badges are bound separately when a row is
 * attached to the window, and tagCPJump decides whether each row gets an action button that
 * returns the chosen friend to FriendsActivity.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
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

class FriendsAdapter(data: List<UserEntity>, var tagCPJump: String = "") :
    BaseQuickAdapter<UserEntity, BaseViewHolder>(R.layout.item_friends, data) {

    /**
     * Last query passed to search(); null means no filter.
     */
    private var searchContent: String? = null

    var searchCallback: ShareFriendsListAdapter.SearchCallback? = null

    /**
     * A match is a case-insensitive substring of nickname or identity id, e.g. query "ab" shows
     * nickname "Abby". A null query shows everyone, and an empty string matches every checked
     * entry because contains("") is true.
     */
    fun search(searchContent:String?) {
        this.searchContent = searchContent
        val result = !data.isNullOrEmpty()
        // Stays true when no checked entry is visible, including an empty list or one where every
        // entry was skipped, so the callback then reports that everything is hidden.
        var allHide = true
        data?.forEach {
            // Entries without a nickname or identity id keep their current visibility
            if(it.nickName.isNullOrBlank() || it.identityId.isNullOrBlank()) return@forEach

            val nickname = it.nickName ?: ""
            val identity = it.identityId ?: ""
            val visible = if (this.searchContent != null) {
                nickname.contains(this.searchContent!!, true) || identity.contains(this.searchContent!!, true)
            } else {
                true
            }
            if (visible) {
                allHide = false
            }
            it.isVisible = visible
        }
        // The rebind is skipped for a null or empty list, but the callback below still fires.
        if (result) {
            notifyDataSetChanged()
        }
        searchCallback?.searchResult(allHide)
    }

    override fun convert(helper: BaseViewHolder?, item: UserEntity?) {
        if (item == null) return
        // Filtered-out rows are kept in the data and only collapsed, which preserves positions for
        // the click handlers and onViewAttachedToWindow.
        if (item.isVisible) {
            helper?.getView<ViewGroup>(R.id.search_item_layout)?.visibility = View.VISIBLE
            helper?.getView<View>(R.id.avatarView)?.let {
                Loader.load(
                    StringUtil.getImageUrl(item.headImg, "_100x100_0_100"),
                    it,
                    ImageLoaderKit.getDefaultImage()
                )
                it.setOnClickListener {
                    Navigator.navToProfile(
                        mContext,
                        item.userId
                    )
                }
            }
            helper?.getView<TextView>(R.id.descrLabel)?.text = item.descr
            helper?.getView<ListLiveView>(R.id.liveView)?.let {
                // No room id means the friend is not in a room; otherwise the badge is shown, with
                // isPrivate "1" selecting the private variant.
                if (item.inRoomId.isNullOrEmpty()) {
                    it.hide()
                } else {
                    it.show("1" == item.isPrivate)
                }
            }

            // An empty tag leaves the action button as bound. "GiveDress" labels it as a
            // give-away, "shareDomino" as share, and any other tag as an invitation.
            if (tagCPJump.isNotEmpty()) {
                helper?.getView<TouchDownTextView>(R.id.chooseRelation)?.run {
                    text = if (tagCPJump == "GiveDress") {
                        mContext.getString(R.string.title_store_give_away)
                    } else if (tagCPJump == "shareDomino"){
                        mContext.getString(R.string.share)
                    } else {
                        mContext.getString(R.string.invitation)
                    }

                    setOnClickListener {
                        // The friend is handed back only when the context is a live
                        // FriendsActivity, and null fields are passed as "".
                        if (!AppUtil.checkActivityDestroy(mContext)) {
                            (mContext as? FriendsActivity)?.finishAndReturn(item.userId ?: "", item.nickName ?: "", item.headImg ?: "")
                        }
                    }
                    visible()
                    helper.getView<ImageView>(R.id.chooseRelation2)?.gone()
                }
            }

        } else {
            helper?.getView<ViewGroup>(R.id.search_item_layout)?.visibility = View.GONE
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        try {
            // The row is looked up by layoutPosition at attach time. An out-of-range index throws,
            // and the exception is only printed, leaving that row's badges unbound.
            val data = data[holder.layoutPosition]
            holder.getView<UserNameView>(R.id.nickNameView)?.setName(
                data.nickName,
                data.svipLevel,
                data.nobility,
                Color.parseColor("#292929"),
                15f
            )

            holder.getView<SexAgeView>(R.id.sexAgeView)?.setSexAndAge(data.sex, data.age)
            holder.getView<SVipView>(R.id.svip_view)?.setVipLevel(data.svipLevel)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
