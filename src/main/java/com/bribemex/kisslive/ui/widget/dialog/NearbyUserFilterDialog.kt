/*
 * Top-anchored filter dialog for nearby users where the user picks a gender, a nationality and a
 * time value, then gets them back through Callback. In init it queues the content slide-in and
 * wires the nationality row and submit button. It then reads the filter options and any earlier
 * selections from NativeDataHolder, removing each key as it reads it. The three selection fields
 * are shared by the adapters' click listeners, the nationality pop callback and the submit
 * handler, so submit sends whichever choice was made last.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespNearbyUserFilter
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.ui.adapter.NearbyUserFilterGenderAdapter
import com.bribemex.kisslive.ui.adapter.NearbyUserFilterTimeAdapter
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.NearbyUserNationalityPop
import com.bribemex.kisslive.util.ViewUtil

@Layout(R.layout.pop_nearby_user_filter)
class NearbyUserFilterDialog : BaseTopAnimDialog() {

    /**
     * May stay null; submit then only dismisses and logs.
     */
    private var callback: Callback? = null

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    /**
     * Selections hold option values, not display names; each is seeded from NativeDataHolder and
     * overwritten on each pick.
     */
    private var gender: String? = null
    private var nationality: String? = null
    private var time: String? = null
    /**
     * Kept so showNationalityPop can hand the list to the pop after bindData has run.
     */
    private var nationalityList: List<RespNearbyUserFilter.NearbyUserFilterEntity>? =
        null

    private fun bindData() {
        // A missing options object returns before the three earlier selections are read, so those
        // keys stay in NativeDataHolder and no list is bound.
        val data =
            (NativeDataHolder.removeData("nearbyUserFilter") as? RespNearbyUserFilter)
                ?: return
        gender = NativeDataHolder.removeData("nearbyUserFilterGender") as String?
        nationality = NativeDataHolder.removeData("nearbyUserFilterNationality") as String?
        time = NativeDataHolder.removeData("nearbyUserFilterTime") as String?

        data.genderList?.also {
            var index = data.genderDefaultIndex
            // With no earlier gender, the default index picks both the highlighted cell and the
            // value; a default of 1 selects it[1].
            if (gender.isNullOrBlank()) {
                gender = it[index].value
            }else{
                // An earlier value that matches no option leaves the default cell highlighted,
                // while gender keeps the unmatched value.
                it.forEach { g->
                    if (g.value == gender) {
                        index = it.indexOf(g)
                    }
                }
            }
            val adapter = NearbyUserFilterGenderAdapter(it, index)
            // Each click overwrites the field and has the adapter move the highlight to that
            // position.
            adapter.setOnItemClickListener { _, _, position ->
                gender = data.genderList[position].value
                adapter.notifySingle(position)
            }
            view?.findViewById<RecyclerView>(R.id.genderRecycler)?.apply {
                // Gender options are laid out three per row.
                layoutManager = GridLayoutManager(
                    this@NearbyUserFilterDialog.context, 3, RecyclerView.VERTICAL, false
                )
                this.adapter = adapter
                ViewUtil.setNoFlash(this)
            }
        }

        nationalityList = data.nationalityList
        // Only null counts as no earlier nationality; a blank string goes to the matching branch,
        // unlike gender and time, which use isNullOrBlank.
        if (nationality == null) {
            // The label shows the entry's name, while the field stores its value.
            nationalityList!![data.nationalityDefaultIndex]?.let { countryData ->
                view?.findViewById<TextView>(R.id.nationalityTv)?.text = countryData.name
                nationality = countryData.value
            }
        } else {
            // With no match, the label keeps its layout text and nationality keeps the earlier
            // value.
            nationalityList!!.forEach {
                if (it.value == nationality) {
                    view?.findViewById<TextView>(R.id.nationalityTv)?.text = it.name
                }
            }
        }

        // Same selection rules as gender, with two options per row.
        data.timeList?.also {
            var index = data.timeDefaultIndex
            if (time.isNullOrBlank()) {
                time = it[index].value
            }else{
                it.forEach { t ->
                    if (t.value == time) {
                        index = it.indexOf(t)
                    }
                }
            }
            val adapter = NearbyUserFilterTimeAdapter(it, index)
            adapter.setOnItemClickListener { _, _, position ->
                time = data.timeList[position].value
                adapter.notifySingle(position)
            }
            view?.findViewById<RecyclerView>(R.id.timeRecycler)?.apply {
                layoutManager = GridLayoutManager(
                    this@NearbyUserFilterDialog.context, 2, RecyclerView.VERTICAL, false
                )
                this.adapter = adapter
                ViewUtil.setNoFlash(this)
            }
        }
    }

    private fun showNationalityPop() {
        // Drops rapid repeat taps and returns early when there is nothing to choose from.
        if (TouchUtil.isFastClick()) return
        if (nationalityList.isNullOrEmpty()) return
        // The list is stored under this key before the pop is built.
        NativeDataHolder.saveData("nearbyUserFilterNationalityList", nationalityList)
        NearbyUserNationalityPop(context).also { pop ->
            pop.callback = (object : NearbyUserNationalityPop.Callback {
                // A pick updates both the visible label and the value that submit will send.
                override fun selectCallback(entity: RespNearbyUserFilter.NearbyUserFilterEntity) {
                    view?.findViewById<TextView>(R.id.nationalityTv)?.text = entity.name
                    nationality = entity.value
                }
            })
            // gravity flags placing the pop relative to the arrow icon
            val layoutGravity = CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_BOTTOM)
            // If the arrow icon is not found, the pop is built but never shown.
            view?.findViewById<AppCompatImageView>(R.id.nationalityArrowIv)
                ?.also { anchor ->
                    pop.showBashOfAnchor(anchor, layoutGravity, 0, 0)
                }
        }
    }

    /**
     * The layout listener only fires after the next layout pass, so the slide-in starts after
     * bindData has filled the lists; the nationality row is made visible when it ends.
     */
    override fun init() {
        view?.findViewById<ConstraintLayout>(R.id.contentLay)?.also{
            it.viewTreeObserver.addOnGlobalLayoutListener(GlobalLayoutListener(it,this))
        }
        view?.findViewById<ConstraintLayout>(R.id.nationalityCheckLay)?.setOnClickListener {
            showNationalityPop()
        }
        // Sends the current selections, closes the dialog, then logs the submit with the same
        // three values.
        view?.findViewById<TouchDownTextView>(R.id.submitTv)?.setOnClickListener {
            callback?.callback(gender, nationality, time)
            dismiss()
            AppApi.uploadBehavior("附近的人",null,"点击","筛选-完成",gender, nationality, time)
        }
        bindData()
    }

    interface Callback {
        /**
         * Any argument may be null, for example when the options object or one of its lists was
         * missing.
         */
        fun callback(gender: String? = null, nationality: String? = null, time: String? = null)
    }
}
