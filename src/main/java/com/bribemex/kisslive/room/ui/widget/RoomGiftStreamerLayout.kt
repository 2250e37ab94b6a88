/*
 * Shows gift attachments as stacked banners in a vertical column, backed by a pool of
 * RoomGiftStreamerView objects sized from the layout's measured height. put either updates a
 * banner already showing the same combo id, updates a queued attachment with that id, or queues
 * the new one. loopQueue then moves the queue head onto a free pool view and adds that view as a
 * child. The queue advances only on put and when a banner releases, and detaching tears down the
 * pool, the queue and the shared combo cache.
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

/**
 * 普通礼物的  Streamer 界面
 * 类似于 “赠送一个 小礼物” 的界面
 */
class RoomGiftStreamerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
                    LinearLayoutCompat(context, attrs, defStyleAttr), GiftStreamer{

    // 单个 streamer view 的高度
    private val mStreamerViewHeight = 53
    // 一个人最多同时开启的 streamer 界面数量
    private val mPersonMaxStreamerViews = 5;
    /**
     * Empty until the first layout pass replaces it, so any put before then only queues the
     * attachment.
     */
    private var mStreamerList: MutableList<RoomGiftStreamerView> = ArrayList()
    private val mAttachmentQueue : ConcurrentLinkedQueue<GiftAttachment> = ConcurrentLinkedQueue<GiftAttachment>()


    init {
        clipChildren = false
        orientation = VERTICAL
        // Capacity depends on the measured height, so pool creation is deferred to the first
        // global layout.
        getMaximumCapacity()
    }


    /**
     * 队列中的第一个礼物，它的from用户ID是否已经达到了最大的限制
     */
    private fun check(attachment : GiftAttachment?) : Boolean {

        // Counts pool views by the sender of the attachment each one currently holds.
        val userCountMap = mStreamerList.groupingBy {
            it.giftAttachment?.fromUserId
        }.eachCount()

        for (entry in userCountMap) {
            // 是否已经达到最大数量
            if(entry.value >= mPersonMaxStreamerViews){
                // Only the queue head is checked, so a blocked head also holds back later gifts
                // from other senders until a release calls loopQueue again.
                if(entry.key == attachment?.fromUserId){
                    return true
                }
            }
        }

        return false
    }

    /**
     * 找 未被使用的  StreamerView
     * 要 Synchronized
     */
    @Synchronized
    private fun getUsableStreamer() : RoomGiftStreamerView? {
        // Returns the first free view in pool order, so free banners are reused from the top.
        mStreamerList.forEach {
            if(it.isEmpty()){
                return it
            }
        }
        return null
    }

    private fun initStreamer(streamer: RoomGiftStreamerView) {
        streamer.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // Each pool view gets one release callback when the pool is built.
        streamer.callBack = object : RoomGiftStreamerView.ReleaseCallBack{

            override fun onRelease() {
                try {
                    removeView(streamer)
                    // Freeing a banner is what lets waiting gifts advance, including a head that
                    // was blocked by its sender's limit.
                    loopQueue()
                }catch (e : Exception){
                    try {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

        }
    }
    /**
     * 从队列中取出礼物，显示到空闲的 StreamerView 上
     */
    private fun loopQueue() {

        if(mAttachmentQueue.isEmpty()){
            return
        }

        // Head is only peeked here; it stays queued until a free view exists.
        if(check(mAttachmentQueue.peek())){
            return
        }

        val usableStreamerView = getUsableStreamer()

        if(usableStreamerView != null){

            // Views leave the layout on release, so a reused view is added again before it is
            // shown.
            addView(usableStreamerView)
            val giftAttachment = mAttachmentQueue.poll()
            if(giftAttachment != null) {
                showStreamer(usableStreamerView, giftAttachment)
            }
        }
    }


    /**
     * 显示当前礼物
     */
    private fun showStreamer(view : RoomGiftStreamerView, giftAttachment: GiftAttachment){
        DebugLog.e("MPSPGCMRVUYLWA", "_")
        DebugLog.e("MPSPGCMRVUYLWA", "显示【普通礼物】横幅 --> fromUserId = ${giftAttachment.fromUserId} , toUserId = ${giftAttachment.toUserId} , giftContinueId = ${giftAttachment.giftContinueId}")

        view.show(giftAttachment)
    }



    /**
     * 更新当前礼物
     */
    private fun updateStreamer(view : RoomGiftStreamerView, giftAttachment: GiftAttachment){
        DebugLog.e("MPSPGCMRVUYLWA", "_")
        DebugLog.e("MPSPGCMRVUYLWA", "更新【普通礼物】横幅 --> fromUserId = ${giftAttachment.fromUserId} , toUserId = ${giftAttachment.toUserId} , giftContinueId = ${giftAttachment.giftContinueId}")

        view.update(giftAttachment)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        mStreamerList.forEach {
            it.release()
        }
        mStreamerList.clear()
        mAttachmentQueue.clear()
        // The combo cache is a singleton and is released together with this layout.
        RoomGiftContinueCache.getInstance().release()

        removeAllViews()


    }


    @Synchronized
    override fun put(message : GiftAttachment){

        // Attachments without a combo id skip this step and never merge with a shown banner.
        if(!TextUtils.isEmpty(message.giftContinueId)){
            // 已经在 StreamerView 上显示的同一连击礼物，直接更新

            mStreamerList.forEach {

                if(!it.isEmpty()){
                    val giftAttachment = it.giftAttachment

                    // Matching combo id on a visible banner: the banner is updated in place and
                    // nothing is queued.
                    if(TextUtils.equals(giftAttachment?.giftContinueId, message.giftContinueId)){

                        // giftContinueId 相等
                        updateStreamer(it, message)
                        return
                    }
                }
            }
        }

        // 已在队列中但还没有显示的同一连击礼物，只更新连击数
        mAttachmentQueue.forEach {
            if(!TextUtils.isEmpty(it.giftContinueId)){

                if(TextUtils.equals(it.giftContinueId, message.giftContinueId)){
                    // A queued duplicate only carries the newer combo count over; the existing
                    // queue entry keeps its position.
                    it.giftContinue = message.giftContinue
                    loopQueue()
                    return
                }
            }
        }


        // 普通礼物，且没出现在 StreamerView ，也没在队列中，则说明不存在，放入队列，并刷新队列
        mAttachmentQueue.offer(message)
        // New attachments join the tail and are shown immediately if the head can take a free
        // view.
        loopQueue()

    }



    private fun getMaximumCapacity() {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed on first call so the pool is built only once.
                viewTreeObserver.removeOnGlobalLayoutListener(this)

                mStreamerList = ArrayList<RoomGiftStreamerView>().apply {
                    // Integer division of height by 53dp in pixels; a height of 5.9 banners yields
                    // 5 views, and anything under one banner yields 0, so gifts stay queued.
                    for (i in 0 until (height / mStreamerViewHeight.getDpInt())) {
                        add(RoomGiftStreamerView(context))
                    }
                }

                mStreamerList.forEach {
                    initStreamer(it)
                }


            }
        })
    }
}
