/*
 * Shows a swipeable stack of match-candidate cards and reports each left or right swipe to the
 * presenter as a reply. It tops the stack up from the presenter whenever fewer than five cards
 * remain. The presenter drives the view back through the ViewFriendMatch callbacks: bindData fills
 * the stack and matchSuccess opens a reply dialog that sends a text message over NIM or TIM. Setup
 * order matters: initView creates the adapter and registers listeners, then initData waits for the
 * first layout to size the cards, attach the adapter and request the first page. The fragment also
 * runs a gender filter dialog with a scale animation, first-run guide dialogs, and a daily tip for
 * users whose avatar is a default image.
 */
package com.bribemex.kisslive.ui.fragment

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import androidx.fragment.app.Fragment
import com.beyondsw.lib.widget.StackCardsView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventFriendCardRemoveCover
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.im.manager.IMMessageBuilder
import com.bribemex.kisslive.im.manager.SendMessageListener
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.FriendMatchEntity
import com.bribemex.kisslive.model.MsgType
import com.bribemex.kisslive.nim.cache.NimUserInfoCache
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.bean.resp.RespFriendMatchList
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.presenter.PresenterFriendMatch
import com.bribemex.kisslive.presenter.view.ViewFriendMatch
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment
import com.bribemex.kisslive.ui.view.VoicePlayView
import com.bribemex.kisslive.ui.view.card.BaseCardItem
import com.bribemex.kisslive.ui.view.card.CardAdapter
import com.bribemex.kisslive.ui.view.card.FriendCardItem
import com.bribemex.kisslive.ui.widget.dialog.FriendMatchFilterDialog
import com.bribemex.kisslive.ui.widget.dialog.FriendMatchGuideDialogStepFirst
import com.bribemex.kisslive.ui.widget.dialog.FriendMatchGuideDialogStepSecond
import com.bribemex.kisslive.ui.widget.dialog.FriendMatchSuccessDialog
import com.bribemex.kisslive.ui.widget.dialog.FriendMatchTipDialog
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_friend.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Acts as the presenter's view and as the swipe listener of the StackCardsView with id cards.
 */
@Layout(R.layout.fragment_friend)
class FriendMatchFragment: DaggerBaseFragment(), ViewFriendMatch, StackCardsView.OnCardSwipedListener {


    /**
     * Injected after construction; every use goes through ?., so callbacks that arrive before
     * injection do nothing.
     */
    @Inject
    @JvmField
    var presenter: PresenterFriendMatch? = null

    /**
     * Created in initView, attached to cards in initData's layout callback, and cleared and nulled
     * in onDestroy.
     */
    private var adapter: CardAdapter? = null

    /**
     * Created lazily and reused; each start cancels both animators so the two never drive the
     * scale together.
     */
    private var showAnim: ValueAnimator? = null
    private var closeAnim: ValueAnimator? = null

    /**
     * Counts right swipes made while avatarLegal is false; it is never reset, and avatarLegal
     * turning true stops further counting.
     */
    private var illegalNum = 0
    private var avatarLegal = true

