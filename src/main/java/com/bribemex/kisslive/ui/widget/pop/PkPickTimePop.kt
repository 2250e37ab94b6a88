/*
 * Shows a vertical list of warm-up language entries in a popup and reports which row is tapped.
 * initView reads the list and the preselected index from NativeDataHolder under the companion
 * tags, so callers must store both before the view is built. If either value is missing or has the
 * wrong type, the popup falls back to an empty list and index 0. A tap highlights the row,
 * notifies the selection listener and dismisses the window. If the host is a live
 * UploadWarmUpActivity, the tap also writes the index back to it. initWindow forwards the window's
 * dismissal to the dismiss listener.
 */
package com.bribemex.kisslive.ui.widget.pop

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.ui.activity.UploadWarmUpActivity
import com.bribemex.kisslive.ui.adapter.PKChooseTimeAdapter
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.ViewUtil

class PkPickTimePop(context: Context) :
    CommonPopupWindow(context, R.layout.pop_choose_pk_time) {

    private var selectedListener: OnItemSelectedListener? = null

    fun setSelectedListener(selectedListener: OnItemSelectedListener?) {
        this.selectedListener = selectedListener
    }

    private var dismissListener: OnDismissListener? = null

    fun setDismissListener(dismissListener: OnDismissListener?) {
        this.dismissListener = dismissListener
    }

    override fun initView() {
        val listData = NativeDataHolder.removeData(listDataTag)
        // The is-check only sees the list type, not its element type.
        val pkTimeList: MutableList<WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity> = if (listData is MutableList<*>) {
            listData as MutableList<WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity>
        } else {
            ArrayList()
        }

        val languagePos = NativeDataHolder.removeData(pickLanguagePosTag)
        val pos: Int = if (languagePos is Int) {
            languagePos as Int
        } else {
            0
        }

        val adapter = PKChooseTimeAdapter(pkTimeList)
        adapter.selectedPosition = pos
        adapter.setOnItemClickListener { _, _, position ->
            adapter.notifySingle(position)
            // The listener receives adapter.data[position], so a tap on row 2 passes the third
            // entry together with 2.
            selectedListener?.onItemSelected(
                adapter.data[position], position
            )
            popupWindow?.dismiss()
            // The index is written back only when the popup's context is that activity and it is
            // not destroyed; for example, a tap on row 1 sets chooseLanguagePos to 1.
            if (!AppUtil.checkActivityDestroy(context)) {
                val act = context
                if (act is UploadWarmUpActivity) {
                    act.chooseLanguagePos = (position)
                }
            }
        }

        val mRecyclerViewLanguage: RecyclerView? = contentView.findViewById(R.id.mRecyclerViewTime)
        mRecyclerViewLanguage?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mRecyclerViewLanguage?.adapter = adapter
        ViewUtil.setNoFlash(mRecyclerViewLanguage)
    }

    override fun initWindow() {
        super.initWindow()
        // The listener field is read when the window closes, so a listener set after initWindow
        // still takes effect.
        mInstance?.setOnDismissListener {
            dismissListener?.onDismiss()
        }
    }

    interface OnItemSelectedListener {
        fun onItemSelected(entity: WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity?, position: Int)
    }

    interface OnDismissListener {
        fun onDismiss()
    }

    companion object {
        @JvmStatic
        val listDataTag: String = "listDataTag"

        @JvmStatic
        val pickLanguagePosTag: String = "chooseLanguagePosTag"
    }
}
