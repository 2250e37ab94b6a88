/*
 * Shows a non-cancelable guide popup for a first-recharge offer, filled from a
 * RespLotteryRaffleEntity handed over through NativeDataHolder. init takes the entity and either
 * dismisses at once or calls setData. setData first resolves the tracking context, then fills the
 * header text, the lottery prize, the horizontal reward list and the two buttons. The behavior
 * field is shared state: behaviorThis sets it before any click handler reads it for its report.
 * Both buttons navigate to one of the entity's banners and then dismiss the dialog.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.graphics.Rect
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.model.EventCloseLotteryDialog
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.net.bean.resp.FirstRaffleRetObtainEntity
import com.bribemex.kisslive.net.bean.resp.RespLotteryRaffleEntity
import com.bribemex.kisslive.room.ui.activity.RoomActivity
import com.bribemex.kisslive.ui.activity.HtmlWebViewX5Activity
import com.bribemex.kisslive.ui.adapter.FirstRechargeAwardAdapter
import com.bribemex.kisslive.ui.view.CountDownViewH
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.svga
import com.opensource.svgaplayer.SVGAImageView
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.dialog_first_recharge_guide)
class FirstRechargeGuideDialog : BaseDialog() {

    /**
     * Set only in init. Every view-filling method reads its nested firstRaffleRet, and null string
     * fields there end up as empty text.
     */
    var data: RespLotteryRaffleEntity? = null
    /**
     * Tracking context passed as the last argument of every behavior call. It starts as the home
     * value and keeps its previous value when behaviorThis finds the current activity destroyed.
     */
    var behavior: String = Constants.LotteryDialogBehavior.home.value
    override fun init() {
        // Looked up under the same fixed tag that FirstRechargeSuccessDialog reads. With no entity
        // the dialog dismisses without touching any of its views.
        data = NativeDataHolder.removeData(
            "FirstRechargeGuideDialogDataTag"
        ) as RespLotteryRaffleEntity?
        if (data == null) {
            dismissAllowingStateLoss()
        } else {
            setData()
        }
    }

    override fun onStart() {
        super.onStart()
        // Back presses and outside taps are both disabled, so only a dismissAllowingStateLoss call
        // in init or in a button handler closes the dialog.
        dialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Picks the room, web or home context from the activity that ActivityCollector reports as
     * current, not from the fragment's own host; for example, a guide shown over RoomActivity
     * reports the room value. This report passes false as its second argument, while the click
     * reports below pass true.
     */
    private fun behaviorThis() {
        val currentActivity = ActivityCollector.getCurrentActivity()
        if (!AppUtil.checkActivityDestroy(currentActivity)) {
            behavior = when (currentActivity) {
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
        behavior(
            "首充礼包",
            false,
            "首充礼包引导",
            "首充礼包",
            "",
            behavior
        )

    }

    fun setData() {
        data?.let {
            // Runs before the buttons are wired, so the click reports already carry the resolved
            // context.
            behaviorThis()
            requireView().findViewById<AppCompatTextView>(R.id.firstRechargeGuideTop)?.apply {
                text = it.firstRaffleRet?.obtainDesc ?: ""
            }
            setFirstLotteryAward(it.firstRaffleRet?.obtain)
            setFirstRechargeAward(
                it.firstRaffleRet?.countdownDesc, it.firstRaffleRet?.prompt,
                it.firstRaffleRet?.firstChargeList, it.firstRaffleRet?.countdown ?: 0
            )
            setBtn(
                it.firstRaffleRet?.leftButton, it.firstRaffleRet?.rightButton,
                banner = it.banner
            )
        }
    }

    private fun setBtn(left: String?, right: String?, banner: List<BannerEntity>?) {
        requireView().findViewById<TouchDownTextView>(R.id.firstRechargeGuideLook)?.apply {
            text = left
        }
        requireView().findViewById<TouchDownTextView>(R.id.firstRechargeGuideJumpRecharge)?.apply {
            text = right
        }
        setBtnClick(banner)
    }

    private fun setBtnClick(banner: List<BannerEntity>?) {
        // Listeners are attached only when there are at least two banners and the host activity is
        // alive. Otherwise both buttons keep their labels but get no click handlers.
        if (!banner.isNullOrEmpty() && banner.size >= 2 && !AppUtil.checkActivityDestroy(activity)) {
            requireView().findViewById<TouchDownTextView>(R.id.firstRechargeGuideJumpRecharge)
                ?.setOnClickListener {
                    if (!AppUtil.checkActivityDestroy(activity)) {
                        behavior(
                            "首充礼包",
                            true,
                            "首充礼包窗口",
                            "首充礼包",
                            "去充值",
                            behavior
                        )
                        // The first banner is the recharge target. showGuide is set on that banner
                        // object itself before navigating, and the close event is posted before
                        // this dialog dismisses.
                        NavUtil.nav(activity, banner[0].apply { showGuide = true })
                        EventBus.getDefault().post(EventCloseLotteryDialog())
                        dismissAllowingStateLoss()
                    }
                }
            requireView().findViewById<TouchDownTextView>(R.id.firstRechargeGuideLook)
                ?.setOnClickListener {
                    if (!AppUtil.checkActivityDestroy(activity)) {
                        // Checks the fragment's host activity, not the one behaviorThis looked at.
                        // Inside a room the left button reports one label and posts no close
                        // event; elsewhere it reports another label and posts
                        // EventCloseLotteryDialog. In both cases it then navigates to the second
                        // banner.
                        if (activity is RoomActivity) {
                            behavior(
                                "首充礼包",
                                true,
                                "首充礼包窗口",
                                "首充礼包",
                                "取消",
                                behavior
                            )
                        } else {
                            behavior(
                                "首充礼包",
                                true,
                                "首充礼包窗口",
                                "首充礼包",
                                "去房间",
                                behavior
                            )
                            EventBus.getDefault().post(EventCloseLotteryDialog())
                        }
                        NavUtil.nav(activity, banner[1].apply { showGuide = true })
                        dismissAllowingStateLoss()
                    }
                }
        }
    }

    private fun setFirstLotteryAward(obtain: FirstRaffleRetObtainEntity?) {
        // Skipped entirely when obtain is null, which leaves the image and title views untouched.
        obtain?.apply {
            requireView().findViewById<SVGAImageView>(R.id.firstLotteryAwardImg)
                .svga(imgurl)
            requireView().findViewById<AppCompatTextView>(R.id.firstLotteryAwardTitle)?.apply {
                text = gold ?: ""
            }
        }
    }

    private fun setFirstRechargeAward(
        countdownDesc: String?,
        prompt: String?,
        firstRechargeList: List<FirstRaffleRetObtainEntity>?,
        countdown: Int,
    ) {
        requireView().findViewById<CountDownViewH>(R.id.firstRechargeCountDown)?.setCountDownTime(
            false
        )

        requireView().findViewById<AppCompatTextView>(R.id.firstRechargeGuideTitle)?.apply {
            text = countdownDesc ?: ""
        }
        requireView().findViewById<AppCompatTextView>(R.id.firstRechargeGuideSubTitle)?.apply {

            text = prompt ?: ""
        }
        // A null or empty list leaves the RecyclerView without a layout manager, adapter or
        // decoration.
        firstRechargeList?.let {
            if (it.isNotEmpty()) {
                setFirstRechargeAwardRv(it)
            }
        }
    }

    private fun setFirstRechargeAwardRv(firstRechargeList: List<FirstRaffleRetObtainEntity>) {
        requireView().findViewById<RecyclerView>(R.id.firstRechargeGuideAward)?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = FirstRechargeAwardAdapter(
                firstRechargeList,
                FirstRechargeAwardAdapter.oneLine
            )
            // Each spaced item gets a 12dp left offset. With three items, positions 1 and 2 get it
            // in non-Arabic layouts, and positions 0 and 1 in Arabic ones. The last index comes
            // from the list captured here, not from the adapter.
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State,
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val itemPosition = parent.getChildLayoutPosition(view)
                    val isAr = AppUtil.isAr()
                    // Spacing between items: in Arabic layouts every item but the last, otherwise every item but the first
                    if (isAr) {
                        if (itemPosition != firstRechargeList.size - 1) {
                            outRect.set(12.getDpInt(), 0, 0, 0)
                        }
                    } else {
                        if (itemPosition != 0) {
                            outRect.set(12.getDpInt(), 0, 0, 0)
                        }
                    }
                }
            })
            ViewUtil.setNoFlash(this)
        }
    }
}
