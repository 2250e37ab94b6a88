/*
 * Lists related users with a per-relation "remove" label and filters them by nickname. search
 * marks each RelationInfos visible or not and redraws the list, and convert collapses rows whose
 * flag is false. searchCallback is then told whether nothing matched.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import android.widget.TextView
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.RelationInfos
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.parseNick

class SelectRelationUsersAdapter(data: MutableList<RelationInfos>) :
    BaseQuickAdapter<RelationInfos, BaseViewHolder>(R.layout.item_select_relation_users_list, data) {

    private var searchContent: String? = null
    var searchCallback: SearchCallback? = null

    fun search(content: String?){
        // Unlike the country search, this query is not trimmed or blanked, so an empty string
        // matches every nickname and spaces match only nicknames containing spaces.
        this.searchContent = content
        var visible = true
        if (!data.isNullOrEmpty()) {
            for (entity in data) {
                val nick = entity.nickName ?: ""
                // A null query shows every row. A missing nickname is treated as empty, so it
                // matches only an empty query.
                val isV = if (this.searchContent != null) nick.contains(this.searchContent!!, true) else true
                if (isV) {
                    // As in the country adapter, the reported flag stays true only if no user
                    // matched.
                    visible = false
                }
                entity.isVisible = isV
            }
            notifyDataSetChanged()
        }
        searchCallback?.searchResult(visible)
    }

    override fun convert(helper: BaseViewHolder, item: RelationInfos) {
        // Recycled holders may carry GONE from another item, so visibility is reset on both paths.
        if (item.isVisible) {
            helper.getView<ViewGroup>(R.id.rootLayout)?.visibility = View.VISIBLE
        } else {
            helper.getView<ViewGroup>(R.id.rootLayout)?.visibility = View.GONE
            return
        }
        val chooseView: TextView? = helper.getTextView(R.id.chooseRelation)
        chooseView?.let {
            // Any relationType other than the four listed, including null, falls back to the plain
            // delete label.
            val text = when (item.relationType) {
                "CP" -> mContext.getString(R.string.remove_cp)
                "BROTHER" -> mContext.getString(R.string.remove_brother)
                "SISTERS" -> mContext.getString(R.string.remove_sister)
                "FRIEND" -> mContext.getString(R.string.remove_friend)
                else -> mContext.getString(R.string.delete)
            }
            it.text = text
        }
        Loader.load(StringUtil.getImageUrl(item.headImg, ""), helper.getImageView(R.id.icon))
        helper.setText(R.id.content_tv, parseNick(item.nickName))
    }

    interface SearchCallback{
        fun searchResult(visible: Boolean)
    }

}
