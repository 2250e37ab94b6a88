/*
 * Shows a searchable region picker that mixes region rows (type 0) with letter index rows (type
 * 1). search marks every item visible or hidden, redraws the list and tells EmptyCallback whether
 * any region row is left. convert then collapses hidden rows and highlights the query inside the
 * shown name and dialing code. Each region row carries a single string, which convert splits into
 * name, letters and code, and a tap hands that whole string to RegionSelectedCallBack.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.with

class RegionMultiAdapter(data: List<MultiItemEntity>, callBack: RegionSelectedCallBack) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    var emptyCallback: EmptyCallback? = null
    /**
     * Null whenever the last query was null or blank. convert reads it to decide whether to
     * highlight anything.
     */
    private var searchContent: String? = null
    var callBack: RegionSelectedCallBack? = callBack

    /**
     * A blank query clears the filter. A region row stays visible when its whole string contains
     * the query, ignoring case, so a query can match the name, the letters or the code. Letter
     * rows are shown only while no filter is active, even if regions under them match.
     */
    fun search(query: String?) {
        var isEmpty = true
        searchContent = query?.takeIf { it.isNotBlank() }
        if (!data.isNullOrEmpty()) {
            // 搜索，做匹配，忽略大小写
            data.forEach {
                val obj = it.obj
                if (it.type == 0 && obj is String) {
                    obj.apply {
                        val visible = searchContent?.takeIf { it.isNotBlank() }?.let {
                            contains(it, ignoreCase = true)
                        } ?: true
                        // isEmpty stays true unless at least one region row is visible. It also
                        // stays true when data is empty, so an empty list reports refresh(true)
                        // without a redraw.
                        if (visible) isEmpty = false
                        it.isVisible = visible
                    }
                } else {
                    it.isVisible = searchContent.isNullOrBlank()
                }
            }
            notifyDataSetChanged()
        }
        emptyCallback?.refresh(isEmpty)
    }

    init {
        // 0：地区条目，1：字母索引
        addItemType(0, R.layout.item_region)
        addItemType(1, R.layout.item_region_letter)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        item ?: return
        when (item.type) {
            0 -> {
                // Rows are hidden by collapsing clRegion rather than being removed from data, so
                // filtered items keep their adapter positions.
                if (!item.isVisible) {
                    helper.getView<ViewGroup>(R.id.clRegion)?.visibility = View.GONE
                    return
                } else {
                    helper.getView<ViewGroup>(R.id.clRegion)?.visibility = View.VISIBLE
                }
                val countryStr = item.obj.toString()
                // Expects a string shaped like "Name,XY+12". The name is the text before the first
                // comma, the letters sit between that comma and the first plus, and the code runs
                // from the plus to the end, giving "Name", "XY" and "+12". A string without a
                // comma placed before a plus makes substring throw.
                val countryName = countryStr.substring(0, countryStr.indexOf(","))
                val countryCode = countryStr.substring(countryStr.indexOf("+"), countryStr.length)
                val countryLetter = countryStr.substring(countryStr.indexOf(",") + 1, countryStr.indexOf("+"))
                helper.getImageView(R.id.flagIv).with(StringUtil.getCountryFlag(countryLetter))
                helper.setOnClickListener(R.id.clRegion) {
                    callBack?.onRegionSelected(countryStr)
                }
                // The highlight covers the first case-insensitive match: for code "+12" and query
                // "1" the span runs from index 1 to 2. A query that matched only the letters
                // leaves both texts plain.
                if (!TextUtils.isEmpty(searchContent) && !TextUtils.isEmpty(countryCode) && countryCode.contains(searchContent!!, ignoreCase = true)) {
                    val spannableString = SpannableStringBuilder(countryCode)
                    val colorSpan = ForegroundColorSpan(Color.parseColor("#ff574d"))
                    spannableString.setSpan(
                        colorSpan,
                        countryCode.indexOf(searchContent!!, 0, true),
                        countryCode.indexOf(searchContent!!, 0, true) + searchContent!!.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    helper.setText(R.id.codeTv, spannableString)
                }else {
                    helper.setText(R.id.codeTv, countryCode)
                }
                if(!TextUtils.isEmpty(searchContent) && !TextUtils.isEmpty(countryName) && countryName.contains(searchContent!!, ignoreCase = true)) {
                    val spannableString = SpannableStringBuilder(countryName)
                    val colorSpan = ForegroundColorSpan(Color.parseColor("#ff574d"))
                    spannableString.setSpan(
                        colorSpan,
                        countryName.indexOf(searchContent!!, 0, true),
                        countryName.indexOf(searchContent!!, 0, true) + searchContent!!.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    helper.setText(R.id.tv_region_name, spannableString)
                }else {
                    helper.setText(R.id.tv_region_name, countryName)
                }
            }
            1 -> {
                if (item.isVisible) {
                    helper.getView<ViewGroup>(R.id.clRegion)?.visibility = View.VISIBLE
                    helper.setText(R.id.nameTv, item.obj.toString())
                }else {
                    helper.getView<ViewGroup>(R.id.clRegion)?.visibility = View.GONE
                }
            }
        }
    }

    interface RegionSelectedCallBack {
        fun onRegionSelected(countryData: String)
    }

    interface EmptyCallback {
        fun refresh(empty: Boolean)
    }
}
