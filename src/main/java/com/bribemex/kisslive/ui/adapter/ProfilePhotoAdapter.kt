/*
 * Binds photo-wall entries into grid tiles. Each tile shows an image taken from the entry's local
 * path, its remote path or an add mark, plus a status label driven by uploadingState. Images go
 * through Loader with ImageLoaderKit's default image, and remote paths are first turned into a URL
 * by StringUtil.getImageUrl. Every branch sets both the image and the label visibility, so a
 * recycled view holder does not keep the previous entry's picture or label.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import cn.dranovel.simple_network_engine.other.DebugLog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.PhotoWallEntity
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil

/**
 * @description 头像墙
 */
class ProfilePhotoAdapter(data: List<PhotoWallEntity>) : BaseQuickAdapter<PhotoWallEntity, BaseViewHolder>(R.layout.item_photo_wall, data) {
    /**
     * When item is null nothing runs, so the holder's views keep whatever they showed before.
     */
    override fun convert(holder: BaseViewHolder?, item: PhotoWallEntity?) {
        item?.run {
            DebugLog.e("PAARDUCKPBEX", "imgPath = $imgPath , localPath = $localPath")
            // A non-blank localPath takes priority over imgPath, so a photo is shown from the
            // device whenever it still has a local path. With neither set, the add tile shows its
            // mark and any other tile is cleared.
            if (localPath.isNullOrBlank().not()) {
                //可能是本地的
                holder?.getImageView(R.id.iv)?.let { iv ->
                    Loader.load(item.localPath, iv, ImageLoaderKit.getDefaultImage())
                }
            } else {
                // Reached only when localPath is null or blank; imgPath is converted to a URL with
                // an empty suffix before loading.
                if (imgPath.isNullOrBlank().not()) {
                    //网络
                    holder?.getImageView(R.id.iv)?.let { iv ->
                        val url = StringUtil.getImageUrl(item.imgPath, "")
                        Loader.load(url, iv, ImageLoaderKit.getDefaultImage())
                    }
                } else {
                    //可能没有
                    holder?.getImageView(R.id.iv)?.let { iv ->
                        if (isPlaceHolder) iv.setImageResource(R.mipmap.ic_photo_wall_add) else iv.setImageDrawable(null)
                    }
                }
            }

            // Only states 1, 2 and 3 show the label. States 1 and 3 leave it enabled while state 2
            // disables it. Any other value, for example 0, hides it with GONE and leaves its
            // enabled flag and text as they were.
            when (uploadingState) {
                1 -> {
                    //正在上传
                    holder?.getTextView(R.id.btnProcess)?.let { btnProcess ->
                        btnProcess.visibility = View.VISIBLE
                        btnProcess.isEnabled = true
                        btnProcess.text = btnProcess.context.resources.getString(R.string.uploading)
                    }
                }
                2 -> {
                    //上传失败
                    holder?.getTextView(R.id.btnProcess)?.let { btnProcess ->
                        btnProcess.visibility = View.VISIBLE
                        btnProcess.isEnabled = false
                        btnProcess.text = btnProcess.context.resources.getString(R.string.upload_failed)
                    }
                }
                3 -> {
                    //审核中
                    holder?.getTextView(R.id.btnProcess)?.let { btnProcess ->
                        btnProcess.visibility = View.VISIBLE
                        btnProcess.isEnabled = true
                        btnProcess.text = btnProcess.context.resources.getString(R.string.update_image_inreview)
                    }
                }
                else -> {
                    holder?.getTextView(R.id.btnProcess)?.let { btnProcess ->
                        btnProcess.visibility = View.GONE
                    }
                }
            }
        }
    }
}
