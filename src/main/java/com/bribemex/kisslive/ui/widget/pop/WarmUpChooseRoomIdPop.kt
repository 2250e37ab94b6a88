/*
 * Offers a list of room choices stored under intentValue in NativeDataHolder, shown with the same
 * adapter and entity type as the language chooser. The initial highlight and the saved selection
 * go through chooseRoomIdPos on a live UploadWarmUpActivity, and the tapped entry goes to
 * listener.
 */
package com.bribemex.kisslive.ui.widget.pop

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.ui.activity.UploadWarmUpActivity
import com.bribemex.kisslive.ui.adapter.WarmUpChooseLanguageAdapter
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.ViewUtil

class WarmUpChooseRoomIdPop(context: Context?) :
    CommonPopupWindow(context, R.layout.pop_choose_language) {

    var listener: WarmUpChooseLanguagePop.OnItemSelectedListener? = null
    override fun initView() {
        // The value is taken out of the holder, so each stored list feeds one window. The cast is
        // unchecked, so element types are not verified here.
        val chooseRoomIdArray = NativeDataHolder.removeData(intentValue) as MutableList<WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity>?
        if(chooseRoomIdArray.isNullOrEmpty()){
            popupWindow?.dismiss()
            return
        }
        val adapter = WarmUpChooseLanguageAdapter(chooseRoomIdArray)
        adapter.selectedPosition = (if(AppUtil.checkActivityDestroy(context)) -1 else if(context is UploadWarmUpActivity)(context as UploadWarmUpActivity).chooseRoomIdPos else -1)
        adapter.setOnItemClickListener { _, _, position ->
            adapter.notifySingle(position)
            listener?.onItemSelected(adapter.data[position])
            popupWindow?.dismiss()
            // Saves the position for the next window only when the context is a live
            // UploadWarmUpActivity.
            if(!AppUtil.checkActivityDestroy(context)) if(context is UploadWarmUpActivity)(context as UploadWarmUpActivity).chooseRoomIdPos = position
        }
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.baseRv)
        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView?.adapter = adapter
        ViewUtil.setNoFlash(recyclerView)
    }

    /**
     * intentValue is the holder key the caller must fill before the view is built.
     */
    companion object{
        @JvmStatic
        val intentValue = "intentValue"
    }
}
