/*
 * Shows a grouped country list of continent headers, countries and "show more" rows, and filters
 * it in place. Nothing is ever removed from the data. search and showAll only set each entity's
 * isVisible flag and then refresh the whole list. convert reads those flags and the current
 * searchContent, hiding a row by setting its root to GONE. Folding state lives in the shared
 * folding list of continent names, and search reports through emptyCallback whether any country is
 * left shown.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.ContinentEntity
import com.bribemex.kisslive.model.CountryEntity
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.model.ShowMoreEntity
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.ui.view.CountryView
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil

class SelectCountryAdapter(data: List<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

   /**
    * The view type of each item must be 0, 1 or 2, matching these layouts. convert casts item.obj
    * to the entity type that belongs to each of these numbers.
    */
   init {
        addItemType(0, R.layout.item_continent)
        addItemType(1, R.layout.item_country)
        addItemType(2, R.layout.item_show_more)
    }


    private var searchContent: String? = null
    /**
     * These are the continent names, matched against CountryEntity.parent, whose countries are cut
     * to the first five when no search is active.
     */
    var folding: ArrayList<String>? = null
    var emptyCallback: EmptyCallback? = null

    /**
     * The assigned folding list is emptied in place rather than just dropped, so any other holder
     * of the same list also sees it cleared.
     */
    fun destory(){
        emptyCallback = null
        if (folding != null){
            folding?.clear()
        }
        folding = null
    }

    fun search(content: String?){
        this.searchContent = content
        // A blank query becomes null, so searching for spaces behaves like clearing the search.
        if (this.searchContent.isNullOrBlank()) {
            this.searchContent = null
        }
        // This stays true only when no country ends up shown, and it is then passed to refresh. On
        // empty data, no rows are touched and true is reported.
        var visible = true
        if (!data.isNullOrEmpty()) {
            var count = 0
            for (entity in data) {
                if (entity.obj is ContinentEntity) {
                    // Each continent header restarts the count, so the five-country limit applies
                    // per continent. This relies on countries following their header in the data.
                    count = 0
                    continue
                } else if (entity.obj is CountryEntity) {
                    val country = (entity.obj as CountryEntity).countryName
                    if (!searchContent.isNullOrBlank()) {
                        val contain = country.contains(this.searchContent!!, true)
                        if (contain) {
                            visible = false
                        }
                        (entity.obj as CountryEntity).isVisible = contain
                    } else {
                        // a folded continent shows only its first five countries
                        count++
                        val folding = this.folding?.contains((entity.obj as CountryEntity).parent) == true && count > 5
                        if (!folding) {
                            visible = false
                        }
                        (entity.obj as CountryEntity).isVisible = !folding
                    }
                }
            }
            notifyDataSetChanged()
        }
        emptyCallback?.refresh(visible)
    }

    /**
     * This unfolds one continent. Its countries become visible and the matching ShowMoreEntity,
     * whose flag holds the continent name, is hidden so its row disappears.
     */
    fun showAll(parent: String){
        folding?.remove(parent)
        for (entity in data){
            if (entity.obj is CountryEntity && (entity.obj as CountryEntity).parent == parent){
                (entity.obj as CountryEntity).isVisible = true
                // This skips the ShowMoreEntity check, which a country entity can never pass.
                continue
            }
            if (entity.obj is ShowMoreEntity && (entity.obj as ShowMoreEntity).flag == parent){
                (entity.obj as ShowMoreEntity).isVisible = false
            }
        }
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when(helper.itemViewType) {
            0 -> {
                val nameView: TextView? = helper.getTextView(R.id.content_tv)
                nameView?.let {
                    val continent = item.obj as ContinentEntity
                    it.text = continent.continentName
                }

            }
            1 -> {
                val country = item.obj as CountryEntity
                // Recycled holders may carry an earlier visibility, so both branches set it
                // explicitly.
                if (!country.isVisible) {
                    helper.getView<ViewGroup>(R.id.rootLayout)?.visibility = View.GONE
                    return
                }
                helper.getView<ViewGroup>(R.id.rootLayout)?.visibility = View.VISIBLE
                val iconView: ImageView? = helper.getImageView(R.id.icon)
                iconView?.let {
                    Loader.load(StringUtil.getImageUrl(country.countryIcon, ""), it, ImageLoaderKit.getDefaultImage())
                }
                helper.getView<CountryView>(R.id.countryView)?.setData(country.hometownCircularIcon, country.hometownAbbreviation)
                val countryName = country.countryName
                if (TextUtils.isEmpty(this.searchContent) || TextUtils.isEmpty(countryName) || !countryName.contains(this.searchContent!!, true)) {
                    val nameView: TextView? = helper.getTextView(R.id.content_tv)
                    nameView?.text = countryName
                }else{
                    // Only the first case-insensitive match is coloured. For "Chile" searched with
                    // "il", the span covers indices 2 to 4.
                    val ssb = SpannableStringBuilder(countryName)
                    val colorSpan = ForegroundColorSpan(Color.parseColor("#ff574d"))
                    val start = countryName.indexOf(this.searchContent!!, 0, true)
                    val end = countryName.indexOf(this.searchContent!!, 0, true)
                    ssb.setSpan(colorSpan, start, end + this.searchContent!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    val nameView: TextView? = helper.getTextView(R.id.content_tv)
                    nameView?.text = ssb
                }
            }
            2 -> {
                val more = item.obj as ShowMoreEntity
                val moreView: View? = helper.getView(R.id.showMore)
                // "Show more" rows are hidden during any search, because filtering there ignores
                // folding.
                moreView?.visibility = if (more.isVisible && searchContent.isNullOrBlank()) View.VISIBLE else View.GONE
            }
        }
    }

    interface EmptyCallback{
        fun refresh(isEmpty: Boolean)
    }


}
