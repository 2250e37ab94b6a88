/*
 * Shows user search results and filters them in place by nickname. search() sets an isVisible flag
 * on each SearchEntity, refreshes the list and reports through searchCallback whether nothing
 * matched. convert() then binds visible rows in full and collapses hidden rows to GONE. Nobility
 * and VIP badges are set in onViewAttachedToWindow rather than in convert, so they are applied to
 * hidden rows as well.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.SearchEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.ui.activity.QueryUserActivity
import com.bribemex.kisslive.ui.view.ListLiveView
import com.bribemex.kisslive.ui.view.NobilityView
import com.bribemex.kisslive.ui.view.SexAgeView
import com.bribemex.kisslive.ui.view.VipView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.setNick
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.ViewUtil

class QueryUserAdapter(data: List<SearchEntity>) : BaseQuickAdapter<SearchEntity, BaseViewHolder>(
    R.layout.item_query_user, data
) {

    private var searchContent: String? = null

    /**
     * Gets the search outcome as true when no row is left visible, including when the data list is
     * empty.
     */
    var searchCallback: ShareFriendsListAdapter.SearchCallback? = null

    /**
     * Filters by case-insensitive substring match on nickName; a null query makes every row
     * visible. Rows with a null or blank nickname are skipped, so their isVisible keeps whatever
     * value it had before.
     */
    fun search(searchContent: String?) {
        this.searchContent = searchContent
        if (data.isEmpty()) {
            searchCallback?.searchResult(true)
            return
        }
        // Stays true until at least one row becomes visible. For example, with nicknames "Anna"
        // and "bob" and the query "B", only "bob" stays visible and flag becomes false.
        var flag = true
        for (e in data) {
            val currentContent = e.nickName
            if (currentContent.isNullOrBlank()) {
                continue
            }
            var result = true
            if (this.searchContent != null) {
                result = currentContent.contains(this.searchContent!!, true)
                if (result && flag) {
                    flag = false
                }
            } else {
                if (flag) {
                    flag = false
                }
            }
            e.isVisible = result
        }
        // The refresh comes before the callback, so the list already shows the new filtering when
        // the listener reacts.
        notifyDataSetChanged()
        searchCallback?.searchResult(flag)
    }

    /**
     * Visibility is decided only by entity.isVisible; this method does no matching of its own.
     */
    override fun convert(helper: BaseViewHolder?, entity: SearchEntity?) {
        if (entity == null) return
        if (entity.isVisible) {
            helper?.getView<ViewGroup>(R.id.vgItemContainer)?.visibility = View.VISIBLE
            helper?.getImageView(R.id.avatarIv)?.let {
                Loader.load(StringUtil.getImageUrl(entity.headImg, "_100x100_0_100"), it, ImageLoaderKit.getDefaultImage())
                it.setOnClickListener {
                    Navigator.navToProfile(mContext, entity.userId)
                }
            }
            setNick(helper?.getTextView(R.id.nicknameTv), entity.nickName)
            helper?.getView<SexAgeView>(R.id.sexAgeView)?.setSexAndAge(entity.sex, entity.age)
            helper?.getTextView(R.id.tvSign)?.text = entity.descr
            helper?.getView<ListLiveView>(R.id.liveView)?.apply {
                // This is true for both a null and an empty inRoomId, so the live indicator is
                // shown only when a room id is present; isPrivate "1" picks its private style.
                if (entity.inRoomId?.isEmpty() != false) {
                    hide()
                } else {
                    show(entity.isPrivate == "1")
                }

            }

            helper?.getTextView(R.id.nicknameTv)?.let {
                ViewUtil.setNobilityNickColor(
                    it,
                    entity.nobility,
                    mContext.resources.getColor(R.color.app_black)
                )
            }

            helper?.getTextView(R.id.giveTV)?.run {
                visible()
                setOnClickListener {
                    // The give dialog opens only while the hosting context is a live
                    // QueryUserActivity; any other context type ignores the tap.
                    if (!AppUtil.checkActivityDestroy(mContext)) {
                        (mContext as? QueryUserActivity)?.showGiveDialog(entity.userId ?: "")
                    }
                }
            }

        } else {
            helper?.getView<ViewGroup>(R.id.vgItemContainer)?.visibility = View.GONE
        }
    }

    override fun onViewAttachedToWindow(helper: BaseViewHolder) {
        super.onViewAttachedToWindow(helper)
        // Looks up the entity by layoutPosition in the adapter's data.
        val entity = data[helper.layoutPosition]
        helper.getView<NobilityView?>(R.id.nobilityView)?.setNobility(entity.nobility)
        helper.getView<VipView?>(R.id.vipView)?.setVipLevel(entity.costLevel)
    }
}
