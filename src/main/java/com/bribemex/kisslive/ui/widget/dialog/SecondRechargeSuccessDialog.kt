/*
 * Shows the result dialog for a second-raffle win, using the same NativeDataHolder tag as
 * SecondRechargeGuideDialog. init fetches the entity, and setData binds its secondRaffleRet: the
 * title, the award display, a phone-bill form and a claim button. The first time it is shown for a
 * user, it stores a per-user deadline in MMKV, and the ReceivePhoneBillView then starts its
 * countdown. Claiming posts an EventReceivePhoneBill carrying the entered phone, the operator code
 * and this dialog, so the next step belongs to that event's subscriber.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventReceivePhoneBill
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.bean.resp.FirstRaffleRetObtainEntity
import com.bribemex.kisslive.net.bean.resp.RespLotteryRaffleEntity
import com.bribemex.kisslive.ui.adapter.FirstRechargeAwardAdapter
import com.bribemex.kisslive.ui.view.ReceivePhoneBillView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.GridSpacingItemDecoration
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.svga
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.opensource.svgaplayer.SVGAImageView
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.dialog_second_recharge_success)
class SecondRechargeSuccessDialog : BaseDialog() {
    private var data: RespLotteryRaffleEntity? = null

    override fun init() {
        data =
            NativeDataHolder.removeData("FirstRechargeGuideDialogDataTag") as RespLotteryRaffleEntity?
        if (data == null) {
            dismissAllowingStateLoss()
            return
        }
        setData()
    }

    fun setData() {
        data?.apply {
            // A non-local return: with no secondRaffleRet, setData ends before any view is bound,
            // including the close button.
            val secondWin = this.secondRaffleRet ?: return
            val view = requireView()
            view.findViewById<View>(R.id.closeClick)?.setOnClickListener {
                dismissAllowingStateLoss()
            }
            view.findViewById<AppCompatTextView>(R.id.secondRechargeSuccessTitle)?.text =
                secondWin.title ?: ""
            // The award list prefers imgurls, falls back to firstChargeList, then to an empty
            // list. A null imgurl becomes an empty string, which setFirstRechargeAwardRv treats as
            // no image.
            setFirstRechargeAwardRv(secondWin.imgurls ?: secondWin.firstChargeList ?: mutableListOf(), secondWin.imgurl ?: "")
            view.findViewById<ReceivePhoneBillView>(R.id.inputPhone)?.apply {
                this.setTitle(secondWin.phoneBill ?: "")
            }

            // The key is the prefix plus the user id, or the bare prefix when the id is null. A
            // missing entry, a non-Long value or a stored 0 all count as no deadline yet.
            if (0L == (MMKVUtil.instance.decodePrimitive(
                    "successPopupEntranceCountTimestampSecond" + (UserAccountProvider.instance().userId
                        ?: ""),
                    Long::class.java
                ) as? Long ?: 0L)
            ) {
                // The deadline is in epoch milliseconds: countdown minutes (30 when null) times
                // 60,000. For countdown 30 that is now + 1,800,000 ms. A nonzero deadline is never
                // overwritten here, so reopening the dialog keeps the first one.
                MMKVUtil.instance.encodePrimitive(
                    "successPopupEntranceCountTimestampSecond" + (UserAccountProvider.instance().userId
                        ?: ""),
                    System.currentTimeMillis() + ((secondWin.countdown ?: 30) * 60 * 1000)
                )
            }
            // Starts the view's countdown only after the stored deadline has been ensured above.
            view.findViewById<ReceivePhoneBillView>(R.id.inputPhone)?.setCountDownTime()
            view.findViewById<ReceivePhoneBillView>(R.id.inputPhone)
                ?.setOperatorList(secondWin.operatorList)

            val secondRechargeSuccessReceive =
                view.findViewById<TouchDownTextView>(R.id.secondRechargeSuccessReceive)
            secondRechargeSuccessReceive?.text = secondWin.receive
            // Reads the form at click time, so edits made after binding are the ones sent.
            secondRechargeSuccessReceive?.setOnClickListener {
                val dialogView = requireView()
                val inputPhone =
                    dialogView.findViewById<ReceivePhoneBillView>(R.id.inputPhone)?.getInputPhone() ?: ""
                val operatorCode =
                    dialogView.findViewById<ReceivePhoneBillView>(R.id.inputPhone)?.operatorCode ?: ""
                // Both the phone and the operator code must be non-blank. Otherwise the click does
                // nothing, and no message is shown here.
                if (inputPhone.isNotBlank() && operatorCode.isNotBlank()) {
                    behavior(
                        "抽奖弹窗", true,
                        "话费领取弹窗", "领取"
                    )
                    EventBus.getDefault().post(
                        EventReceivePhoneBill().apply {
                            phone = inputPhone
                            this.operatorCode = operatorCode
                            // Carries this dialog so a subscriber handling the claim can reach it;
                            // the dialog does not dismiss itself on claim.
                            dialog = this@SecondRechargeSuccessDialog
                        }
                    )
                }
            }
        }
    }

    /**
     * Chooses between a reward list and a single SVGA image. A non-empty list shows the
     * RecyclerView and hides the image pair. A non-blank imgUrl then hides the list and shows the
     * image, so the image wins when both are present. With an empty list and a blank URL,
     * visibility stays as laid out.
     */
    private fun setFirstRechargeAwardRv(list: MutableList<FirstRaffleRetObtainEntity>, imgUrl: String) {
        if (list.isNotEmpty()) {
            requireView()
                .findViewById<AppCompatImageView>(R.id.secondRechargeSuccessAwardBg)
                ?.gone()
            requireView()
                .findViewById<SVGAImageView>(R.id.secondRechargeSuccessAwardImg)
                ?.gone()
            requireView()
                .findViewById<RecyclerView>(R.id.secondRechargeGuideAward)
                ?.apply {
                    visible()
                    // Two or more items use a two-column grid with 40dp spacing and the bigType
                    // layout; one item uses a vertical list with onlyOne. For example, 3 items
                    // fill a 2 + 1 grid.
                    if (list.size > 1) {
                        addItemDecoration(
                            GridSpacingItemDecoration(
                                2, getDpInt(40),
                                true
                            )
                        )
                        layoutManager =
                            GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
                    } else {
                        layoutManager =
                            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    }
                    adapter = if (list.size > 1) {
                        FirstRechargeAwardAdapter(list, type = FirstRechargeAwardAdapter.bigType)
                    } else {
                        FirstRechargeAwardAdapter(list, type = FirstRechargeAwardAdapter.onlyOne)
                    }
                    ViewUtil.setNoFlash(this)
                }
        }
        // Runs after the list branch, so it overrides that branch's visibility changes.
        if(imgUrl.isNotBlank()){
            requireView()
                .findViewById<RecyclerView>(R.id.secondRechargeGuideAward)
                ?.gone()
            requireView()
                .findViewById<AppCompatImageView>(R.id.secondRechargeSuccessAwardBg)
                ?.visible()
            requireView()
                .findViewById<SVGAImageView>(R.id.secondRechargeSuccessAwardImg)
                ?.apply {
                    this.svga(imgUrl)
                    visible()
                }
        }
    }

    fun setData(data: RespLotteryRaffleEntity?) {
        this.data = data
    }

    fun getData(): RespLotteryRaffleEntity? = data
}
