/*
 * Lists ten fixed languages for a warm-up upload and hands the tapped entry to an
 * OnItemSelectedListener. When the window is opened from a live UploadWarmUpActivity, that
 * activity's chooseLanguagePos sets the initial highlight and receives the new position after a
 * click. The order of the entries is therefore part of that saved state.
 * WarmUpChooseLanguageEntity and OnItemSelectedListener are also used by WarmUpChooseRoomIdPop.
 */
package com.bribemex.kisslive.ui.widget.pop

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.activity.UploadWarmUpActivity
import com.bribemex.kisslive.ui.adapter.WarmUpChooseLanguageAdapter
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.ViewUtil

class WarmUpChooseLanguagePop(context: Context?) :
    CommonPopupWindow(context, R.layout.pop_choose_language) {

    private var listener: OnItemSelectedListener? = null

    fun setListener(listener: OnItemSelectedListener?) {
        this.listener = listener
    }
    override fun initView() {
        // The order below defines the positions stored in chooseLanguagePos. Inserting or
        // reordering entries shifts what a stored position points to.
        val chooseLanguageArray = mutableListOf<WarmUpChooseLanguageEntity>()
        chooseLanguageArray.add(
            WarmUpChooseLanguageEntity().apply {
                // Titles come from string resources; with a null context the title is null.
                title = context?.getString(R.string.language_en)
                // Each entry pairs a display title with the code passed on in language, used
                // exactly as written here.
                language = "en_US"
            }
        )
        chooseLanguageArray.add(
            WarmUpChooseLanguageEntity().apply {
                title = context?.getString(R.string.language_ar)
                language = "ar"
            }
        )
        chooseLanguageArray.add(
            WarmUpChooseLanguageEntity().apply {
                title = context?.getString(R.string.language_vi)
                language = "vi_VN"
            }
        )
        chooseLanguageArray.add(
            WarmUpChooseLanguageEntity().apply {
                title = context?.getString(R.string.language_tr)
                language = "tr"
            }
        )
        chooseLanguageArray.add(
            WarmUpChooseLanguageEntity().apply {
                title = context?.getString(R.string.language_th)
                language = "th_TH"
            }
        )
        chooseLanguageArray.add(
            WarmUpChooseLanguageEntity().apply {
                title = context?.getString(R.string.language_in)
                language = "in"
            }
        )
        chooseLanguageArray.add(
            WarmUpChooseLanguageEntity().apply {
                title = context?.getString(R.string.language_zh_TW)
                language = "zh_TW"
            }
        )
        chooseLanguageArray.add(
            WarmUpChooseLanguageEntity().apply {
                title = context?.getString(R.string.language_pt)
                language = "PT"
            }
        )
        chooseLanguageArray.add(
            WarmUpChooseLanguageEntity().apply {
                title = context?.getString(R.string.language_bn)
                language = "BG"
            }
        )
        chooseLanguageArray.add(
            WarmUpChooseLanguageEntity().apply {
                title = context?.getString(R.string.language_hi)
                language = "HI"
            }
        )
        val adapter = WarmUpChooseLanguageAdapter(chooseLanguageArray)
        // A value of -1 means no row is highlighted; it is used when the context is destroyed or
        // is any other kind of Context.
        adapter.selectedPosition = (if(AppUtil.checkActivityDestroy(context)) -1 else if(context is UploadWarmUpActivity)(context as UploadWarmUpActivity).chooseLanguagePos else -1)
        adapter.setOnItemClickListener { _, _, position ->
            adapter.notifySingle(position)
            // The listener gets the entity at the clicked position before the window closes.
            listener?.onItemSelected(adapter.data[position])
            popupWindow?.dismiss()
            // Writes the position back only to a live UploadWarmUpActivity, so the next window
            // built from it highlights the same row.
            if(!AppUtil.checkActivityDestroy(context)) if(context is UploadWarmUpActivity)(context as UploadWarmUpActivity).chooseLanguagePos = position
        }
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.baseRv)
        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView?.adapter = adapter
        ViewUtil.setNoFlash(recyclerView)
    }

    /**
     * Holds a display title and a code; WarmUpChooseRoomIdPop puts its own values in the same
     * fields.
     */
    class WarmUpChooseLanguageEntity {
        var title: String? = ""
        var language: String? = ""
    }

    /**
     * Callback for a chosen row, shared by both warm-up chooser windows.
     */
    interface OnItemSelectedListener{
        fun onItemSelected(entity: WarmUpChooseLanguageEntity?)
    }

}
