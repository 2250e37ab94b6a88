/*
 * Renders each task category as a card with a background, a title and a nested list of its tasks.
 * Every bind builds a new TaskItemAdapter for the category's taskInfoList and attaches it to the
 * inner RecyclerView, together with a TaskGroupItemDecoration for spacing.
 */
package com.bribemex.kisslive.ui.adapter

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.GroupTaskEntity
import com.bribemex.kisslive.util.Constants

class TaskGroupAdapter(data: MutableList<GroupTaskEntity>) :
  BaseQuickAdapter<GroupTaskEntity, BaseViewHolder>(R.layout.item_task_group, data) {

  override fun convert(helper: BaseViewHolder?, entity: GroupTaskEntity?) {
    helper?.getView<ConstraintLayout>(R.id.taskBackIv)?.apply {
      // Daily, growth and lucky categories each get their own background, and a null or
      // unrecognized categoryType falls back to the daily one.
      setBackgroundResource(
        if (entity?.categoryType == Constants.TaskGroup.TASK_TYPE_DAILY.value) {
          R.mipmap.bg_daily_task
        } else if(entity?.categoryType == Constants.TaskGroup.TASK_TYPE_GROWTH.value){
          R.mipmap.bg_growth_task
        } else if(entity?.categoryType == Constants.TaskGroup.TASK_TYPE_LUCKY.value){
          R.mipmap.bg_today_lucky_task
        } else {
          R.mipmap.bg_daily_task
        }
      )
    }
    helper?.getView<TextView>(R.id.taskTitleTv)?.apply {
      text = entity?.categoryI18Name ?: ""
    }

    // Clearing the adapter first means a recycled card whose new category has no tasks shows an
    // empty list instead of the previous category's tasks.
    helper?.getView<RecyclerView>(R.id.taskRv)?.adapter = null
    entity?.taskInfoList?.takeIf { it.isNotEmpty() }?.let { itemList ->
      helper?.getView<RecyclerView>(R.id.taskRv)?.let { rv ->
        rv.layoutManager = LinearLayoutManager(rv.context, LinearLayoutManager.VERTICAL, false)
        val itemAdapter = TaskItemAdapter(itemList)
        itemAdapter.bindToRecyclerView(rv)
        rv.adapter = itemAdapter
        // A recycled RecyclerView keeps its decorations, so adding one on every bind would stack
        // the 13dp gaps.
        if (rv.itemDecorationCount == 0) rv.addItemDecoration(TaskGroupItemDecoration())
      }
    }

  }
}
