/*
 * Binds recharge options into list rows and passes pay-button taps to a listener by row position.
 * A row marked as a first recharge, while the first-recharge program is joined, gets a pulsing
 * gift icon, special backgrounds and possibly a bubble popup above its pay button. The bubble
 * belongs to the parent fragment: the adapter closes the fragment's current one before showing a
 * new one, then stores the new one in the fragment's firstPayAwardPop field, so the fragment only
 * tracks the most recently shown bubble. The parent must be a WalletGoldFragment or a
 * WalletMoneyFragment, because any other BaseFragment fails the cast in the else branches.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.model.RechargeEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.ui.fragment.WalletGoldFragment
import com.bribemex.kisslive.ui.fragment.WalletMoneyFragment
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.FirstPayAwardPop
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.getDp
import com.bribemex.kisslive.util.int

class WalletMoneyAdapter(
    data: List<RechargeEntity>,
    var parentFragment: BaseFragment
) :
    BaseQuickAdapter<RechargeEntity, BaseViewHolder>(R.layout.item_wallet_money, data) {

    /**
     * Receives the adapter position of the row whose pay button was tapped.
     */
    interface RechargeListener {
        fun onRecharge(itemPosition: Int)
    }


    /**
     * Set by the host; while null, taps on the pay button do nothing.
     */
    var rechargeListener: RechargeListener? = null
    /**
     * Picks gold or diamond artwork for rechargeTipIv; it is read at bind time, so changing it
     * only shows after rows are rebound.
     */
    var isGold = false
    override fun convert(helper: BaseViewHolder, item: RechargeEntity) {
        helper.getTextView(R.id.ownMoneyTv).text = item.ownMoney.toString()
        helper.getTextView(R.id.payTv).text = (item.currencyChar + " " + item.rechargeMoney)
        helper.setOnClickListener(R.id.payTv) {
            // The position is read when the tap happens, not at bind time, so it matches the row's
            // place in the list when tapped.
            rechargeListener?.onRecharge(helper.layoutPosition)
        }
        // Both flags must equal the string "1"; any other value, including null, takes the else
        // branch. That branch restores the plain styling a recycled view may have kept from an
        // earlier first-pay row.
        if (item.isFirstRecharge == "1" && CommonInfoProvider.isJoinFirstRecharge == "1") {
            run {
                val view = helper.getView<ImageView>(R.id.firstPayBoxIv)
                view?.run {
                    this.visibility = View.VISIBLE
                    // Scales between 90% and 110% around the view's centre, taking 400 ms each way
                    // and reversing without end, so the icon pulses.
                    val scaleAnimation =
                        ScaleAnimation(
                            0.9f, 1.1f, 0.9f, 1.1f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f
                        ).apply {
                            this.duration = 400
                            this.repeatMode = Animation.REVERSE
                            this.repeatCount = Animation.INFINITE
                        }
                    this.animation = scaleAnimation
                    // With blank bubble text, any bubble the fragment already shows is closed and
                    // no new one is shown.
                    if (item.rechargeBubble.isNullOrBlank()) {
                        parentFragment.run {
                            if (this is WalletGoldFragment) {
                                firstPayAwardPop?.popupWindow?.dismiss()
                            } else {
                                (this as WalletMoneyFragment).firstPayAwardPop?.popupWindow?.dismiss()
                            }
                        }
                    } else {
                        // Posted so the pay button has been laid out before the popup is anchored
                        // to it.
                        view.post {
                            parentFragment.run {
                                if (this is WalletGoldFragment) {
                                    firstPayAwardPop?.popupWindow?.dismiss()
                                } else {
                                    (this as WalletMoneyFragment).firstPayAwardPop?.popupWindow?.dismiss()
                                }
                            }
                            NativeDataHolder.saveData("wallet_first_pay_award_tip", item.rechargeBubble)
                            val firstPayAwardPop = FirstPayAwardPop(
                                this.context
                            )
                            try {
                                // In right-to-left layouts the popup aligns left and moves 20dp
                                // right; otherwise it aligns right and moves 20dp left; in both
                                // cases the y offset is -5dp.
                                firstPayAwardPop.showBashOfAnchor(
                                    helper.getView(R.id.payTv),
                                    // horizontal flag depends on layout direction
                                    CommonPopupWindow.LayoutGravity(
                                        (if (ViewUtil.isRtl()) CommonPopupWindow.LayoutGravity.ALIGN_LEFT
                                        else CommonPopupWindow.LayoutGravity.ALIGN_RIGHT) or
                                            CommonPopupWindow.LayoutGravity.TO_ABOVE
                                    ),
                                    if (ViewUtil.isRtl()) {
                                        getDp(20).int()
                                    } else {
                                        -getDp(20).int()
                                    },
                                    (-getDp(5)).toInt()
                                )
                                // The popup is handed to the fragment only after showing it did
                                // not throw, so a popup that failed to show is never stored there.
                                parentFragment.run {
                                    if (this is WalletGoldFragment) {
                                        this.firstPayAwardPop = firstPayAwardPop
                                    } else {
                                        (this as WalletMoneyFragment).firstPayAwardPop = firstPayAwardPop
                                    }
                                }
                            } catch (e: Exception) {
                                // When showing throws, the popup is dismissed and the fragment
                                // keeps its previous reference.
                                firstPayAwardPop.popupWindow?.dismiss()
                            }

                            // Runs on every bind of a row with bubble text, so rebinding the same
                            // row logs the view again.
                            AppApi.uploadBehavior("我的页面", "", "浏览", "wallet钱包", "首充气泡")
                        }
                    }

                }
                val llItemRoot = helper.getView<ViewGroup>(R.id.llItemRoot)
                llItemRoot?.run {
                    this.background = mContext.resources.getDrawable(R.mipmap.ic_wallet_list_first_pay_bg)
                }
                helper.getTextView(R.id.payTv)?.run {
                    this.background = mContext.resources.getDrawable(R.mipmap.ic_first_pay_button_bg)
                }
            }
        } else {
            // Binding any ordinary row closes the fragment's bubble, whichever row the bubble was
            // anchored to.
            parentFragment.run {
                if (this is WalletGoldFragment) {
                    firstPayAwardPop?.popupWindow?.dismiss()
                } else {
                    (this as WalletMoneyFragment).firstPayAwardPop?.popupWindow?.dismiss()
                }
            }
            val view = helper.getView<ImageView>(R.id.firstPayBoxIv)
            view?.run {
                this.visibility = View.GONE
            }
            val llItemRoot = helper.getView<ViewGroup>(R.id.llItemRoot)
            llItemRoot?.run {
                this.background = null
            }
            helper.getTextView(R.id.payTv)?.run {
                this.background = mContext.resources.getDrawable(R.drawable.shape_common_button_24dp_enable)
            }
        }
        helper.getView<ImageView>(R.id.rechargeTipIv)?.run {
            if (isGold) {
                setImageResource(R.mipmap.ic_wallet_gold_lighting)
            } else {
                setImageResource(R.mipmap.ic_wallet_diamond_lighting)
            }
        }

    }


}