    override fun initData() {

        // Card size depends on the measured width and height, which are zero before layout, so
        // sizing waits for the first global layout; the listener removes itself so this runs once.
        cards?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                cards?.viewTreeObserver?.removeOnGlobalLayoutListener(this)

                // If cards is 720 px wide and getDpInt(46) returns 92, items are 628 px wide; the
                // height loses getDpInt(10) the same way.
                cards?.setItemSize(cards.width - getDpInt(46),cards.height - getDpInt(10))
                cards?.adapter = adapter
                // The adapter is attached before refreshData so the first bindData has a stack to
                // fill.
                presenter?.refreshData()
            }

        })

        initTip()
    }

    override fun initView(view: View?) {
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        cards?.addOnCardSwipedListener(this)
        adapter = CardAdapter()
    }



    /**
     * The dismissed card is still adapter index 0 here, so it must be read before remove(0);
     * directions other than 1 and 2 send no reply but still stop audio and drop the card.
     */
    override fun onCardDismiss(direction: Int) {
        val item = adapter?.getItem(0) as FriendCardItem?
        val data = item?.data
        data?.let {
            when(direction) {
                // swiped left
                1 -> {
                    presenter?.reply(data, false)
                    behavior("交友广场", true, "匹配交友", "左滑", data.userId)
                }
                // swiped right
                2 -> {
                    presenter?.reply(data, true)
                    // Example: with a default avatar, the third right swipe sets illegalNum to 3
                    // and calls showTip; avatarLegal then becomes true, so later swipes no longer
                    // count.
                    if (!avatarLegal) {
                        illegalNum += 1
                        if (illegalNum == 3) {
                            showTip()
                            avatarLegal = true
                        }
                    }
                    behavior("交友广场", true, "匹配交友", "右滑", data.userId)
                }
            }
        }


        // Runs on every dismiss, whatever the direction and even when the card has no data.
        presenter?.stopAudio()

        adapter?.remove(0)
        adapter?.let {
            // After a removal leaves four cards, loadData asks for more; at five or more nothing
            // is requested.
            if (it.getCount() < 5) {
                presenter?.loadData()
            }
        }
        track("match_soul")

    }

    override fun matchSuccess(user: FriendMatchEntity) {
        // The user id is the message recipient, so a null or empty id skips the dialog entirely.
        if (user.userId.isNullOrEmpty()) return

        val dialog = FriendMatchSuccessDialog()

        // The matched user is stored under this fixed key before the dialog is shown.
        NativeDataHolder.saveData("FriendMatchSuccessDialogData", user)

        dialog.setListener(object : FriendMatchSuccessDialog.ReplyListener{
            override fun onReply(msg: String?) {
                if (msg.isNullOrBlank()) return

                // On NIM, a P2P text message gets a fresh CustomMessageConfig plus sender and
                // FRIEND_MATCH type info and is sent with the resend flag false; otherwise the TIM
                // path is used.
                if (IMManager.isNIM()) {
                    val message = MessageBuilder.createTextMessage(
                        user.userId,
                        SessionTypeEnum.P2P,
                        msg
                    )
                    message.config = CustomMessageConfig()
                    NimUserInfoCache.getInstance().addSenderInfo(message)
                    NimUserInfoCache.getInstance()
                        .addTypeInfo(message, MsgType.FRIEND_MATCH)
                    val service = NIMClient.getService(MsgService::class.java)
                    service.sendMessage(message, false)
                } else {
                    val createTextMessageTim = IMMessageBuilder.createTextMessageTim(msg)
                    // The non-null assertion holds because matchSuccess already returned on a null
                    // or empty id.
                    IMManager.sendMessageTim(
                        user.userId!!,
                        createTextMessageTim,
                        MsgType.FRIEND_MATCH,
                        activity,
                        WeakReference<SendMessageListener>(object : SendMessageListener {
                            override fun onMessageSend() {

                            }

                            override fun onMessageSendProgress(progress: Float, uuid: String) {

                            }

                            override fun onMessageSendSuccess(uuid: String) {

                            }

                            override fun onMessageSendFailed() {

                            }

                            override fun clearInputView() {

                            }
                        })
                    )

                }
            }

        })
        dialog.show(childFragmentManager, "match_success", activity)
    }

    override fun bindData(data: RespFriendMatchList, clearFirst: Boolean) {
        // clearFirst true replaces the stack, as on a refresh; false appends, as on load-more. A
        // null thumbList after clearing leaves the stack empty.
        if (clearFirst) {
            adapter?.clear()
        }
        data.thumbList?.let {
            appendData(it)
        }
    }

    /**
     * Each entity becomes a FriendCardItem whose voice callback forwards non-null URLs to
     * presenter.playAudio. Items are built first and appended in one call, so any exception, such
     * as context!! throwing when the fragment is detached, drops the whole batch.
     */
    private fun appendData(list: MutableList<FriendMatchEntity>) {
        try {
            val items: MutableList<BaseCardItem> = mutableListOf()
            list.forEach {
                val item = FriendCardItem(it, context!!)
                item.listener = object : FriendCardItem.FriendCardListener{
                    override fun playVoice(
                        ref: SoftReference<VoicePlayView>?,
                        voiceUrl: String?
                    ) {
                        voiceUrl?.let { path ->
                            presenter?.playAudio(path, ref)
                        }
                    }

                }
                items.add(item)
            }
            adapter?.appendItems(items)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun context(): Context? {
        return context
    }

    override fun fragment(): Fragment {
        return this
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun loadError() {
        adapter?.getCount()
    }

    fun showFilter() {
        // Cards shrink to 0.9 while the filter dialog is open and grow back when it is dismissed.
        showScaleAnim()
        val dialog = FriendMatchFilterDialog()
        val bundle = Bundle().apply {
            // The presenter's current sex is passed as the preselected gender; confirming
            // refreshes the stack with the chosen one.
            putString("selectedGender", presenter?.sex)
        }
        dialog.arguments = bundle
        dialog.setListener(object : FriendMatchFilterDialog.GenderSelectedListener{
            override fun onConfirm(gender: String) {
                presenter?.refreshData(gender)
                behavior("交友广场", true, "匹配交友", "匹配筛选", gender)
            }

        })
        dialog.setOnDismissListener {
            closeScaleAnim()
        }
        dialog.show(childFragmentManager, "gender_filter", activity)
    }


    private fun showScaleAnim() {
        showAnim?.cancel()
        closeAnim?.cancel()
        if (showAnim == null) {
            // Linear from 1.0 to 0.9 over 200 ms, so at 100 ms both scales are 0.95.
            showAnim = ValueAnimator.ofFloat(1.0f, 0.9f).apply {
                duration = 200
                addUpdateListener {
                    val value = it.animatedValue as Float
                    cards?.scaleX = value
                    cards?.scaleY = value
                }
                interpolator = LinearInterpolator()
            }
        }
        showAnim?.start()
    }

    private fun closeScaleAnim() {
        showAnim?.cancel()
        closeAnim?.cancel()
        if (closeAnim == null) {
            closeAnim = ValueAnimator.ofFloat(0.9f, 1.0f).apply {
                duration = 200
                addUpdateListener {
                    val value = it.animatedValue as Float
                    cards?.scaleX = value
                    cards?.scaleY = value
                }
                interpolator = LinearInterpolator()
            }
        }
        closeAnim?.start()
    }


    @Subscribe
    fun onEvent(event: EventFriendCardRemoveCover) {
        // Forwards the event's direction to the stack so it removes the cover.
        cards?.removeCover(event.direction)
    }

    /**
     * 卡片滑动各种状态
     */
    override fun onCardScrolled(view: View?, progress: Float, direction: Int) {
        // Only views tagged with a FriendCardItem.ViewHolder are changed. Direction 1 fades in the
        // left overlay and 2 the right; 4 and 8, or progress of 0 or less, hide both. Example:
        // direction 2 at progress 0.4 gives the right overlay alpha 0.4 and the left 0.
        if (view?.getTag() != null) {
            if (view.getTag() is FriendCardItem.ViewHolder) {
                val vh: FriendCardItem.ViewHolder =
                    view.getTag() as FriendCardItem.ViewHolder
                if (progress > 0) {
                    when (direction) {
                        1 -> {
                            vh.left?.alpha = progress
                            vh.right?.alpha = 0f
                        }
                        2 -> {
                            vh.right?.alpha = progress
                            vh.left?.alpha = 0f
                        }
                        4 -> {
                            vh.left?.alpha = 0f
                            vh.right?.alpha = 0f
                        }
                        8 -> {
                            vh.left?.alpha = 0f
                            vh.right?.alpha = 0f
                        }
                    }
                } else {
                    vh.left?.alpha = 0f
                    vh.right?.alpha = 0f
                }
            }
        }
    }

    fun tryShowGuide() {
        // The guide is keyed per user id and runs once: the flag is written after the show attempt
        // even if it threw, so a failed show is not retried.
        if (MMKVUtil.instance.decodePrimitive("friendMatchGuideHasShown_" + UserAccountProvider.instance().getUserId(), Boolean::class.java) != true) {
            try {
                behavior("交友广场", false, "匹配交友", "匹配交友引导")
                val dialog1 = FriendMatchGuideDialogStepFirst()
                // The second step is shown only when the first step's dialog is dismissed.
                dialog1.setOnDismissListener {
                    try {
                        val dialog2 = FriendMatchGuideDialogStepSecond()
                        dialog2.show(childFragmentManager, "guide2", dialog1.activity)
                    } catch (e: Exception) {

                    }
                }
                dialog1.show(childFragmentManager, "guide1", activity)
            } catch (e: Exception) {

            }

            MMKVUtil.instance.encodePrimitive("friendMatchGuideHasShown_" + UserAccountProvider.instance().getUserId(), true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing and nulling the adapter makes later presenter callbacks find no stack.
        adapter?.clear()
        adapter = null
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }


    private fun initTip() {

        // The avatar counts as not legal when the head image string contains "default"; this is
        // checked once, in initData.
        avatarLegal = !UserAccountProvider.instance().getHeadImg().contains("default")
    }

    private fun showTip() {
        // A missing timestamp becomes 0, which is never today, so the first qualifying swipe shows
        // the tip. The time is saved only when the tip shows, limiting it to once per calendar
        // day.
        val lastShowTipTime = MMKVUtil.instance.decodePrimitive("friend_match_tip", Long::class.java) as? Long
        if (!TimeUtil.isSameDay((lastShowTipTime ?: 0L), System.currentTimeMillis())) {
            val dialog = FriendMatchTipDialog()
            dialog.show(childFragmentManager, "tip", activity)
            MMKVUtil.instance.encodePrimitive("friend_match_tip", System.currentTimeMillis())
            behavior("交友广场", false, "匹配交友", "上传头像弹框")
        }
    }

}
