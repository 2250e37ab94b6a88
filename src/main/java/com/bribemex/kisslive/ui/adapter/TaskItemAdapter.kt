package com.bribemex.kisslive.ui.adapter

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.TaskEntity
import com.bribemex.kisslive.ui.view.VerticalImageSpan
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import java.lang.ref.WeakReference

class TaskItemAdapter(data: List<TaskEntity>) :
  BaseQuickAdapter<TaskEntity, BaseViewHolder>(R.layout.item_task_tast, data) {

  override fun convert(helper: BaseViewHolder?, entity: TaskEntity?) {
    helper?.getView<ImageView>(R.id.taskIv)?.apply {
      loadUrlWithNoPlaceHolder(entity?.taskImageUrl)
    }
    helper?.getView<TextView>(R.id.taskTv)?.setText(entity?.taskI18Name ?: "")
    helper?.getView<TextView>(R.id.taskRewardTv)?.apply {
      val ssb = SpannableStringBuilder()
      // Each image placeholder goes in after the previous image while descriptions are appended at the end.
      // With prizes [A, B] the text becomes "[imgA]   [imgB] descA descB", so images keep the
      // order of their descriptions.
      var imgPos = 0
      entity?.prizeList?.forEachIndexed { index, reward ->
        if (index > 0) {
          ssb.insert(imgPos,"   ")
          imgPos += 3
        }
        // The view is handed over through a WeakReference, so the span keeps no strong reference
        // to the TextView.
        val imgSpan = VerticalImageSpan(mContext, StringUtil.getImageUrl(reward.rewardImage, "_100x100_0_100"), WeakReference<View>(this))
        imgSpan.setImageSize(getDpInt(18.5f), getDpInt(18.5f))
        ssb.insert(imgPos," ")
        // With an exclusive end, text inserted later right after a span does not extend it, so
        // each image stays on its own placeholder.
        ssb.setSpan(
          imgSpan,
          imgPos,
          imgPos + 1,
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        imgPos += 1
        ssb.append(" ${reward.rewardDesc}")
      }

      text = ssb
    }
    helper?.getView<TextView>(R.id.completeTv)?.apply {
      if (entity?.currentUserIsComplete == true) {
        text = context.resources.getString(R.string.task_done)
        setBackgroundResource(R.mipmap.bg_task_btn_done)
        setTextColor(Color.parseColor("#82599E"))
      } else {
        text = context.resources.getString(R.string.in_complete)
        setBackgroundResource(R.mipmap.bg_task_btn_undone)
        setTextColor(Color.parseColor("#2D4265"))
      }
    }
  }
}
