/*
 * Shows a bottom-sheet invitation for a relation card, either for sending it or for answering one
 * that was received. init reads a RelationInvite payload from NativeDataHolder under the
 * relationInvite key. It chooses texts, logo, price and goods id by relationType, fills the views
 * and calls showOperationBtn. That method shows either the send button or the accept and decline
 * buttons. Each button calls RelationApi with a loading indicator and dismisses the dialog on
 * success. Accept and decline also post an EventRelationInviteResult on EventBus. Prices, goods
 * ids and the rules URL come from the shared CommonInfoProvider.relationInfo, and the user's
 * avatar and gold come from UserAccountProvider.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.api.network.Error
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventRelationInviteResult
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.apis.RelationApi
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.bean.resp.RespSendRelationInviteEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.chatroom.module.RelationInviteAttachment
import com.bribemex.kisslive.ui.view.VerticalImageSpan
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.loadUrl
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.dialog_relation_operate)
class RelationOperateDialog : BaseBottomAnimDialog() {


    /**
     * Payload for the dialog. relationType picks the branch in init, and isSend picks send mode or
     * answer mode and swaps the two avatars. toUserId is used only when sending, and inviteId only
     * when accepting or declining.
     */
    data class RelationInvite(
        var relationType: String = "cpCard",
        var isSend: Boolean = true,
        val toUserId: String? = "",
        val toUserNameStr: String? = "",
        val toUserHead: String? = "",
        val inviteId: String? = ""
    )

    companion object {
        /**
         * Key under which callers must store a RelationInvite in NativeDataHolder before the
         * dialog's init runs.
         */
        @JvmStatic
        val relationInvite = "RelationInvite"
    }

    override fun init() {
        // The close button is wired before the payload check, so it is already set when the dialog
        // dismisses itself for a missing payload.
        requireView().findViewById<TouchDownImageView>(R.id.closeDialog)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        val data = NativeDataHolder.removeData(relationInvite)
        // A missing payload, or one of another type, dismisses the dialog before any view is
        // bound.
        if (data !is RelationInvite) {
            dismissAllowingStateLoss()
            return
        }
        // Both stay empty unless the chosen branch finds goods info in relationInfo. An empty
        // goodsId later makes sendRelationInvite return without a request.
        var amount = ""
        var goodsId = ""

        // These vals have no initializer, so the compiler requires every branch of the when below
        // to assign each of them exactly once.
        val relationInviteTitle: String
        val relationInviteSubTitle: String
        @DrawableRes
        val relationTypeLogo: Int
        val loveWord: String
        val relationInviteTip: String

        // Each card name also has an uppercase alias, for example "CP" for "cpCard". Any other
        // value, including an unknown one, takes the friend branch.
        when (data.relationType) {
            "cpCard", "CP" -> {
                relationInviteTitle = context?.resources?.getString(R.string.cp_relation_invite_title) ?: ""
                amount = CommonInfoProvider.relationInfo?.userRelationGoodsInfo?.cpCardGoodsAmount ?: ""
                goodsId = CommonInfoProvider.relationInfo?.userRelationGoodsInfo?.cpCardGoodsId ?: ""
                // The CP and friend subtitles replace the literal "XXXX" in the resource with
                // amount, so an amount of "520" puts 520 where XXXX was. The sisters and brother
                // branches use String.format instead.
                relationInviteSubTitle =
                    context?.resources?.getString(R.string.cp_relation_invite_intimacy)?.replace("XXXX", amount) ?: ""
                relationTypeLogo = R.mipmap.ic_relation_cp
                loveWord = context?.resources?.getString(R.string.cp_relation_invite_love_word) ?: ""
                relationInviteTip = if (data.isSend)
                    context?.resources?.getString(R.string.cp_relation_invite_Tip) ?: ""
                else
                    context?.resources?.getString(R.string.cp_relation_invite_Tip1) ?: ""
            }
            "sistersCard", "SISTERS" -> {
                relationInviteTitle =
                    context?.resources?.getString(R.string.sister_invitation_letter) ?: ""
                // The sisters and brother amounts go through toString(), while the CP and friend
                // amounts are assigned as they are, because amount is a String.
                amount =
                    CommonInfoProvider.relationInfo?.userRelationGoodsInfo?.sistersCardGoodsAmount?.toString() ?: ""
                goodsId = CommonInfoProvider.relationInfo?.userRelationGoodsInfo?.sistersCardGoodsId ?: ""
                relationInviteSubTitle =
                    String.format(context?.resources?.getString(R.string.relation_invite_intimacy) ?: "", amount)
                relationTypeLogo = R.mipmap.ic_relation_friend
                loveWord = context?.resources?.getString(R.string.sister_relation_invite_love_word) ?: ""
                relationInviteTip = if (data.isSend)
                    context?.resources?.getString(R.string.sister_relation_invite_Tip) ?: ""
                else
                    context?.resources?.getString(R.string.sister_relation_invite_Tip) ?: ""
            }
            "brotherCard", "BROTHER" -> {
                relationInviteTitle =
                    context?.resources?.getString(R.string.brother_invitation_letter) ?: ""
                amount =
                    CommonInfoProvider.relationInfo?.userRelationGoodsInfo?.brotherCardGoodsAmount?.toString() ?: ""
                goodsId = CommonInfoProvider.relationInfo?.userRelationGoodsInfo?.brotherCardGoodsId ?: ""
                relationInviteSubTitle =
                    String.format(context?.resources?.getString(R.string.relation_invite_intimacy) ?: "", amount)
                relationTypeLogo = R.mipmap.ic_relation_friend
                loveWord = context?.resources?.getString(R.string.brother_relation_invite_love_word) ?: ""
                relationInviteTip = if (data.isSend)
                    context?.resources?.getString(R.string.brother_relation_invite_Tip) ?: ""
                else
                    context?.resources?.getString(R.string.brother_relation_invite_Tip) ?: ""
            }
            else -> {
                relationInviteTitle =
                    context?.resources?.getString(R.string.friend_relation_invite_title) ?: ""
                amount =
                    CommonInfoProvider.relationInfo?.userRelationGoodsInfo?.friendCardGoodsAmount ?: ""
                goodsId = CommonInfoProvider.relationInfo?.userRelationGoodsInfo?.friendCardGoodsId ?: ""
                relationInviteSubTitle =
                    context?.resources?.getString(R.string.friend_relation_invite_intimacy)?.replace("XXXX", amount) ?: ""
                relationTypeLogo = R.mipmap.ic_relation_friend
                loveWord = context?.resources?.getString(R.string.friend_relation_invite_love_word) ?: ""
                relationInviteTip = if (data.isSend)
                    context?.resources?.getString(R.string.friend_relation_invite_Tip) ?: ""
                else
                    context?.resources?.getString(R.string.friend_relation_invite_Tip1) ?: ""
            }
        }
        // Every lookup uses ?. so a view that is missing from the layout is skipped without an
        // error.
        requireView().findViewById<AppCompatTextView>(R.id.relationTitle)?.text = relationInviteTitle
        requireView().findViewById<AppCompatTextView>(R.id.relationSubTitle)?.text = relationInviteSubTitle
        requireView().findViewById<AppCompatImageView>(R.id.relationLogo)?.setImageResource(relationTypeLogo)
        // In send mode avatar1 is the current user and avatar2 is toUserHead. In answer mode they
        // swap. Both URLs get the same "_200x200_100_100" suffix from StringUtil.getImageUrl.
        requireView().findViewById<ShapeableImageView>(R.id.avatar1)
            ?.loadUrl(StringUtil.getImageUrl(if (data.isSend) UserAccountProvider.instance().headImg ?: "" else data.toUserHead,
                "_200x200_100_100"))
        requireView().findViewById<ShapeableImageView>(R.id.avatar2)
            ?.loadUrl(
                if (data.isSend)
                    StringUtil.getImageUrl(data.toUserHead, "_200x200_100_100")
                else
                    StringUtil.getImageUrl(UserAccountProvider.instance().headImg ?: "", "_200x200_100_100")
            )
        // The name shown is toUserNameStr in both modes.
        requireView().findViewById<AppCompatTextView>(R.id.toUserName)?.text = data.toUserNameStr
        requireView().findViewById<TouchDownTextView>(R.id.relationInvitePop)?.text = loveWord
        requireView().findViewById<AppCompatTextView>(R.id.relationInviteSubTitle)?.text = relationInviteTip
        // Both branches pass the same arguments except the mode flag, so the call always matches
        // data.isSend.
        if (data.isSend) {
            showOperationBtn(true, amount, goodsId, data.toUserId, data.inviteId)
        } else {
            showOperationBtn(false, amount, goodsId, data.toUserId, data.inviteId)
        }

        // If the help icon is missing, the dialog dismisses here, after its content has already
        // been bound.
        val directions = requireView().findViewById<TouchDownImageView>(R.id.relationDirection) ?: run {
            dismissAllowingStateLoss()
            return
        }
        // A null or blank rules URL hides the help icon, and no listener is attached.
        if (CommonInfoProvider.relationInfo?.ruleDetailJumpUrl.isNullOrBlank()) {
            directions.gone()
        } else {
            directions.setOnClickListener {
                // "cpCard" and "CP" map to tab "1". Every other type passes "2".
                // The URL is read again from relationInfo at click time, not at init time.
                showRelationDirectionsDialog(CommonInfoProvider.relationInfo?.ruleDetailJumpUrl ?: "", if (data.relationType == "cpCard" || data.relationType == "CP") "1" else "2")
            }
            directions.visible()
        }
    }


    /**
     * Sends a card invite. It returns with no feedback when goodsId or toUserId is null or blank,
     * or when the fragment has no activity.
     */
    private fun sendRelationInvite(amount: String?, goodsId: String?, toUserId: String?) {
        if (goodsId.isNullOrBlank()) {
            return
        }
        if (toUserId.isNullOrBlank()) {
            return
        }
        if (activity == null) {
            return
        }
        // A null or non-numeric amount counts as 0 gold, so the balance check passes and the
        // request is still sent.
        val needGold = amount?.toIntOrNull() ?: 0
        val selfGold = UserAccountProvider.instance().gold
        // Only a strictly larger price blocks the request. With a price of 520 and a balance of
        // 300 the insufficient-gold dialog opens and no request is made. With a balance of exactly
        // 520 the request goes ahead.
        if (needGold > selfGold) {
            DialogProvider.showInsufficientGold(context)
            return
        }
        showActivityLoading()
        // AutoDispose ties the subscription to the activity's lifecycle, so callbacks stop once
        // that lifecycle ends.
        RelationApi.sendRelationInvite(goodsId, toUserId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
            .subscribe(object : DefaultSubscriber<RespSendRelationInviteEntity>() {
                // An API error only toasts and hides the loading indicator, so the dialog stays
                // open and the send button can be tapped again.
                override fun onApiError(code: Int, errMsg: String?, data: Any?) {
                    toastNow(errMsg)
                    hideActivityLoading()
                }

                override fun onNetError(msg: String?) {
                    toast(R.string.net_error)
                    hideActivityLoading()
                }

                // A successful send dismisses the dialog but, unlike accept and decline, posts no
                // EventRelationInviteResult.
                override fun onSuccess(tData: RespSendRelationInviteEntity?) {
                    toast(R.string.successfully)
                    hideActivityLoading()
                    dismissAllowingStateLoss()
                }
            })
    }

    /**
     * Answers a received invite with agreeState. It has the same blank-id and null-activity early
     * returns as the other request methods.
     */
    private fun acceptInvite(inviteId: String?) {
        if (inviteId.isNullOrBlank()) {
            return
        }
        if (activity == null) {
            return
        }
        showActivityLoading()
        RelationApi.operateRelationInvite(
                inviteId, RelationInviteAttachment.agreeState
            )
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                .subscribe(object : DefaultSubscriber<BaseResponseEntity>() {
                    override fun onApiError(code: Int, errMsg: String?, data: Any?) {
                        toastNow(errMsg)
                        hideActivityLoading()
                        // Codes 31610 and 31602 close the dialog and post an expired result. The
                        // client-side UNKNOWN, PARSE, NETWORK, SSL and TIMEOUT keys only close the
                        // dialog. Every other API code leaves the dialog open.
                        when (code) {
                            31610,
                            31602 -> {
                                dismissAllowingStateLoss()
                                EventBus.getDefault().post(
                                    EventRelationInviteResult(
                                        inviteId,
                                        RelationInviteAttachment.expiredState,
                                        false
                                    )
                                )
                            }
                            // These entries are client-side error keys from Error, matched in the
                            // same when as the server codes above.
                            Error.UNKNOWN.key,
                            Error.PARSE_ERROR.key,
                            Error.NETWORK_ERROR.key,
                            Error.SSL_ERROR.key,
                            Error.TIMEOUT_ERROR.key -> {
                                dismissAllowingStateLoss()
                            }
                            else -> {
                            }
                        }

                    }

                    // On accept, as on decline, a network failure keeps the dialog open.
                    override fun onNetError(msg: String?) {
                        toast(R.string.net_error)
                        hideActivityLoading()
                    }

                    // Success posts the result with the flag true, while the expired paths post
                    // false. Listeners can tell a completed answer from an expired invite by that
                    // flag together with the state.
                    override fun onSuccess(tData: BaseResponseEntity?) {
                        toast(R.string.successfully)
                        hideActivityLoading()
                        dismissAllowingStateLoss()
                        EventBus.getDefault()
                                .post(EventRelationInviteResult(inviteId, RelationInviteAttachment.agreeState, true))
                    }
                })
    }


    /**
     * Declines a received invite with rejectState. Only code 31602 is handled as expired here.
     * Code 31610 and the client-side error keys leave the dialog open, unlike on accept.
     */
    private fun declinedInvite(inviteId: String?) {
        if (inviteId.isNullOrBlank()) {
            return
        }
        if (activity == null) {
            return
        }
        showActivityLoading()
        RelationApi.operateRelationInvite(
                inviteId, RelationInviteAttachment.rejectState
        )
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                .subscribe(object : DefaultSubscriber<BaseResponseEntity>() {
                    override fun onApiError(code: Int, errMsg: String?, data: Any?) {
                        toastNow(errMsg)
                        hideActivityLoading()
                        if (code == 31602) {
                            dismissAllowingStateLoss()
                            EventBus.getDefault()
                                    .post(EventRelationInviteResult(inviteId, RelationInviteAttachment.expiredState, false))
                        }
                    }

                    override fun onNetError(msg: String?) {
                        toast(R.string.net_error)
                        hideActivityLoading()
                    }

                    override fun onSuccess(tData: BaseResponseEntity?) {
                        toast(R.string.successfully)
                        hideActivityLoading()
                        dismissAllowingStateLoss()
                        EventBus.getDefault()
                                .post(EventRelationInviteResult(inviteId, RelationInviteAttachment.rejectState, true))
                    }
                })
    }

    /**
     * Shows the buttons for one mode and hides the others. Each hidden button has its listener
     * cleared, so a stale click handler cannot fire. The listeners capture amount, goodsId,
     * toUserId and inviteId as they were at init.
     */
    private fun showOperationBtn(
            isSend: Boolean,
            amount: String?,
            goodsId: String?,
            toUserId: String?,
            inviteId: String?
    ) {
        if (isSend) {
            requireView().findViewById<TouchDownTextView>(R.id.sendRelationInvite)?.run {
                val ssb = SpannableStringBuilder()
                // "XXXX" in the resource is replaced by the price. A null amount becomes empty
                // text, not the word null.
                val title = context?.resources?.getString(R.string.send_relation_invite)?.replace("XXXX", amount ?: "") ?: ""
                ssb.append(title)
                // The gold icon is drawn at 23dp square, converted with getDpInt.
                val imgSpan = VerticalImageSpan(context, R.mipmap.ic_room_gold)
                imgSpan.setImageSize(getDpInt(23), getDpInt(23))
                // placeholder character that the gold icon span is drawn over
                ssb.append("_")
                // The span covers only the placeholder just appended, from length-1 to length.
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the ")" added next outside the icon, so the
                // button reads title, icon, ")".
                ssb.setSpan(imgSpan, ssb.length - 1, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                ssb.append(")")
                this.text = ssb
                visible()
                setOnClickListener {
                    sendRelationInvite(amount, goodsId, toUserId)
                }
            }
            requireView().findViewById<TouchDownTextView>(R.id.declinedRelation)?.run {
                gone()
                setOnClickListener(null)
            }
            requireView().findViewById<TouchDownTextView>(R.id.acceptRelation)?.run {
                gone()
                setOnClickListener(null)
            }
        } else {
            requireView().findViewById<TouchDownTextView>(R.id.sendRelationInvite)?.run {
                gone()
                setOnClickListener(null)
            }
            requireView().findViewById<TouchDownTextView>(R.id.declinedRelation)?.run {
                visible()
                setOnClickListener {
                    declinedInvite(inviteId)
                }
            }
            requireView().findViewById<TouchDownTextView>(R.id.acceptRelation)?.run {
                visible()
                setOnClickListener {
                    acceptInvite(inviteId)
                }
            }
        }
    }

    /**
     * Opens the rules page in a WebDialog. The arguments are the URL, a fixed "1:1.5" ratio and
     * the tab ("1" for CP, "2" otherwise). It is shown through childFragmentManager, so it is
     * attached to this dialog's fragment.
     */
    private fun showRelationDirectionsDialog(url: String, type: String) {
        val dialog = WebDialog()
        val bundle = Bundle()
        bundle.putString("HTML_URL", url)
        bundle.putString("HTML_RATIO", "1:1.5")
        bundle.putString("HTML_TAB", type)
        dialog.arguments = bundle
        dialog.show(childFragmentManager, "showRelationDirectionsDialog", activity)
    }
}
