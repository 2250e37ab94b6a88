/*
 * Bottom dialog for buying a relation extension card. init reads the card's price and goods id
 * from CommonInfoProvider.relationInfo, shows the price on the send button with a gold coin icon,
 * and wires the click to sendRelationExpand. sendRelationExpand checks the inputs and the user's
 * gold balance, then calls RelationApi.sendRelationInvite with the goods id and an empty second
 * argument. The request is tied to the activity lifecycle through AutoDispose. On success the
 * dialog closes and posts EventRelationExpandSuccess on the default EventBus.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.text.SpannableStringBuilder
import android.text.Spanned
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventRelationExpandSuccess
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.RelationApi
import com.bribemex.kisslive.net.bean.resp.RespSendRelationInviteEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.view.VerticalImageSpan
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.dialog_relation_expand)
class RelationExpandDialog : BaseBottomAnimDialog() {

    /**
     * Returns without doing anything when either value is null or blank. With a null activity
     * there is no lifecycle to bind the request to, so it also returns early.
     */
    private fun sendRelationExpand(price: String?,priceId:String?) {
        if (price.isNullOrBlank() || priceId.isNullOrBlank()){
            return
        }
        if(activity == null){
            return
        }
        //判断金币是否是否充足
        if (price.toIntOrNull()?:0 > UserAccountProvider.instance().gold){
            DialogProvider.showInsufficientGold(context)
            return
        }
        showActivityLoading()
        // Only priceId is sent; price is used just for the local balance check. The loading
        // indicator shown above is hidden in every callback below.
        RelationApi.sendRelationInvite(priceId,"").`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
            .subscribe(object: DefaultSubscriber<RespSendRelationInviteEntity>() {
                override fun onSuccess(entity: RespSendRelationInviteEntity?) {
                    toast(R.string.successfully)
                    hideActivityLoading()
                    // Dismissing before posting the event means subscribers never see this dialog
                    // still open.
                    dismissAllowingStateLoss()
                    EventBus.getDefault().post(EventRelationExpandSuccess())
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    toastNow(message)
                    hideActivityLoading()
                }

                override fun onNetError(message: String?) {
                    toast(R.string.net_error)
                    hideActivityLoading()
                }

            })


    }

    override fun init() {
        view?.findViewById<TouchDownImageView>(R.id.closeDialog)?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        // Missing relation info falls back to empty strings, which sendRelationExpand rejects, so
        // the click then does nothing.
        val relationInfo = CommonInfoProvider.relationInfo
        var price = relationInfo?.userRelationGoodsInfo?.friendExtendCardGoodsAmount?:""
        var priceId = relationInfo?.userRelationGoodsInfo?.friendExtendCardGoodsId?:""
        view?.findViewById<TouchDownTextView>(R.id.sendRelationInvite)?.let {
            val str = SpannableStringBuilder()
            // Replaces the XXXX placeholder in the resource text with the price.
            str.append(it.context?.resources?.getString(R.string.send_relation_invite)?.replace("XXXX",price)?:"")
            val imageSpan = VerticalImageSpan(it.context, R.mipmap.ic_room_gold)
            imageSpan.setImageSize(getDpInt(23),getDpInt(23))
            // The "_" is only a one-character anchor; the image span covers it, so a 23dp coin
            // icon appears in its place, followed by the closing ")".
            str.append("_")
            str.setSpan(imageSpan, str.length - 1, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            str.append(")")
            it.text = str
            it.visible()
            it.setOnClickListener {
                sendRelationExpand(price, priceId)
            }
        }
    }
}
