/*
 * Shows a warm-up activity card. init reads a JSON string from NativeDataHolder under
 * warmUpDialogData, parses it into a WarmUpEntity, and fills in the image, name, start time and
 * description. The operate button passes the entity id to the callback given through the secondary
 * constructor.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.bean.resp.WarmUpEntity
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.util.loadUrlWithSize
import com.bribemex.kisslive.util.timeStamp2DateStr
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.dialog_warm_up.view.*

@Layout(R.layout.dialog_warm_up)
class WarmUpDialog() : BaseDialog() {

    // Stays null when the no-argument constructor is used, for example when Android recreates the
    // fragment, and then the operate button does nothing.
    private var operateClick: ((roomId: String) -> Unit)? = null

    constructor(operateClick: (roomId: String) -> Unit) : this() {
        this.operateClick = operateClick
    }

    override fun init() {
        requireView().close?.setOnClickListener { dismissAllowingStateLoss() }

        val data = NativeDataHolder.removeData(warmUpDialogData) as String?
        val entity = GsonManager.getDefaultGson().fromJson<WarmUpEntity>(data, object : TypeToken<WarmUpEntity>() {}.type)
        // Gson returns null for a null string, so both a missing payload and a blank id close the
        // dialog here, before any view is filled.
        if (entity?.id.isNullOrBlank()) {
            dismissAllowingStateLoss()
            return
        }

        requireView().image?.loadUrlWithSize(entity?.activityImg)
        requireView().name?.text = entity?.activityName
        requireView().time?.text = entity?.startDt?.timeStamp2DateStr()
        requireView().desc?.text = entity?.activityDesc
        // The id is known to be non-blank at this point, so the "" fallback only satisfies the
        // type.
        requireView().operate?.setOnClickListener { operateClick?.invoke(entity?.id ?: "") }
    }

    companion object {
        @JvmStatic
        val warmUpDialogData: String = "warmUpDialogData"
    }
}
