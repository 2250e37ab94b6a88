/*
 * Shows first-recharge award details passed in through NativeDataHolder under the key
 * RechargeReceiveDialogTag. init makes both the close area and the receive button dismiss the
 * dialog. It then fetches the FirstEntity from the holder and closes at once if there is none.
 * Otherwise setData fills in the subtitle and the button label and builds a horizontal list of
 * awards whose layout style depends on how many awards there are.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.graphics.Rect
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.bean.resp.FirstEntity
import com.bribemex.kisslive.net.bean.resp.FirstRaffleRetObtainEntity
import com.bribemex.kisslive.ui.adapter.FirstRechargeAwardAdapter
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.visible

@Layout(R.layout.dialog_receive)
class ReceiveDialog : BaseDialog() {

    /**
     * Uses the onlyOne item style when the list holds exactly one award, and the oneLine style
     * otherwise, which includes an empty list.
     */
    private fun setFirstRechargeAwardRv(awardList: MutableList<FirstRaffleRetObtainEntity>) {
        requireView().findViewById<RecyclerView>(R.id.receiveAwardRv)?.apply {
            visible(this)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = FirstRechargeAwardAdapter(
                awardList, if (awardList.size == 1) {
                    FirstRechargeAwardAdapter.onlyOne
                } else {
                    FirstRechargeAwardAdapter.oneLine
                }
            )
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // The child's layout position decides whether it gets the leading gap.
                    val spanIndex = parent.getChildLayoutPosition(view)
                    val isAr = AppUtil.isAr()

                    // Every item except one gets a 12dp left offset. When isAr is true, the last
                    // item has none; otherwise the first has none. With three awards, positions 1
                    // and 2 get the gap normally, and positions 0 and 1 get it when isAr is true.
                    if (isAr) {
                        if (spanIndex != awardList.size - 1) outRect.set(12.getDpInt(), 0, 0, 0)
                    } else {
                        if (spanIndex != 0) outRect.set(12.getDpInt(), 0, 0, 0)
                    }
                }
            })
            ViewUtil.setNoFlash(this)
        }
    }

    override fun init() {

        requireView().findViewById<View>(R.id.closeClick)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TouchDownTextView>(R.id.receiveBtn)?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        // The cast throws if the stored object is not a FirstEntity. A null value dismisses the
        // dialog and leaves init before setData runs.
        val tempData =
            NativeDataHolder.removeData("RechargeReceiveDialogTag") as FirstEntity? ?: run {
                dismissAllowingStateLoss()
                return
            }
        setData(tempData)
    }

    /**
     * A null entity leaves the layout unchanged, and a null firstChargeList still shows the list,
     * just empty.
     */
    fun setData(firstEntity: FirstEntity?) {
        firstEntity?.apply {
            requireView().findViewById<AppCompatTextView>(R.id.receiveSubTitle)?.text = firstDesc
            requireView().findViewById<TouchDownTextView>(R.id.receiveBtn)?.text = receive
            setFirstRechargeAwardRv(firstChargeList ?: ArrayList())
        }
    }
}
