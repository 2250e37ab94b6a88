/*
 * Bottom dialog for ending a relation with another user by buying a dismiss card. The caller must
 * first store a RelationFinish under the relationFinish key in NativeDataHolder. init takes that
 * value out, or closes at once if it is absent. It then fills the title, the price text, both
 * avatars and the tip, and builds the button label the same way as the expand dialog. Clicking the
 * button calls sendRelationInvite with the dismiss card goods id and the target user id. On
 * success the dialog closes and posts EventRelationFinishSuccess.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.text.SpannableStringBuilder
import android.text.Spanned
import androidx.appcompat.widget.AppCompatTextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventRelationFinishSuccess
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.apis.RelationApi
import com.bribemex.kisslive.net.bean.resp.RespSendRelationInviteEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.view.VerticalImageSpan
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.loadUrl
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.dialog_relation_finish)
class RelationFinishDialog : BaseBottomAnimDialog() {

    /**
     * Data handed in through NativeDataHolder: the other user's id and avatar path. relationType
     * defaults to "CP" and is not read in this dialog.
     */
    data class RelationFinish(var relationType: String = "CP",val toUserId:String? = "",val toUserHead:String = "")

    companion object{
        /**
         * Key under which callers store the RelationFinish before showing the dialog; init reads
         * it through removeData.
         */
        @JvmStatic
        val relationFinish = "RelationFinish"

    }

    /**
     * The first argument receives the goods id from init, despite being named price. There is no
     * local gold check here, unlike the expand dialog. Both values must be non-blank and an
     * activity must be attached, or the call is skipped.
     */
    private fun sendRelationInvite(price: String?,toUserId:String?) {
        if (price.isNullOrBlank() || toUserId.isNullOrBlank()){
            return
        }
        if(activity == null){
            return
        }
        showActivityLoading()
        // The request is disposed with the activity lifecycle. Each callback hides the loading
        // shown just above it.
        RelationApi.sendRelationInvite(price,toUserId).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
            .subscribe(object: DefaultSubscriber<RespSendRelationInviteEntity>() {
                override fun onSuccess(entity: RespSendRelationInviteEntity?) {
                    toast(R.string.successfully)
                    hideActivityLoading()
                    dismissAllowingStateLoss()
                    EventBus.getDefault().post(EventRelationFinishSuccess())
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
        // The safe cast turns both a missing value and a value of another type into null. Either
        // case closes the dialog before any view is filled.
        val relationFinish = NativeDataHolder.removeData(relationFinish) as? RelationFinish
        if (relationFinish == null){
            dismissAllowingStateLoss()
            return
        }
        val relationInfo = CommonInfoProvider.relationInfo
        var price = relationInfo?.userRelationGoodsInfo?.dismissCardGoodsAmount?:""
        var priceId = relationInfo?.userRelationGoodsInfo?.dismissCardGoodsId?:""
        val title = context?.resources?.getString(R.string.relation_finish_relation_title)?:""
        val gold = context?.resources?.getString(R.string.relation_finish_relation_gold)?:""
        // The price is inserted into the gold resource string through its format specifier. For
        // example, price "1000" fills the first %s.
        val str =  String.format(gold,price)
        val tip = context?.resources?.getString(R.string.relation_finish_relation_tip)?:""
        view?.findViewById<AppCompatTextView>(R.id.relationFinishTitle)?.text = title
        view?.findViewById<AppCompatTextView>(R.id.relationFinishSubTitle)?.text =str
        view?.findViewById<ShapeableImageView>(R.id.avatar1)?.let {
           // Both avatars request the same "_200x200_100_100" variant through
           // StringUtil.getImageUrl. The current user's avatar falls back to an empty path when
           // headImg is null.
           loadUrl(it, StringUtil.getImageUrl(UserAccountProvider.instance().headImg?:"","_200x200_100_100"))
        }
        view?.findViewById<ShapeableImageView>(R.id.avatar2)?.let {
            loadUrl(it, StringUtil.getImageUrl(relationFinish.toUserHead,"_200x200_100_100"))
        }
        view?.findViewById<AppCompatTextView>(R.id.relationFinishTip)?.text = tip

        view?.findViewById<TouchDownTextView>(R.id.relationFinishBtn)?.let {
            val str = SpannableStringBuilder()
            // Same label scheme as the expand dialog: XXXX becomes the price, a "_" anchor is
            // covered by the coin icon, then ")" is appended.
            str.append(it.context?.resources?.getString(R.string.send_relation_invite)?.replace("XXXX",price)?:"")
            val imageSpan = VerticalImageSpan(it.context, R.mipmap.ic_room_gold)
            imageSpan.setImageSize(getDpInt(23),getDpInt(23))
            str.append("_")
            str.setSpan(imageSpan, str.length - 1, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            str.append(")")
            it.text = str
            it.visible()
            it.setOnClickListener {
                // Passes priceId, not price, together with the target user id from the holder
                // data.
                sendRelationInvite(priceId, relationFinish.toUserId)
            }
        } ?: dismissAllowingStateLoss()

    }
}
