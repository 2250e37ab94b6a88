/*
 * Shows a single-choice list of OperatorEntity items fetched from NativeDataHolder under the
 * intentValue key, and passes the tapped item to the listener before dismissing. When the context
 * is a live UploadWarmUpActivity, its chooseRoomIdPos sets the highlighted row and is written back
 * after each pick, so reopening shows the last choice.
 */
package com.bribemex.kisslive.ui.widget.pop

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.bean.resp.OperatorEntity
import com.bribemex.kisslive.ui.activity.UploadWarmUpActivity
import com.bribemex.kisslive.ui.adapter.OperatorListAdapter
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.ViewUtil

class OperatorListPop(context: Context?) : CommonPopupWindow(context, R.layout.pop_operator_list) {
    companion object {
        @JvmStatic
        val intentValue = "intentValue"
    }

    private var listener: OnItemSelectedListener? = null

    fun setListener(listener: OnItemSelectedListener?) {
        this.listener = listener
    }

    override fun initView() {
        val select = NativeDataHolder.removeData(intentValue) as? MutableList<OperatorEntity>
        // An absent, mistyped or empty list dismisses at once and builds nothing.
        if (select.isNullOrEmpty()) {
            popupWindow?.dismiss()
            return
        }

        val selectListAdapter = OperatorListAdapter(select)
        // The position falls back to -1 when the activity is destroyed or the context is not an
        // UploadWarmUpActivity; otherwise the previously saved pick is reused.
        val pos = if (AppUtil.checkActivityDestroy(context)) {
            -1
        } else {
            if (context is UploadWarmUpActivity){
                (context as UploadWarmUpActivity).chooseRoomIdPos
            }else{
                -1
            }
        }
        selectListAdapter.selectedPosition = (pos)
        // The row highlight and the listener are handled before dismissing. The position is saved
        // on the activity only while it is alive.
        selectListAdapter.setOnItemClickListener { _, _, position ->
            selectListAdapter.notifySingle(position)
            listener?.onItemSelected(selectListAdapter.data[position])
            popupWindow?.dismiss()
            if (!AppUtil.checkActivityDestroy(context)) {
                if (context is UploadWarmUpActivity){
                    (context as UploadWarmUpActivity).chooseRoomIdPos = (position)
                }

            }
        }
        val rvList = contentView.findViewById<RecyclerView>(R.id.recyclerView)
        rvList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvList?.adapter = selectListAdapter
        ViewUtil.setNoFlash(rvList)
    }

    interface OnItemSelectedListener {
        fun onItemSelected(entity: OperatorEntity?)
    }
}
