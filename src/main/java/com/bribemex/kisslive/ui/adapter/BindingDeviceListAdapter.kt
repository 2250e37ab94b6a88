/*
 * Lists the devices bound to the account, with a name, the last login time and an unbind button.
 * Each row compares its deviceCode with a fresh BaseReqEntity.DeviceInfo().deviceId. The matching
 * device gets the current-device label and no unbind button. Taps on other rows send the device
 * code to unBindPhoneListener, which is read at tap time, so it can be set after binding.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.entity.BindingDeviceEntity
import com.bribemex.kisslive.net.bean.req.BaseReqEntity
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible

class BindingDeviceListAdapter(data: List<BindingDeviceEntity>) :
    BaseQuickAdapter<BindingDeviceEntity, BaseViewHolder>(
        R.layout.item_binding_device_list,
        data
    ) {

    override fun convert(holder: BaseViewHolder?, entity: BindingDeviceEntity?) {
        entity?.let { e ->
            holder?.run {
                getTextView(R.id.bindingPhoneName)?.apply {
                    // A null or blank model falls back to deviceCode, or to "" when that is null
                    // too. In that case the current-device label is never appended.
                    text = if (e.deviceModel.isNullOrBlank()) {
                        e.deviceCode ?: ""
                    } else {
                        // A device code equal to this device's id gets the "current device" label
                        // appended.
                        e.deviceModel.let { name ->
                            if (e.deviceCode == BaseReqEntity.DeviceInfo().deviceId) name + context?.resources?.getString(
                                R.string.current_device
                            ) else name
                        }
                    }
                }
                getTextView(R.id.bindingPhoneTime)?.apply {
                    // A login time of 0 or below clears the text.
                    if (e.lastLoginTime > 0) {
                        // The time is formatted with the "yyyy-MM-dd HH:mm" pattern.
                        text = TimeUtil.getDateTimeString(e.lastLoginTime, "yyyy-MM-dd HH:mm")
                    } else {
                        text = ""
                    }
                }
                getView<TouchDownTextView>(R.id.bindingPhoneUnBind)?.apply {
                    // This is the same check as the label, so the row marked as the current device
                    // is the one without an unbind button.
                    if (e.deviceCode == BaseReqEntity.DeviceInfo().deviceId) gone() else {
                        visible()
                        setOnClickListener {
                            // A null deviceCode is passed on as an empty string.
                            unBindPhoneListener?.unBind(e.deviceCode ?: "")
                        }
                    }
                }
            }
        }
    }

    interface UnBindPhoneListener {
        fun unBind(deviceCode: String)
    }

    /**
     * Optional; while it is null, unbind taps do nothing.
     */
    var unBindPhoneListener: UnBindPhoneListener? = null
}
