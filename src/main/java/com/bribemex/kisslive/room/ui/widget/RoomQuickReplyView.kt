/*
 * Shows up to three randomly chosen quick reply phrases from the current room info in a horizontal
 * list, each sending its text as a room message when tapped. The bar hides itself when the room
 * has no phrases or when the user closed it earlier the same day, a timestamp kept in MMKV. Setup
 * runs once after inflation.
 */
package com.bribemex.kisslive.room.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.QuickReplyAdapter2
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil

/**
 * 快捷回复栏
 */
class RoomQuickReplyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {




    // 当天关闭过则不再显示
    fun initView(){
        // A missing value falls back to 0, the epoch, which never matches today, so the bar shows.
        val quickReplyCloseTime = MMKVUtil.getInstance().decodePrimitive("quickReplyCloseTime", Long::class.java) as? Long
        if(TimeUtil.isSameDay(quickReplyCloseTime ?: 0, System.currentTimeMillis())){
            gone(this)
            return
        }

        val quickReplyList = RoomDataCenter.getInstance().roomInfo?.quickReplyContents?.let {
            // Shuffles the full list and keeps at most three, so a room with two phrases shows
            // both.
            it.shuffled().take(3).toMutableList()
        }

        // Also hides when room info is not loaded yet at inflation time.
        if(quickReplyList.isNullOrEmpty()){
           gone(this)
        }else{
            visible(this)

            this.findViewById<TouchDownImageView>(R.id.closeIv)
                ?.setOnClickListener {
                    behavior("聊天室页面", true, "关闭快捷消息")
                    gone(this)

                    // Stores the close time so later initView calls on the same day hide the bar.
                    MMKVUtil.getInstance().encodePrimitive("quickReplyCloseTime", System.currentTimeMillis())
                }

            findViewById<RecyclerView>(R.id.recycler)?.run {
                this.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                this.adapter = QuickReplyAdapter2(quickReplyList).apply {
                    // Position indexes the same shuffled list handed to the adapter, so the sent
                    // text matches the tapped item.
                    setOnItemClickListener { _, _, position ->

                        if(TouchUtil.isFastAction(3000, "quickReply")){
                            // Taps within 3000 ms of the last one under the "quickReply" key are
                            // dropped with a toast instead of sending.
                            toastNow(R.string.click_fast)
                            return@setOnItemClickListener
                        }

                        // 点击发送文本消息
                        RoomDataCenter.getInstance()
                            .controller.sendTextMessage(quickReplyList[position], null, null)
                    }
                }
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Runs after child views exist, so closeIv and recycler can be found.
        initView()
    }


}
