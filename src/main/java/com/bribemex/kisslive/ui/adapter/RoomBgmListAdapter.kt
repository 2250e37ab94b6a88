/*
 * Shows recent songs as rows with album art, name and singer, plus an animated playing indicator
 * on the row at currentSongIndex. setCurrentSong finds the playing song by location, moves the
 * index and refreshes the old and new rows so convert starts or stops their animations. Row and
 * delete clicks go to the OnPlayClickListener set through setOnPlayClickListener.
 */
package com.bribemex.kisslive.ui.adapter

import android.text.TextUtils
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.db.entity.RecentSongsEntity
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.ui.view.RoundAngleImageView
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.svgaplayer.SVGAImageView

class RoomBgmListAdapter(data: List<RecentSongsEntity>) :
    BaseQuickAdapter<RecentSongsEntity, BaseViewHolder>(R.layout.item_bgm_list, data) {

    private var mClickListener: OnPlayClickListener? = null
    /**
     * A value of -1 means no row shows the indicator. Assigning this field directly does not
     * refresh any row.
     */
    var currentSongIndex = -1

    /**
     * The index is cleared before the refresh so that convert, binding the old row again, stops
     * its animation.
     */
    private fun resetLastSong() {
        if (currentSongIndex != -1) {
            val old = currentSongIndex
            currentSongIndex = -1
            notifyItemChanged(old)
        }
    }

    /**
     * Passing null clears the indicator. Locations are compared with TextUtils.equals, which
     * accepts nulls, and if several entries match, the last one ends up as current.
     */
    fun setCurrentSong(song: RecentSongsEntity?) {
        if (song == null) {
            resetLastSong()
            return
        }
        data.forEachIndexed { index, entity ->
            if (TextUtils.equals(entity.location, song.location)) {
                resetLastSong()
                currentSongIndex = index
                notifyItemChanged(index)
            }
        }
    }

    override fun convert(helper: BaseViewHolder?, item: RecentSongsEntity?) {
        if (item == null || helper == null) {
            return
        }

        helper.getView<RoundAngleImageView>(R.id.itemSongImg)?.let {
            val albumImage = item.albumImage
            // A blank album image falls back to a fixed background resource instead of going
            // through Loader.
            if (albumImage.isNullOrBlank()) {
                it.setBackgroundResource(R.mipmap.ic_song_normal)
            } else {
                Loader.load(
                    item.albumImage, it, ImageLoaderKit.getDefaultImage()
                )
            }
        }
        helper.getTextView(R.id.itemSongName)?.text = item.name
        helper.getTextView(R.id.itemSongAuthor)?.text = item.singer

        helper.getView<SVGAImageView>(R.id.itemSongPlaying)?.let {
            // The indicator runs only on the row at currentSongIndex; other rows stop it and hide
            // it, so recycled views do not keep animating.
            if (currentSongIndex == helper.layoutPosition) {
                it.startAnimation()
                visible(it)
            } else {
                it.stopAnimation(true)
                gone(it)
            }
        }

        helper.getView<ConstraintLayout>(R.id.itemSongRoot)?.setOnClickListener {
            mClickListener?.onClick(item)
        }

        helper.getView<TouchDownImageView>(R.id.itemSongDelete)?.setOnClickListener {
            // layoutPosition is read when the click happens, not when the row was bound, so it
            // follows rows that have moved since.
            mClickListener?.onDelete(item, helper.layoutPosition)
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Each time a row is attached, playing_song.svga from assets is handed to SimpleSVGAManage
        // for that row's indicator view.
        holder.getView<SVGAImageView>(R.id.itemSongPlaying)?.let {
            SimpleSVGAManage.decodeFromAssetsAndAutoPlayForRecyclerViewOnAttachedToWindow(it, "playing_song.svga", false)
        }
    }

    /**
     * Only tells the RecyclerView that the row at pos was removed; the data list and
     * currentSongIndex are left unchanged here.
     */
    fun deleteSong(pos: Int) {
        notifyItemRemoved(pos)
    }

    fun setOnPlayClickListener(listener: OnPlayClickListener?) {
        mClickListener = listener
    }

    interface OnPlayClickListener {
        fun onClick(item: RecentSongsEntity?)
        fun onDelete(item: RecentSongsEntity?, position: Int)
    }
}
