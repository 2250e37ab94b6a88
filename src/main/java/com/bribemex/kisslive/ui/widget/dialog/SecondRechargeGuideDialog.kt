/*
 * Shows a guide dialog for a second-raffle offer, built from a RespLotteryRaffleEntity handed over
 * through NativeDataHolder. init fetches that entity and either dismisses at once or calls
 * setData. setData first runs behaviorThis to pick the behavior value from the current activity,
 * then fills the texts, the SVGA award and the countdown view, and wires the buttons. The two
 * action buttons navigate to the entity's banner entries at index 0 and 1. Each click passes the
 * current behavior value to the behavior helper before dismissing.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.model.EventCloseLotteryDialog
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.net.bean.resp.RespLotteryRaffleEntity
import com.bribemex.kisslive.room.ui.activity.RoomActivity
import com.bribemex.kisslive.ui.activity.HtmlWebViewX5Activity
import com.bribemex.kisslive.ui.view.CountDownViewH
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.svga
import com.opensource.svgaplayer.SVGAImageView
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.dialog_second_recharge_guide)
class SecondRechargeGuideDialog : BaseDialog() {
    /**
     * Holds the entity that setData binds; init reassigns it from NativeDataHolder, so a value
     * stored earlier through setData(data) is replaced when the dialog initialises.
     */
    private var data: RespLotteryRaffleEntity? = null
    /**
     * Passed as the last argument of every behavior call; it stays at the home value unless
     * behaviorThis finds a current activity that is not destroyed.
     */
    var behavior = Constants.LotteryDialogBehavior.home.value

    override fun init() {
        // The tag is the same one SecondRechargeSuccessDialog reads, so both dialogs take their
        // entity from the same NativeDataHolder slot.
        data =
            NativeDataHolder.removeData("FirstRechargeGuideDialogDataTag") as RespLotteryRaffleEntity?
        if (data == null) {
            dismissAllowingStateLoss()
            return
        }
        setData()
    }


    fun setData() {
        // Inside apply, unqualified secondRaffleRet and banner resolve to the entity, while
        // behavior used as an argument is the dialog field.
        data?.apply {
            // Runs before any listener is wired, so every click reports the behavior value chosen
            // here.
            behaviorThis()
            requireView().findViewById<View>(R.id.closeClick)?.setOnClickListener {
                behavior(
                    "首充礼包", true,
                    "首充礼包窗口", "话费礼包", "关闭",
                    behavior
                )
                dismissAllowingStateLoss()
            }
            setAward(secondRaffleRet?.imgurl)
            requireView().findViewById<AppCompatTextView>(R.id.secondRechargeGuidePayNum)
                ?.apply {
                    text = secondRaffleRet?.phoneDesc
                }
            requireView().findViewById<TouchDownTextView>(R.id.secondRechargeGuideJumpRecharge)
                ?.apply {
                    text = secondRaffleRet?.rightButton
                }
            requireView().findViewById<TouchDownTextView>(R.id.secondRechargeGuideLook)
                ?.apply {
                    text = secondRaffleRet?.leftButton
                }
            requireView().findViewById<CountDownViewH>(R.id.secondRechargeGuidePayCountDownView)
                ?.apply {
                    setCountDownTime(false)
                }
            // banner belongs to the entity; setBtnClick wires the two action buttons only when it
            // has at least two entries.
            setBtnClick(this.banner)
        }
    }

    private fun setAward(awardUrl: String?) {
        val view = requireView()
        val img = view.findViewById<SVGAImageView>(R.id.secondRechargeGuideAwardImg)
        img.svga(awardUrl)
    }

    private fun setBtnClick(list: List<BannerEntity>?) {
        // Needs entries at index 0 and 1. With a null, empty or one-entry list, or a destroyed
        // activity, both buttons keep their texts but get no click listener, while the close
        // button still works.
        if (list.isNullOrEmpty() || list.size < 2 || AppUtil.checkActivityDestroy(activity)) {
            return
        }
        //首充礼包dialog --- 去充值
        requireView().findViewById<TouchDownTextView>(R.id.secondRechargeGuideJumpRecharge)
            ?.apply {
                setOnClickListener {
                    // Checked again at click time because the activity can be destroyed after the
                    // listener was set.
                    if (AppUtil.checkActivityDestroy(activity)) {
                        return@setOnClickListener
                    }
                    behavior(
                        "首充礼包", true,
                        "首充礼包窗口", "话费礼包", "去充值",
                        behavior
                    )
                    // The recharge button always opens the first banner entry, then closes the
                    // dialog.
                    NavUtil.nav(activity, list[0])
                    dismissAllowingStateLoss()
                }
            }
        //首充礼包dialog --- 去房间
        requireView().findViewById<TouchDownTextView>(R.id.secondRechargeGuideLook)
            ?.apply {
                setOnClickListener {
                    if (AppUtil.checkActivityDestroy(activity)) {
                        return@setOnClickListener
                    }
                    // The reported label depends only on whether the hosting activity is a
                    // RoomActivity.
                    val label = if (activity is RoomActivity) {
                        "取消"
                    } else {
                        "去房间"
                    }
                    behavior(
                        "首充礼包", true,
                        "首充礼包窗口", "话费礼包", label,
                        behavior
                    )
                    // Outside a RoomActivity, an EventCloseLotteryDialog is posted before
                    // navigating to the second banner entry; inside one, only the navigation
                    // happens.
                    if (activity !is RoomActivity) {
                        EventBus.getDefault().post(EventCloseLotteryDialog())
                    }
                    NavUtil.nav(activity, list[1])
                    dismissAllowingStateLoss()
                }
            }
    }

    private fun behaviorThis() {
        // Uses the collector's current activity, which need not be the activity hosting this
        // dialog.
        val currentAc = ActivityCollector.getCurrentActivity()
        // If that activity is destroyed, behavior keeps its previous value. Otherwise RoomActivity
        // maps to room, HtmlWebViewX5Activity to web, and any other activity to home.
        if (!AppUtil.checkActivityDestroy(currentAc)) {
            behavior = when (currentAc) {
                is RoomActivity -> {
                    Constants.LotteryDialogBehavior.room.value
                }
                is HtmlWebViewX5Activity -> {
                    Constants.LotteryDialogBehavior.web.value
                }
                else -> {
                    Constants.LotteryDialogBehavior.home.value
                }
            }
        }
        // Called once per setData with false and an empty label, unlike the click calls, which
        // pass true and a button label.
        behavior(
            "首充礼包", false,
            "首充礼包引导", "话费礼包", "",
            behavior
        )
    }

    /**
     * Stores an entity without touching any view; the no-argument setData does the binding.
     */
    fun setData(data: RespLotteryRaffleEntity?) {
        this.data = data
    }

    fun getData(): RespLotteryRaffleEntity? = data
}
