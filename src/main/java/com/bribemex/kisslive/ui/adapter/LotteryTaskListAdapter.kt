/*
 * Lists lottery tasks and shows, for each, either a link to finish the task or the extra draws it
 * grants. A task with status 1 has its name struck through and bold; other statuses show the name
 * plain. A task with status 0 and a non-blank taskUrl shows a button that opens taskUrl full
 * screen and hides the reward. Every other task hides the button and shows the reward as "+n".
 * Both branches set the visibility of all three views, so a recycled row never keeps the previous
 * item's layout.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Paint
import android.graphics.Typeface
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.bean.entity.LotteryTaskEntity
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible

class LotteryTaskListAdapter(data: List<LotteryTaskEntity>) :
    BaseQuickAdapter<LotteryTaskEntity, BaseViewHolder>(R.layout.item_lottery_task_list, data) {
    override fun convert(holder: BaseViewHolder?, item: LotteryTaskEntity?) {
        if (holder == null || item == null) return;
        holder.getTextView(R.id.lotteryTaskName)?.apply {
            text = item.name ?: ""
            if (item.status == 1) {
                // Assigning the flag, not or-ing it, leaves strike-through as the only paint flag
                // on this view.
                paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                setTypeface(null, Typeface.BOLD);
            } else {
                // Clears only the strike-through bit, so a recycled row that was struck through
                // shows plain again.
                paintFlags = paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                setTypeface(null, Typeface.NORMAL);
            }
        }
        // A status 0 task with a blank taskUrl falls to the else branch and shows the reward, as
        // do status 1 and all other statuses.
        if (item.status == 0 && !item.taskUrl.isNullOrBlank()) {
            holder.getView<TouchDownTextView>(R.id.lotteryToFinishTask)?.apply {
                visible(this)
                setOnClickListener {
                    Navigator.navToHtmlFullScreen(it.context, item.taskUrl, "")
                }
            }
            holder.getImageView(R.id.lotteryTaskAddTimesImg)?.apply {
                gone(this)
            }
            holder.getTextView(R.id.lotteryTaskAddTimesText)?.apply {
                gone(this)
            }
        } else {
            holder.getView<TouchDownTextView>(R.id.lotteryToFinishTask)?.apply {
                gone(this)
            }
            holder.getImageView(R.id.lotteryTaskAddTimesImg)?.apply {
                visible(this)
            }
            holder.getTextView(R.id.lotteryTaskAddTimesText)?.apply {
                val addNum = item.taskLotteryTimes
                // A reward count of 0 is shown as 1: taskLotteryTimes 0 gives "+1" and 3 gives
                // "+3".
                text = "+" + (if (addNum != 0) addNum else 1)
                visible(this)
            }
        }

    }


}
