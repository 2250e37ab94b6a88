/*
 * Binds the feedback image grid, where each tile shows a local or remote picture and an upload
 * status label. Real items also get a delete button and a video mark. Tiles with isPlaceHolder set
 * act as the add tile and never show delete or video marks. Delete taps are forwarded to listener
 * with the tile's position, and removing the item is left to the listener.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.PhotoWallEntity
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible

class FeedBackImageAdapter(data: List<PhotoWallEntity>) :
    BaseQuickAdapter<PhotoWallEntity, BaseViewHolder>(R.layout.item_feed_back_image, data) {
    var listener: DeleteListener? = null

    interface DeleteListener {
        fun onDelete(position: Int)
    }

    override fun convert(helper: BaseViewHolder?, entity: PhotoWallEntity?) {
        if (entity == null) return
        // A local path wins over the remote imgPath. With neither, the add tile shows its mark
        // and any other tile is cleared, so a recycled view does not keep the previous picture.
        if (!entity.localPath.isNullOrBlank()) {
            helper?.getImageView(R.id.imageView)?.apply {
                Loader.load(entity.localPath, this, ImageLoaderKit.getDefaultImage())
            }
        } else if (!entity.imgPath.isNullOrBlank()) {
            helper?.getImageView(R.id.imageView)?.apply {
                Loader.load(
                    StringUtil.getImageUrl(entity.imgPath, ""),
                    this,
                    ImageLoaderKit.getDefaultImage()
                )
            }
        } else {
            helper?.getImageView(R.id.imageView)?.apply {
                if (entity.isPlaceHolder) setImageResource(R.mipmap.ic_photo_wall_add) else setImageDrawable(null)
            }
        }
        // An uploadingState of 2 shows a disabled failure label and 1 an enabled uploading label;
        // any other value hides the label.
        if (entity.uploadingState == 2) {
            helper?.getTextView(R.id.uploadStatus)?.apply {
                visibility = View.VISIBLE
                isEnabled = false
                text = context.resources.getString(R.string.upload_failed)
            }
        } else if (entity.uploadingState == 1) {
            helper?.getTextView(R.id.uploadStatus)?.apply {
                visibility = View.VISIBLE
                isEnabled = true
                text = context.resources.getString(R.string.uploading)
            }
        } else {
            helper?.getTextView(R.id.uploadStatus)?.visibility = View.GONE
        }
        // Both branches set delIv and videoTag explicitly, so a recycled view never carries marks
        // from a tile of the other kind.
        if (!entity.isPlaceHolder) {
            helper?.getImageView(R.id.delIv)?.apply {
                visible()
                setOnClickListener {
                    // The position is read when tapped, so it stays right after earlier tiles were
                    // removed.
                    listener?.onDelete(helper.layoutPosition)
                }
            }
            // An isPhoto of false marks the item as a video, and the tag is shown.
            if (entity.isPhoto){
                helper?.getImageView(R.id.videoTag)?.apply { gone() }
            }else{
                helper?.getImageView(R.id.videoTag)?.apply { visible() }
            }
        }else{
            helper?.getImageView(R.id.delIv)?.apply { gone() }
            helper?.getImageView(R.id.videoTag)?.apply { gone() }
        }
    }
}
