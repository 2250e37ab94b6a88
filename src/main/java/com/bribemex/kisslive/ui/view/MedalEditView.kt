/*
 * Shows one medal slot as a medal image or animation, an add icon, a lock icon or a placeholder,
 * and sends taps on the edit group to the matching Callback method. Each show method replaces both
 * the image and the click listener, so the last one called decides what is displayed and which
 * callback a tap fires. showPlaceholder removes the listener entirely.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet

import com.bumptech.glide.Glide
import com.bribemex.kisslive.R
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import kotlinx.android.synthetic.main.view_medal_edit.view.*

class MedalEditView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    // The listeners read this at tap time, so a callback set after a show call still receives the
    // taps.
    private var callback: Callback? = null

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    override fun initView() {
        inflate(context, R.layout.view_medal_edit, this)
    }

    fun show(medalSrc: String?) {
        // Resets the view before loading: clears Glide's request for it, the SVGA downloader tag
        // and the current drawable, so a null or blank source leaves the slot empty.
        Glide.with(iv.context).clear(iv)
        iv.setTag(R.id.tag_svga_downloader, null)
        iv.setImageDrawable(null)
        if (!medalSrc.isNullOrBlank()) {
            if (medalSrc!!.startsWith("")) {
                SVGADispatcher.getInstance().setSVGA(iv, StringUtil.getImageUrl(medalSrc, ""))
            } else {
                Loader.load(StringUtil.getImageUrl(medalSrc, ""), iv, ImageLoaderKit.getDefaultImage())
            }
        }
        // The edit listener is installed even when the source is null or blank.
        editGroup?.setOnClickListener { callback?.clickEdit() }
    }

    fun showAdd() {
        iv?.setImageResource(R.mipmap.ic_medal_add)
        editGroup?.setOnClickListener { callback?.clickAdd() }
    }

    fun showLock() {
        iv?.setImageResource(R.mipmap.ic_medal_lock)
        editGroup?.setOnClickListener { callback?.clickLock() }
    }

    fun showPlaceholder() {
        iv?.setImageResource(R.mipmap.ic_medal_placeholder)
        editGroup?.setOnClickListener(null)
    }

    interface Callback {
        fun clickEdit()
        fun clickAdd()
        fun clickLock()
    }
}
