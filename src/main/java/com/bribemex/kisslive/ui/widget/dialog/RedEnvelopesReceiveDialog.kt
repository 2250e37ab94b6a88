/*
 * Shows the outcome of grabbing a red envelope and can switch to a list of winners. init reads the
 * id argument and takes the RedEnvelopesResult from NativeDataHolder, and it closes the dialog at
 * once if either is missing. showResult picks the success or failure group by diamond count, and
 * its winners button calls showWinners, which fetches the roster from ChatRoomApi and binds it to
 * the list. Both views live in one layout and are switched by toggling Group visibility, with
 * backIv leading back to showResult. Each view change reports a behavior event carrying typeName
 * and the current room id.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.RedEnvelopesResult
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespRedEnvelopesReceiveRoster
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.RedEnvelopesRosterAdapter
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(R.layout.dialog_red_envelopes_receive)
class RedEnvelopesReceiveDialog : BaseDialog() {
    /**
     * Envelope id taken from the arguments and used as the key of the roster request; an empty
     * value means it was missing.
     */
    private var id: String = ""
    /**
     * Non-null once init passes its check, and showResult relies on that with the !! on its first
     * read.
     */
    private var data: RedEnvelopesResult? = null
    /**
     * Label for the envelope type, sent with every uploadBehavior call in this dialog; it is empty
     * for an unknown or missing type.
     */
    private var typeName = ""

    /** A view of this dialog's layout, or null once the view is gone. */
    private fun <T : View> containerView(id: Int): T? = view?.findViewById(id)

    override fun init() {
        this.id = arguments?.getString("id") ?: ""
        data = NativeDataHolder.removeData("RedEnvelopesReceiveDialogData") as RedEnvelopesResult?

        if (id.isBlank() || data == null) {
            dismissAllowingStateLoss()
            return
        }

        // Type codes "1" to "4" map to fixed labels, and any other value, including a missing
        // argument, gives an empty label.
        typeName = when (arguments?.getString("type")) {
            "1" -> "倒计时红包"
            "2" -> "拼手气红包"
            "3" -> "口令红包"
            "4" -> "分享红包"
            else -> ""
        }

        showResult()
    }

    /**
     * Runs from init and again from backIv, so it sets every group's visibility itself instead of
     * assuming a starting state, and it rebinds the click listeners each time.
     */
    private fun showResult() {
        containerView<Group>(R.id.resultGroup)?.visibility = View.VISIBLE
        // Only a positive diamond count counts as a win; zero or less shows the failure text. For
        // example, diamond 30 shows "+30" in diamondTv.
        if (data!!.diamond > 0) {
            containerView<Group>(R.id.successGroup)?.visibility = View.VISIBLE
            containerView<Group>(R.id.failureGroup)?.visibility = View.GONE

            containerView<TextView>(R.id.diamondTv)?.text = "+${data?.diamond}"
            // The description is picked from receiveDesc using the language string that AppUtil
            // returns.
            containerView<TextView>(R.id.contentTv)?.text =
                data?.receiveDesc?.get(AppUtil.getAppLanguageString())

            containerView<TouchDownTextView>(R.id.sendGiftButton)?.setOnClickListener {
                // Dismisses this dialog first and then asks the room controller to open the gift
                // panel, so the panel is not left behind this dialog.
                dismissAllowingStateLoss()
                val roomController = RoomDataCenter.getInstance().controller
                roomController.showGiftView()
                AppApi.uploadBehavior("聊天室页面", "", "点击", "红包领取",
                    typeName, "送出礼物", RoomDataCenter.getInstance().roomId)
            }

            AppApi.uploadBehavior("聊天室页面", "", "浏览", "红包领取",
                typeName, "抢到红包", RoomDataCenter.getInstance().roomId)
        } else {
            containerView<Group>(R.id.successGroup)?.visibility = View.GONE
            containerView<Group>(R.id.failureGroup)?.visibility = View.VISIBLE
            containerView<TextView>(R.id.failureContentTv)?.text =
                data?.receiveDesc?.get(AppUtil.getAppLanguageString())

            AppApi.uploadBehavior("聊天室页面", "", "浏览", "红包领取",
                typeName, "没抢到红包", RoomDataCenter.getInstance().roomId)
        }
        // Hides the winners list, which matters when backIv returns here from showWinners.
        containerView<Group>(R.id.winnersGroup)?.visibility = View.GONE

        Loader.load(
            StringUtil.getImageUrl(data?.avatar, ""),
            containerView<com.google.android.material.imageview.ShapeableImageView>(
                R.id.avatar
            )
        )

        containerView<TouchDownImageView>(R.id.closeIv)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        containerView<TouchDownTextView>(R.id.winnersTv)?.setOnClickListener {
            showWinners()
        }
    }

    private fun showWinners() {
        containerView<Group>(R.id.resultGroup)?.visibility = View.GONE
        containerView<Group>(R.id.successGroup)?.visibility = View.GONE
        containerView<Group>(R.id.failureGroup)?.visibility = View.GONE
        containerView<Group>(R.id.winnersGroup)?.visibility = View.VISIBLE

        // Each entry to the winners view sets the layout manager again and fetches the roster
        // again.
        containerView<TouchDownImageView>(R.id.backIv)?.setOnClickListener { showResult() }
        containerView<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = LinearLayoutManager(this@RedEnvelopesReceiveDialog.context, RecyclerView.VERTICAL, false)
            ViewUtil.setNoFlash(this)
        }
        loadWinners()

        AppApi.uploadBehavior("聊天室页面", "", "点击", "红包领取",
            typeName, "获奖名单", RoomDataCenter.getInstance().roomId)
    }

    private fun loadWinners() {
        showLoading()
        // AutoDispose ties the subscription to this dialog's lifecycle, so the callbacks are
        // dropped once that scope ends.
        ChatRoomApi.envelopesReceiveRoster(id)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
            .subscribe(object :
                DefaultSubscriber<RespRedEnvelopesReceiveRoster>() {
                override fun onSuccess(roster: RespRedEnvelopesReceiveRoster?) {
                    // A null body or a null roster goes down the network-error path, so the user
                    // sees the net_error toast and the spinner is hidden.
                    if (roster == null || roster.receiveRoster == null) {
                        onNetError(null)
                        return
                    }
                    bindWinners(roster.receiveRoster!!)
                    hideLoading()
                }

                // A server-reported failure shows the server's own message and leaves the list
                // unchanged.
                override fun onApiError(code: Int, message: String?, obj: Any?) {
                    toast(message)
                    hideLoading()
                }

                override fun onNetError(message: String?) {
                    toast(R.string.net_error)
                    hideLoading()
                }
            })
    }

    private fun showLoading() {
        val controller = RoomDataCenter.getInstance().controller
        // Builds the animation from the room controller's context, not the dialog's. If that
        // context is gone, the method returns before showing the spinner, and the later
        // hideLoading call finds the view already empty.
        val webp =
            WebPDrawable(
                AssetStreamLoader(
                    controller.mContext?.get() ?: return,
                    "loading.webp"
                )
            )
        containerView<AppCompatImageView>(R.id.loadingView)?.setImageDrawable(webp)
        containerView<AppCompatImageView>(R.id.loadingView)?.visible()
    }

    private fun hideLoading() {
        containerView<AppCompatImageView>(R.id.loadingView)?.clear()
        containerView<AppCompatImageView>(R.id.loadingView)?.gone()
    }

    /**
     * A new adapter replaces any earlier one, so entering the winners view again shows only the
     * latest list.
     */
    private fun bindWinners(list: List<RespRedEnvelopesReceiveRoster.ReceiveRosterEntity>) {
        containerView<RecyclerView>(R.id.recyclerView)?.adapter =
            RedEnvelopesRosterAdapter(list)
    }
}
