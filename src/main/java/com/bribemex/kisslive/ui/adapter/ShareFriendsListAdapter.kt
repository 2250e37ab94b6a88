/*
 * Shows a user list that a search filters in place. search sets each user's isVisible flag,
 * redraws every row and tells searchCallback whether no row matched. convert then collapses hidden
 * rows instead of removing them from data.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.parseNick

class ShareFriendsListAdapter(data: List<UserEntity>) :
    BaseQuickAdapter<UserEntity, BaseViewHolder>(R.layout.item_share_friends_list, data) {
    private var searchContent: String? = null
    /**
     * Matching is a case-insensitive substring test on nickName, so "an" keeps both "Ann" and
     * "DANIEL", and null content shows every named user. Users whose nickName is null or blank are
     * skipped and keep their previous flag. An empty list skips the redraw but still reports
     * isEmpty as true.
     */
    fun search(searchContent: String?) {
        this.searchContent = searchContent
        var isEmpty = true
        if (data.isNotEmpty()) {
            data.forEach {
                if (it.nickName != null && it.nickName!!.isNotBlank()) {
                    if (searchContent != null) {
                        it.isVisible =
                            it.nickName?.contains(searchContent, true) == true
                        if (it.isVisible && isEmpty) {
                            isEmpty = false
                        }
                    } else {
                        if (isEmpty) {
                            isEmpty = false
                        }
                        it.isVisible = true
                    }
                }
            }
            notifyDataSetChanged()
        }
        searchCallback?.searchResult(isEmpty)
    }

    override fun convert(helper: BaseViewHolder, item: UserEntity) {
        if (item.isVisible) {
            helper.getView<ViewGroup>(R.id.itemView)?.visibility = View.VISIBLE
            Loader.load(
                StringUtil.getImageUrl(item.headImg, ""),
                helper.getView(R.id.logoIv)
            )
            helper.setText(R.id.descTv, item.nickName.parseNick())
        } else {
            // GONE collapses the row to no height while the user keeps its position in the
            // adapter.
            helper.getView<ViewGroup>(R.id.itemView)?.visibility = View.GONE
        }
    }

    interface SearchCallback {
        fun searchResult(isEmpty: Boolean)
    }

    var searchCallback: SearchCallback? = null
}
