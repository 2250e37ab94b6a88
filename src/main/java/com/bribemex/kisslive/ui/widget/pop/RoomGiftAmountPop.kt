/*
 * Shows a vertical list of gift amounts, highlights the amount chosen now, and reports the tapped
 * amount to listener before closing. initView reads the list and the current amount from
 * NativeDataHolder, so both must be stored before the view is built, or the casts throw. The
 * handler and listener are shared with the dismiss hook, which clears both.
 */
package com.bribemex.kisslive.ui.widget.pop

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.ui.adapter.RoomAmountAdapter
import com.bribemex.kisslive.util.ViewUtil

//房间礼物选择数量
class RoomGiftAmountPop(context: Context?) : CommonPopupWindow(context,
    R.layout.pop_gift_amount) {

    private val handler = Handler(Looper.getMainLooper())
    var listener: OnItemSelectedListener? = null

    interface OnItemSelectedListener{
        fun onItemSelected(value:Int)
    }

    override fun initView() {
        val amountList = NativeDataHolder.removeData("roomGiftAmount_amountList") as MutableList<Int>
        val amount = NativeDataHolder.removeData("roomGiftAmount_amount") as Int
        val adapter = RoomAmountAdapter(amountList)
        adapter.setOnItemClickListener{ _, _, position ->
            adapter.notifySingle(position)
            // The 200 ms delay lets the new highlight show first. If the pop is dismissed sooner,
            // the dismiss hook drops this callback and no amount is reported.
            handler.postDelayed({
                listener?.onItemSelected(adapter.data[position])
                popupWindow.dismiss()
            },200)
        }
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        recyclerView?.adapter = adapter

        ViewUtil.setNoFlash(recyclerView)

        // Only the first match is marked, e.g. amount 10 in [1, 10, 10] marks index 1. An amount
        // not in the list leaves no row marked.
        for (it in amountList) {
            if (amount == it){
                adapter.notifySingle(amountList.indexOf(it))
                break
            }
        }
    }

    override fun onPopupWindowCreated() {
        popupWindow.setOnDismissListener {
            handler.removeCallbacksAndMessages(null)
            listener = null
        }
    }
}
