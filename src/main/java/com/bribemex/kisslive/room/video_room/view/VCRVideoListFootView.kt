/*
 * Shows the fixed footer of the VCR video list. Its add-video button posts an
 * EventGotoAddVideoLinkDialog on the default EventBus, and taps that SimpleFastDoubleClick reports
 * as a fast double click are dropped.
 */
package com.bribemex.kisslive.room.video_room.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

import cn.dranovel.other.utils.SimpleFastDoubleClick
import cn.dranovel.other.views.BaseControl

import com.bribemex.kisslive.R
import com.bribemex.kisslive.room.video_room.event.EventGotoAddVideoLinkDialog

import org.greenrobot.eventbus.EventBus

class VCRVideoListFootView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) :
    BaseControl<Any>(context, attrs, defStyle) {

    init {
        val footView = inflate(context, R.layout.footview_vcr_video_list, this)
        val videoListFootViewAddVideoBtn = footView.findViewById<RelativeLayout>(R.id.videoListFootViewAddVideoBtn)
        videoListFootViewAddVideoBtn.setOnClickListener {
            //防止快速点击
            if (SimpleFastDoubleClick.isFastDoubleClick()) {
                return@setOnClickListener
            }

            //发出前往添加视频链接对话框事件
            EventBus.getDefault().post(EventGotoAddVideoLinkDialog())
        }
    }

    /**
     * bind and unbind do nothing, because the footer shows no per-model data and its click
     * listener is set once in init.
     */
    override fun bind(t: Any?) {
    }

    override fun unbind() {
    }
}
