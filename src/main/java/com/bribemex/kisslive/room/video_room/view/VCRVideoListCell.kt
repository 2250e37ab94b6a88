/*
 * Renders one VideoModel as a row of a VCR video list: the layout is inflated once in init, and
 * bind fills it. bind reads the forPlayList and isCellShowDelVideoBtn flags, so they must be set
 * before bind runs. The playing marker is matched against shared state in VCRVideoModeManage. The
 * delete button removes nothing itself; it posts an EventDelVideo carrying the bound model on the
 * default EventBus for another subscriber to handle.
 */
package com.bribemex.kisslive.room.video_room.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import cn.dranovel.other.utils.SimpleDensityTools
import cn.dranovel.other.utils.SimpleFastDoubleClick
import cn.dranovel.other.views.BaseControl

import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.VideoModel
import com.bribemex.kisslive.room.video_room.VCRVideoModeManage
import com.bribemex.kisslive.room.video_room.event.EventDelVideo
import com.google.android.material.imageview.ShapeableImageView

import com.bumptech.glide.Glide

import org.greenrobot.eventbus.EventBus

class VCRVideoListCell @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) :
    BaseControl<VideoModel>(context, attrs, defStyle) {

    private var isPlayingBGImg: AppCompatImageView

    private var isPlayingMarkImg: AppCompatImageView

    private var videoCoverImg: ShapeableImageView

    private var videoTitleTxt: AppCompatTextView

    private var delVideoBtn: AppCompatImageView

    /*
    * 当前列表是否需要显示正在播放的Video
    * */
    var forPlayList: Boolean = false

    /*
    * 当前列表是否需要显示“从列表中移除Video”按钮
    * */
    var isCellShowDelVideoBtn: Boolean = false

    init {
        val cellView = inflate(context, R.layout.cell_vcr_video_list, this)
        isPlayingBGImg = cellView.findViewById(R.id.isPlayingBGImg)
        isPlayingMarkImg = cellView.findViewById(R.id.isPlayingMarkImg)
        videoCoverImg = cellView.findViewById(R.id.videoCoverImg)
        videoTitleTxt = cellView.findViewById(R.id.videoTitleTxt)
        delVideoBtn = cellView.findViewById(R.id.delVideoBtn)
    }

    /**
     * Both playing markers are set to GONE first, so a cell rebound to a different video does not
     * keep the marker left by an earlier model.
     */
    override fun bind(model: VideoModel) {
        //处理当前播放index
        isPlayingBGImg.visibility = View.GONE
        isPlayingMarkImg.visibility = View.GONE
        if (forPlayList) {
            // hasPlayingVideo is checked before videoRoomPlayingVideo is read. A row counts as
            // playing only when its videoId equals the videoId of that shared video.
            if (VCRVideoModeManage.hasPlayingVideo && model.videoId == VCRVideoModeManage.videoRoomPlayingVideo.videoId) {
                isPlayingBGImg.visibility = View.VISIBLE
                isPlayingMarkImg.visibility = View.VISIBLE
                Glide.with(context).load(R.drawable.is_playing_icon).into(isPlayingMarkImg)
            }
        }

        if (isCellShowDelVideoBtn) {
            delVideoBtn.visibility = View.VISIBLE
        } else {
            delVideoBtn.visibility = View.GONE
            // With the delete button gone, the title's right padding is set to 15.5dp converted to
            // pixels, and the other three sides keep their current padding.
            videoTitleTxt.setPadding(videoTitleTxt.paddingLeft, videoTitleTxt.paddingTop, SimpleDensityTools.dpToPx(15.5F), videoTitleTxt.paddingBottom)
        }

        Glide.with(context).load(model.videoCoverUrl)
            .into(videoCoverImg)

        videoTitleTxt.text = model.videoTitle

        //处理删除Video
        delVideoBtn.setOnClickListener {
            //防止快速点击
            if (SimpleFastDoubleClick.isFastDoubleClick()) {
                return@setOnClickListener
            }

            //删除本视频
            EventBus.getDefault().post(EventDelVideo(model))
        }
    }

    override fun unbind() {
    }
}
