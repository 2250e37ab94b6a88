/*
 * Shows medals with a title and an in-use badge chosen by the medal's level. convert sets the text
 * and badge only when the level is a valid index into medalUrls. onViewAttachedToWindow clears any
 * earlier Glide request, SVGA downloader tag and drawable on the image view, then loads the URL at
 * that level.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.MedalEntity
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.opensource.svgaplayer.SVGAImageView
import com.bumptech.glide.Glide

class MedalListAdapter(
    list: List<MedalEntity>?
) : BaseQuickAdapter<MedalEntity, BaseViewHolder>(R.layout.item_medal_list, list) {

    override fun convert(helper: BaseViewHolder?, entity: MedalEntity?) {
        if (entity == null) return
        val level = entity.level
        val mediaList = entity.medalUrls
        // Elvis binds tighter than "<", so a null medalUrls compares against -1 and skips the
        // block; with 3 URLs, level 2 passes and level 3 does not.
        if (level < mediaList?.size ?: -1) {
            helper?.getTextView(R.id.titleTv)?.apply {
                // A failed lookup of medalName at the level, for example an out-of-range index,
                // leaves the title empty instead of throwing.
                text = try {
                    entity.medalName[entity.level]
                } catch (e: Exception) {
                    ""
                }
            }
            helper?.getImageView(R.id.usedIv)?.let {
                // inUse is compared as the string "1"; any other value hides the badge.
                if (entity.inUse == "1") {
                    it.visible()
                } else {
                    it.gone()
                }
            }
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val item = data[holder.layoutPosition]
        // A null list or an out-of-range level gives a null url, and the view stays blank after
        // the clearing below.
        val url = try {
            item.medalUrls?.get(item.level)
        } catch (e: Exception) {
            null
        }
        val view = holder.getView<SVGAImageView>(R.id.giftIv)
        // The reused view is cleared first so an earlier row's pending load or drawable does not
        // show in this row.
        Glide.with(view.context).clear(view)
        view.setTag(R.id.tag_svga_downloader, null) //remove downloader
        view.setImageDrawable(null)
        url?.let {
            if (it.isNotBlank()) {
                if (it.contains("")) {
                    SVGADispatcher.getInstance().setSVGA(
                        view,
                        StringUtil.getImageUrl(it, "")
                    )
                } else {
                    Loader.load(
                        StringUtil.getImageUrl(
                            url,
                            ""
                        ), view, ImageLoaderKit.getDefaultImage()
                    )
                }
            }
        }
    }
}
