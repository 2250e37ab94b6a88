/*
 * Binds each reward to a row that shows its description, or empty text when there is none. The
 * reward image is loaded without a placeholder through loadUrlWithNoPlaceHolder, with a fixed
 * suffix string passed as the second argument.
 */
package com.bribemex.kisslive.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.TaskRewardEntity
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder

class TaskRewardAdapter(data: List<TaskRewardEntity>) :
  BaseQuickAdapter<TaskRewardEntity, BaseViewHolder>(R.layout.item_task_reward, data) {
  override fun convert(helper: BaseViewHolder, item: TaskRewardEntity) {
    helper.setText(R.id.rewardTv, item.rewardDesc ?: "")
    helper.getView<ImageView>(R.id.rewardIv)?.let {
      it.loadUrlWithNoPlaceHolder(item.rewardImage,"_200x200_0_100")
    }
  }
}
