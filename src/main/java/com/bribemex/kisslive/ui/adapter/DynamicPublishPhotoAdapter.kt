/*
 * Binds each PhotoWallEntity to a grid cell for a post being composed. A placeholder entry becomes
 * the add tile. Every other entry shows an image or a video thumbnail, plus an overlay chosen by
 * uploadingState. Cell size is reset on each bind by resetImageViewSize: square for placeholders
 * and images, a taller frame for videos. Delete and play taps are passed, with the holder's layout
 * position, to the optional DeleteListener that the owner assigns after construction.
 */
package com.bribemex.kisslive.ui.adapter

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.PhotoWallEntity
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.ui.view.PieProgressView
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.google.android.material.button.MaterialButton

class DynamicPublishPhotoAdapter(data: List<PhotoWallEntity>) : BaseQuickAdapter<PhotoWallEntity, BaseViewHolder>(R.layout.item_dynamic_publish_photo, data) {

	/**
	 * While this is null, taps on delete or play do nothing, because every call goes through a
	 * safe call.
	 */
	var listener: DeleteListener? = null

	override fun convert(holder: BaseViewHolder?, data: PhotoWallEntity?) {
		// When both paths are non-blank, localPath wins over imgPath. When both are blank, path
		// keeps its initial value.
		var path = ""
		data?.apply {
			// Hidden at the start of every bind because a recycled cell may still show the play
			// icon from an earlier item. Only states 2 and 3 show it again.
			holder?.itemView?.findViewById<ImageView>(R.id.play_video)?.gone()
			// 如果是占位图
			if (isPlaceHolder) {
				// The add tile is reset to square because the recycled view may have been sized
				// for a video.
				holder?.itemView?.findViewById<ImageView>(R.id.image)?.run {
					resetImageViewSize(this)
				}
				holder?.itemView?.findViewById<ImageView>(R.id.delIv)?.gone()
				holder?.itemView?.findViewById<ImageView>(R.id.image)
					?.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_dynamic_publish_item_add))
				holder?.itemView?.findViewById<MaterialButton>(R.id.uploading_disabled_btn)?.gone()
				holder?.itemView?.findViewById<PieProgressView>(R.id.upload_video_progress)?.gone()
				holder?.itemView?.findViewById<ImageView>(R.id.play_video)?.gone()
				holder?.itemView?.findViewById<MaterialButton>(R.id.video_duration)?.gone()
			} else {
				// Checks the local file path first and falls back to the remote imgPath.
				if (!localPath.isNullOrBlank()) {
					path = localPath
				} else if (!imgPath.isNullOrBlank()) {
					path = imgPath
				}

				if (isVideo) {
					// Videos use a 152 by 227 dp portrait frame instead of the 109 dp square.
					resetImageViewSize(holder?.itemView?.findViewById<ImageView>(R.id.image), false)
					// The bitmap is set only when Loader returns one. On null, the image already
					// in the recycled view stays.
					Loader.getVideoThumbnail(mContext, Uri.parse(path))?.let {
						holder?.itemView?.findViewById<ImageView>(R.id.image)?.setImageBitmap(it)
					}
					holder?.itemView?.findViewById<MaterialButton>(R.id.video_duration)?.run {
						visible()
						text = Loader.getVideoDurationFormatted(path)
					}
				} else {
					resetImageViewSize(holder?.itemView?.findViewById<ImageView>(R.id.image))
					holder?.itemView?.findViewById<ImageView>(R.id.image)?.run {
						Loader.load(path, this, ImageLoaderKit.getDefaultImage())
					}
					holder?.itemView?.findViewById<MaterialButton>(R.id.video_duration)?.gone()
				}
				// Picks the overlay: 1 shows the pie progress, 2 and 3 show a disabled button with
				// different string resources, and any other value hides both.
				when (uploadingState) {
					1 -> {
						holder?.itemView?.findViewById<MaterialButton>(R.id.uploading_disabled_btn)?.gone()
						holder?.itemView?.findViewById<PieProgressView>(R.id.upload_video_progress)
							?.state = PieProgressView.State.DOWNLOADING
						holder?.itemView?.findViewById<PieProgressView>(R.id.upload_video_progress)?.run {
							visible()
							// The entity's progress is converted with toInt() to fit the view's
							// progress property.
							progress = this@apply.progress.toInt()
						}
					}

					2 -> {
						holder?.itemView?.findViewById<MaterialButton>(R.id.uploading_disabled_btn)?.run {
							visible()
							// Disabled so the button only displays a status and does not react to
							// taps.
							isEnabled = false
							text = context.resources.getString(R.string.upload_failed)
						}
						holder?.itemView?.findViewById<PieProgressView>(R.id.upload_video_progress)?.gone()

						if (isVideo) {
							holder?.itemView?.findViewById<ImageView>(R.id.play_video)?.visible()
							holder?.itemView?.findViewById<View>(R.id.play_video)?.setOnClickListener {
								// Reads layoutPosition at tap time, not at bind time, so the
								// reported index accounts for items inserted or removed since
								// binding.
								listener?.playVideo(holder.layoutPosition)
							}
						}
					}

					3 -> {
						holder?.itemView?.findViewById<MaterialButton>(R.id.uploading_disabled_btn)?.run {
							visible()
							isEnabled = false
							text = context.resources.getString(R.string.update_image_inreview)
						}
						holder?.itemView?.findViewById<PieProgressView>(R.id.upload_video_progress)?.gone()

						if (isVideo) {
							holder?.itemView?.findViewById<ImageView>(R.id.play_video)?.visible()
							holder?.itemView?.findViewById<View>(R.id.play_video)?.setOnClickListener {
								listener?.playVideo(holder.layoutPosition)
							}
						}
					}

					else -> {
						// Looked up as TextView here. MaterialButton is a TextView subclass, so
						// this is the same view the other branches use.
						holder?.itemView?.findViewById<TextView>(R.id.uploading_disabled_btn)?.gone()
						holder?.itemView?.findViewById<PieProgressView>(R.id.upload_video_progress)?.gone()
					}
				}

				// Delete is offered only for real entries, because the placeholder branch hides
				// delIv.
				holder?.itemView?.findViewById<View>(R.id.delIv)?.run {
					visible()
					setOnClickListener {
						listener?.onDelete(holder.layoutPosition)
					}
				}
			}
		}
	}

	/**
	 * Converts dp to pixels with ScreenUtil: square gives 109 by 109 dp, otherwise 152 wide by 227
	 * tall. The params are assigned back so the view requests a new layout.
	 */
	private fun resetImageViewSize(view: View?, square: Boolean = true) {
		view?.run {
			val lp = layoutParams
			if (square) {
				lp.width = ScreenUtil.dip2px(109f)
				lp.height = lp.width
			} else {
				lp.width = ScreenUtil.dip2px(152f)
				lp.height = ScreenUtil.dip2px(227f)
			}
			layoutParams = lp
		}
	}

	/**
	 * Both callbacks receive the adapter position of the tapped cell.
	 */
	interface DeleteListener {
		fun onDelete(position: Int)
		fun playVideo(postion: Int)
	}
}
