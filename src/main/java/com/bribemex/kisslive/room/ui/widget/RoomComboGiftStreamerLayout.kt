/*
 * Stacks combo-gift banners vertically, as many as fit in the layout's height. After the first
 * layout pass it builds one RoomComboGiftStreamerView for each 53 dp of height. put then updates a
 * showing banner with the same giftContinueId, merges into a queued attachment with that id, or
 * queues the attachment. loopQueue moves the queue head into an empty banner unless its sender
 * already holds three banners, and a banner's release callback detaches it and runs loopQueue
 * again. Detaching releases every banner and clears the queue and the combo cache.
 */
package com.bribemex.kisslive.room.ui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ViewTreeObserver
import androidx.appcompat.widget.LinearLayoutCompat
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.nim.chatroom.module.GiftAttachment
import com.bribemex.kisslive.room.control.RoomGiftContinueCache
import com.bribemex.kisslive.room.ui.base.GiftStreamer
import com.bribemex.kisslive.util.getDpInt
import java.util.concurrent.ConcurrentLinkedQueue

class RoomComboGiftStreamerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):LinearLayoutCompat(context, attrs, defStyleAttr), GiftStreamer{

    private val streamerViewHeight = 53                        //dp
    private val personMaxStreamerViews = 3                     //每个人最多连续几个
    /**
     * Empty until the first layout pass builds the pool, so anything put before then only waits in
     * the queue.
     */
    private var streamerList: MutableList<RoomComboGiftStreamerView> = ArrayList()
    private val attachmentQueue: ConcurrentLinkedQueue<GiftAttachment> = ConcurrentLinkedQueue()

    init {
        clipChildren = false
        orientation = VERTICAL

        getMaximumCapacity()
    }


    private fun check(attachment: GiftAttachment?): Boolean {
        // Counts are taken over every banner in the pool, grouped by the sender of each banner's
        // attachment. For example, if user A holds 3 banners, A's next attachment stays at the
        // queue head, and the attachments behind it wait until one of A's banners is released.
        val map = streamerList.groupingBy { it.giftAttachment?.fromUserId }.eachCount()
        map.forEach { (userId, count) ->
            if(count >= personMaxStreamerViews && userId == attachment?.fromUserId){
                return true
            }
        }
        return false
    }


    @Synchronized
    private fun getUsableStreamer(): RoomComboGiftStreamerView? {
        // Returns the first banner reporting isEmpty, or null when all are busy; the attachment
        // then stays queued.
        streamerList.forEach {
            if(it.isEmpty()){
                return it
            }
        }
        return null
    }


    private fun initStreamer(streamer: RoomComboGiftStreamerView) {

        streamer.layoutParams = LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT)

        streamer.callBack = object : RoomComboGiftStreamerView.ReleaseCallBack{
            override fun onRelease() {
                try {
                    // The banner leaves the view hierarchy but stays in streamerList, so loopQueue
                    // can add it again for the next queued attachment.
                    this@RoomComboGiftStreamerLayout.removeView(streamer)
                    loopQueue()
                } catch (e: Exception) {
                    try {
                        e.printStackTrace()
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                }
            }
        }
    }


    private fun loopQueue(){
        // Only the head is checked; a blocked head stops the whole queue from advancing.
        if (attachmentQueue.isEmpty() || check(attachmentQueue.peek())) {
            return
        }
        getUsableStreamer()?.let {
            // The banner is attached first and stays a child of this layout until its release
            // callback removes it.
            this.addView(it)
            attachmentQueue.poll()?.let { msg ->
                showStreamer(it, msg)
            }
        }
    }


    private fun showStreamer(
        view: RoomComboGiftStreamerView,
        attachment: GiftAttachment
    ){
        DebugLog.e("MPSPGCMRVUYLWA", "_")
        DebugLog.e("MPSPGCMRVUYLWA", "显示【连击礼物】横幅 --> fromUserId = ${attachment.fromUserId} , toUserId = ${attachment.toUserId} , giftContinueId = ${attachment.giftContinueId}")
        view.show(attachment)
    }

    private fun updateStreamer(view:RoomComboGiftStreamerView, attachment: GiftAttachment){
        DebugLog.e("MPSPGCMRVUYLWA", "_")
        DebugLog.e("MPSPGCMRVUYLWA", "更新【连击礼物】横幅 --> fromUserId = ${attachment.fromUserId} , toUserId = ${attachment.toUserId} , giftContinueId = ${attachment.giftContinueId}")
        view.update(attachment)
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        streamerList.forEach {
            it.release()
        }
        streamerList.clear()

        attachmentQueue.clear()

        // Clears the shared combo cache as well, so no combo state carries past this layout.
        RoomGiftContinueCache.getInstance().release()

        //从窗口中移除所有view
        removeAllViews()
    }


    @Synchronized
    override fun put(message: GiftAttachment) {
        // 同一连击正在展示时只更新横幅
        if(!TextUtils.isEmpty(message.giftContinueId)){
            // Only non-empty banners are matched by combo id; the first match is updated, and put
            // returns without queuing.
            streamerList.forEach { streamer ->
                if(!streamer.isEmpty()){

                    streamer.giftAttachment?.giftContinueId?.let {
                        if(TextUtils.equals(it, message.giftContinueId)){
                            updateStreamer(streamer, message)
                            return
                        }
                    }
                }
            }
        }

        // A queued attachment with the same combo id takes the new combo count instead of a second
        // entry being added.
        val iterator = attachmentQueue.iterator()
        while (iterator.hasNext()) {
            val attachment = iterator.next()
            if(!TextUtils.isEmpty(attachment.giftContinueId) && TextUtils.equals(attachment.giftContinueId, message.giftContinueId)){
                attachment.setGiftContinue(message.giftContinue)
                loopQueue()
                return
            }
        }

        // A new combo, or one with no id, goes to the tail and is shown at once if a banner is
        // free.
        attachmentQueue.offer(message)
        loopQueue()
    }


    private fun getMaximumCapacity() {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed on the first call, so the pool is sized once; later size changes don't
                // resize it.
                viewTreeObserver.removeOnGlobalLayoutListener(this)

                // The layout height in pixels is divided by 53 dp in pixels. For example, 200 dp
                // gives 3 banners, because integer division drops the remainder, and a height
                // under 53 dp gives no banners.
                val maxChild = height.div(streamerViewHeight.getDpInt())       //最大容量

                streamerList = (0..<maxChild).map {
                    RoomComboGiftStreamerView(context)
                }.toMutableList()

                streamerList.forEach {
                    initStreamer(it)
                }
                // Attachments put before this pass waited in the queue; each banner takes one now.
                repeat(streamerList.size) { loopQueue() }
            }
        })

    }

}
