/*
 * Shows users in a list that can be filtered by nickname. search keeps every item in data and only
 * sets each item's isVisible flag, then rebinds the whole list. It also reports through
 * searchCallback whether nothing matched. convert shows the row layout for visible items and sets
 * it to GONE for the rest, so hidden rows still take up adapter positions.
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

class CancelRelationUserListAdapter(
    data: List<UserEntity>
) : BaseQuickAdapter<UserEntity, BaseViewHolder>(
    R.layout.item_select_relation_users_list, data
) {

    interface SearchCallback {
        fun searchResult(isEmpty: Boolean)
    }

    var searchCallback: SearchCallback? = null
    private var searchContent: String? = null

    /**
     * A null query makes every item visible. Empty data skips the rebind but still reports true.
     * For example, "an" over "Anna" and "Bob" shows Anna, hides Bob and reports false.
     */
    fun search(searchContent: String?) {
        this.searchContent = searchContent
        // stays true when no item matches
        var isEmpty = true
        if (!data.isNullOrEmpty()) {
            var flag = true
            data.forEach {
                val name = it.nickName
                flag = if (this.searchContent != null) {
                    // The match is a case-insensitive substring test on nickName.
                    name.contains(this.searchContent!!, true)
                } else {
                    true
                }
                if (flag && isEmpty) {
                    isEmpty = false
                }
                it.isVisible = flag
            }
            // A full rebind is used because any item's visibility may have changed.
            notifyDataSetChanged()
        }
        searchCallback?.searchResult(isEmpty)
    }

    override fun convert(helper: BaseViewHolder, item: UserEntity) {
        if (item.isVisible) {
            helper.getView<ViewGroup>(R.id.layout)?.visibility = View.VISIBLE
            Loader.load(StringUtil.getImageUrl(item.headImg, ""), helper.getImageView(R.id.head_img))
            helper.setText(R.id.name, parseNick(item.nickName))
        } else {
            helper.getView<ViewGroup>(R.id.layout)?.visibility = View.GONE
        }
    }
}
