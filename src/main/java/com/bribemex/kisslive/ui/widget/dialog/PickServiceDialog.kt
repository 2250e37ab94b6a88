/*
 * Shows a bottom dialog for choosing a customer-service account by language. `init` reads a map
 * stored in `NativeDataHolder` under the companion key `data`. Each key is a language code shown
 * as a localized name, and each value is the service user id. `serviceId` starts from
 * `getLanguageValue` over that map and changes as rows are tapped. Confirm passes a non-blank id
 * to `yesClick` and dismisses; cancel only dismisses.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.graphics.Color

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.getLanguageValue
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.visible

@Layout(R.layout.dialog_pick_service)
class PickServiceDialog : BaseBottomAnimTransparentDialog {

    /**
     * Null or blank makes confirm do nothing; deselecting a row sets it to null.
     */
    private var serviceId: String? = null
    private var yesClick: ((serviceId: String) -> Unit)? = null

    /**
     * No-arg form for when the framework recreates the fragment; `yesClick` is then null, so
     * confirm only dismisses.
     */
    constructor()

    constructor(yesClick: (serviceId: String) -> Unit) : this() {
        this.yesClick = yesClick
    }

    override fun init() {
        val list = ArrayList<ServiceEntity>()
        val serviceData = NativeDataHolder.removeData(data)
        // A payload that is not a map becomes an empty map, which leaves the list empty.
        val servicesMap = (serviceData as? Map<*, *>) ?: emptyMap<Any?, Any?>()
        val s = getLanguageValue(servicesMap as Map<String, Any>)
        // The starting id comes from the map before any tap, whatever row is highlighted.
        serviceId = s?.toString()
        servicesMap.entries.forEach {
            // The map key becomes `serviceName` and the value becomes `serviceUserId`; a
            // non-String key or value throws `ClassCastException`.
            list.add(ServiceEntity(it.value as String, it.key as String))
        }
        val nearView = requireView().findViewById<RecyclerView>(R.id.pickServiceList)
        nearView?.let {
            it.layoutManager = LinearLayoutManager(
                it.context,
                RecyclerView.VERTICAL,
                false
            )
            // A tap replaces `serviceId` with that row's id and records the language choice.
            it.adapter = ServiceAdapter(list) { item ->
                serviceId = item.serviceUserId
                behavior("我的页面",true,"意见反馈","客服入口","选择语言",item.serviceName)
            }
        }


        val yesTv = requireView().findViewById<AppCompatTextView>(R.id.pickServiceYes)
        yesTv?.setOnClickListener {
            // Without a selection the tap is ignored and the dialog stays open.
            if (!serviceId.isNullOrBlank()) {
                yesClick?.invoke(serviceId!!)
                dismissAllowingStateLoss()
            }
        }

        val noTv = requireView().findViewById<AppCompatTextView>(R.id.pickServiceNo)
        noTv?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    private inner class ServiceAdapter(
        data: List<ServiceEntity>,
        var pickClick: ((ServiceEntity) -> Unit)
    ) : BaseQuickAdapter<ServiceEntity, BaseViewHolder>(
        R.layout.item_pick_service, data
    ) {

        /**
         * Starts at 0, so the first row is highlighted at first; -1 means no row is selected.
         */
        var selectedPosition = 0

        override fun convert(helper: BaseViewHolder, item: ServiceEntity?) {
            if (item != null) {
                helper.getTextView(R.id.serviceName)?.let {
                    // An unlisted language code shows as empty text.
                    it.text = when (item.serviceName) {
                        "en_US" -> it.resources?.getString(R.string.language_en)
                        "HI" -> it.resources?.getString(R.string.language_hi)
                        "BG" -> it.resources?.getString(R.string.language_bn)
                        "tr" -> it.resources?.getString(R.string.language_tr)
                        "ar" -> it.resources?.getString(R.string.language_ar)
                        "th_TH" -> it.resources?.getString(R.string.language_th)
                        "vi_VN" -> it.resources?.getString(R.string.language_vi)
                        "zh_TW" -> it.resources?.getString(R.string.language_zh_TW)
                        "in"->it.resources?.getString(R.string.language_in)
                        "PT"->it.resources?.getString(R.string.language_pt)
                        else -> ""
                    }
                    // The selected row gets one text color and every other row gets the default
                    // color.
                    if (helper.layoutPosition == selectedPosition) {
                        it.setTextColor(Color.parseColor("#2472EC"))
                    } else {
                        it.setTextColor(Color.parseColor("#222426"))
                    }
                }
                helper.getImageView(R.id.serviceNamePicked)?.let {
                    if (helper.layoutPosition == selectedPosition) {
                        visible(it)
                    } else {
                        inVisible(it)
                    }
                }

                helper.itemView.setOnClickListener {
                    notifySingle(helper.layoutPosition)
                    // Reads `selectedPosition` after the toggle, so tapping the selected row again
                    // clears `serviceId`.
                    if (selectedPosition == -1) serviceId = null else pickClick(item)
                }
            }

        }

        /**
         * Toggles the selection. For example, with row 0 selected, tapping row 2 selects 2 and
         * rebinds rows 0 and 2. Tapping row 2 again sets -1 and rebinds only row 2.
         */
        fun notifySingle(position: Int) {
            val earlyPosition = selectedPosition
            selectedPosition = if (selectedPosition == position) -1 else position
            if (earlyPosition != -1) notifyItemChanged(earlyPosition)
            if (selectedPosition != -1) notifyItemChanged(selectedPosition)
        }


    }

    data class ServiceEntity(
        var serviceUserId: String,
        var serviceName: String
    )



    companion object {
        @JvmStatic
        val data = "PickServiceDialogData"
    }


}
