/*
 * Shows a dialog for sending gold to another user. The target's avatar, name, ID and user id
 * arrive as a JSON string stored in NativeDataHolder under the transferInfo key. init parses that
 * payload, fills the header and balance, pre-fills the amount and uses a TextWatcher to keep the
 * amount within the gold balance. Confirm passes the user id and amount to transfer, which checks
 * the minimum and calls UserApi.transfer; the request is disposed along this dialog's lifecycle.
 * The directions icon appears only when both transfer settings in CommonInfoProvider are set.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.text.Editable
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.TransferDirectionPop
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.loadUrlWithSize
import com.bribemex.kisslive.util.text
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.AutoDispose

@Layout(R.layout.dialog_transfer)
class TransferDialog : BaseDialog() {

    /**
     * Shape of the JSON payload read in init. identityId is only displayed, with an "ID:" prefix,
     * while userId is the transfer target and must be non-blank or the dialog closes.
     */
    data class UserInfo(var head: String, var name: String, var identityId: String, var userId: String)

    companion object {

        /**
         * Key that must hold the UserInfo JSON in NativeDataHolder before init runs.
         */
        @JvmStatic
        val transferInfo = "transferInfo"
    }
    override fun init() {
        requireView().findViewById<TouchDownImageView>(R.id.close)?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TouchDownTextView>(R.id.cancelBtn)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        // The directions popup is hidden when there is no positive minimum or no fee percentage.
        // Otherwise it opens below the title, and fast repeat taps are ignored.
        if (CommonInfoProvider.transferMinimumAmount <= 0 || CommonInfoProvider.transferHandlingFeePercentage.isBlank()) {
            requireView().findViewById<TouchDownImageView>(R.id.directions)?.gone()
        } else {
            requireView().findViewById<TouchDownImageView>(R.id.directions)?.setOnClickListener {
                if (TouchUtil.isFastClick()) {
                    return@setOnClickListener
                }
                context?.let { it ->
                    TransferDirectionPop(it).apply {
                        showBashOfAnchor(
                            requireView().findViewById(R.id.title),
                            CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_BOTTOM),
                            0,
                            0
                        )
                    }
                }
            }
            requireView().findViewById<TouchDownImageView>(R.id.directions)?.visible()
        }

        // For a null payload Gson returns null, which takes the same early dismiss as a blank
        // userId.
        val userInfo = NativeDataHolder.getData(transferInfo) as String?
        val userInfoEntity = GsonManager.getDefaultGson().fromJson<UserInfo>(userInfo, object: com.google.gson.reflect.TypeToken<UserInfo>(){}.type)
        if (userInfoEntity == null || userInfoEntity.userId.isBlank()) {
            dismissAllowingStateLoss()
            return
        }

        requireView().findViewById<ShapeableImageView>(R.id.userHead)?.let {
            it.loadUrlWithSize(userInfoEntity.head, "_100x100_50_100")
        }
        requireView().findViewById<AppCompatTextView>(R.id.userName).text(userInfoEntity.name)
        requireView().findViewById<AppCompatTextView>(R.id.userIdentityId).text("ID:${userInfoEntity.identityId}")
        requireView().findViewById<AppCompatTextView>(R.id.balance).text(resources.getString(R.string.my_gold_amount) + ": ${UserAccountProvider.instance().gold}")
        requireView().findViewById<AppCompatEditText>(R.id.input).let { it ->
            if (CommonInfoProvider.transferMinimumAmount > 0) {
                it.setText(CommonInfoProvider.transferMinimumAmount.toString())
            }
            it.requestFocus()
            // 如果输入的金额大于用户余额，则显示最大金额
            it.addTextChangedListener(object : android.text.TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // The listener detaches itself before setText so the rewrite does not re-enter
                // afterTextChanged, and it reattaches afterwards. Empty or non-numeric text
                // becomes 0. With a balance of 500, typing 800 shows a toast and rewrites the
                // field to 500. Leading zeros also go, so "007" becomes "7".
                override fun afterTextChanged(s: Editable?) {
                    it.removeTextChangedListener(this)
                    val inputAmount = s.toString().toLongOrNull() ?: 0L
                    val maxAmount = UserAccountProvider.instance().gold
                    if (inputAmount > maxAmount) {
                        toast(R.string.transfer_exceed_the_balance)
                    }
                    it.setText((if (inputAmount > maxAmount) maxAmount else inputAmount).toString())
                    it.setSelection(it.text?.length ?: 0)
                    it.addTextChangedListener(this)
                }

            })
        }
        requireView().findViewById<TouchDownTextView>(R.id.confirmBtn)?.setOnClickListener {
            // The amount is read at click time, after the watcher has already limited it to the
            // balance.
            transfer(userInfoEntity.userId, requireView().findViewById<AppCompatEditText>(R.id.input).text.toString().toInt())
        }
    }

    /**
     * An amount below the configured minimum only shows a toast, with the minimum filling the XXX
     * placeholder, and no request is sent.
     */
    fun transfer(toUserId: String, amount: Int) {
        if (amount < CommonInfoProvider.transferMinimumAmount) {
            toast(resources.getString(R.string.transfer_direction_2).replace("XXX", CommonInfoProvider.transferMinimumAmount.toString()).replace("2.", "").replace(".2", ""))
            return
        }
        (activity as? BaseActivity)?.showLoadingDialog()
        // All three callbacks dismiss the loading dialog shown above. Only success closes this
        // dialog, so after an error the user can retry.
        UserApi.transfer(toUserId, amount).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe(object : DefaultSubscriber<BaseResponseEntity?>() {
            override fun onApiError(code: Int, message: String?, extData: Any?) {
                (activity as? BaseActivity)?.dismissLoadingDialog()
                // One specific API error code shows the local not-enough-balance string; any other
                // code shows the server's message.
                if (code == 32340) {
                    toast(R.string.balance_not_enough)
                } else {
                    toast(message)
                }
            }

            override fun onNetError(message: String?) {
                (activity as? BaseActivity)?.dismissLoadingDialog()
                toast(R.string.net_error)
            }

            override fun onSuccess(response: BaseResponseEntity?) {
                toast(R.string.transfer_successed)
                (activity as? BaseActivity)?.dismissLoadingDialog()
                dismissAllowingStateLoss()
            }
        })
    }
}
