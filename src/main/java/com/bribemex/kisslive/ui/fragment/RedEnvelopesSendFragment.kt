/*
 * Lists the available red-envelope types and opens the matching send dialog for the one tapped.
 * When CommonInfoProvider.redEnvelopesInfo is present, initView fills the localized title and an
 * optional nickname line, then shows redEnvelopesConfig in a horizontal grid. A tap stores the
 * chosen config in NativeDataHolder, packs the amount options into a Bundle and picks a dialog by
 * redEnvelopesType. It then reports the click through AppApi.uploadBehavior. When a dialog
 * finishes, it is forwarded to the host's RedEnvelopesPageListener as pageDismiss.
 */
package com.bribemex.kisslive.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.RedEnvelopesSendAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.dialog.RedEnvelopesListener
import com.bribemex.kisslive.ui.widget.dialog.RedEnvelopesSendLuckyDialog
import com.bribemex.kisslive.ui.widget.dialog.RedEnvelopesSendPwdDialog
import com.bribemex.kisslive.ui.widget.dialog.RedEnvelopesSendShareDialog
import com.bribemex.kisslive.ui.widget.dialog.RedEnvelopesSendTimeDialog
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.ViewUtil

@Layout(R.layout.fragment_red_envelopes_send)
class RedEnvelopesSendFragment : BaseFragment() {

    private var listener: RedEnvelopesPageListener? = null

    override fun initView(view: View?) {
        // The tip icon only forwards to the host listener; nothing happens if no listener is set.
        requireView().findViewById<TouchDownImageView>(R.id.tipIv)
            ?.setOnClickListener {
                listener?.onTipClick()
            }

        val redEnvelopesInfo = CommonInfoProvider.redEnvelopesInfo
        redEnvelopesInfo?.let {
            // choiceTitle is looked up by the app language key, so a missing translation leaves
            // the title text null.
            requireView().findViewById<TextView>(R.id.title)
                ?.setText(
                    it.choiceTitle.get(
                        AppUtil.getAppLanguageString()
                    )
                )

            val choiceLeiZhuNick = it.choiceLeiZhuNick
            // A null, empty or whitespace-only nickname hides the line. GONE also removes the
            // space the line would take up.
            if (choiceLeiZhuNick?.isNotBlank() == true) {
                requireView().findViewById<TextView>(R.id.tv)?.setVisibility(View.VISIBLE)
                // The localized description has its ${nickName} placeholder replaced with the
                // nickname.
                requireView().findViewById<TextView>(R.id.tv)
                    ?.setText(
                        it.choiceLeiZhuDesc.get(AppUtil.getAppLanguageString())
                            ?.replace("\${nickName}", choiceLeiZhuNick)
                    )
                requireView().findViewById<TextView>(R.id.tv)?.setOnClickListener {
                    // Tapping the line asks the room controller to open the red-envelope ranking.
                    RoomDataCenter.instance.controller.showRedEnvelopesRank()
                }
            } else {
                requireView().findViewById<TextView>(R.id.tv)?.setVisibility(View.GONE)
            }

            // With a span count of 4 and horizontal orientation, items fill four rows and scroll
            // sideways. For example, six configs fill one column of four, then two more in the
            // next column.
            requireView().findViewById<RecyclerView>(R.id.recycler)?.let { recycler ->
                recycler.setLayoutManager(
                    GridLayoutManager(
                        recycler.context,
                        4,
                        RecyclerView.HORIZONTAL,
                        false
                    )
                )
                // The adapter and the when below both index redEnvelopesConfig by position, so the
                // saved item and the chosen dialog refer to the same entry.
                val adapter = RedEnvelopesSendAdapter(it.redEnvelopesConfig)
                adapter.setOnItemClickListener { _, _, position ->
                    if (TouchUtil.isFastClick()) return@setOnItemClickListener

                    val bundle = Bundle()
                    // The selected config is handed over through NativeDataHolder under this key,
                    // not inside the Bundle.
                    NativeDataHolder.saveData(
                        "RedEnvelopesConfigEntity",
                        adapter.data[position]
                    )
                    // putIntegerArrayList needs an ArrayList, so the options are copied into one.
                    // Missing options are stored as null.
                    bundle.putIntegerArrayList(
                        "sendRedEnvelopsNumOptions",
                        it.sendRedEnvelopsNumOptions?.let { options -> ArrayList(options) }
                    )
                    // One callback object is given to whichever dialog opens. The qualified this
                    // reaches the fragment's field, which this local val shadows. onPageBack does
                    // nothing.
                    val listener: RedEnvelopesListener =
                        object : RedEnvelopesListener {
                            override fun onPageFinish() {
                                this@RedEnvelopesSendFragment.listener?.pageDismiss()
                            }

                            override fun onPageBack() {
                            }

                        }
                    // A type string other than "1" to "4" opens no dialog and uploads nothing.
                    when (it.redEnvelopesConfig[position].redEnvelopesType) {
                        "1" -> RedEnvelopesSendTimeDialog().apply {
                            arguments = bundle
                            this.listener = listener
                            // Each dialog is shown on the child fragment manager with its own tag,
                            // then the click is reported with the room id.
                            show(childFragmentManager, "time", activity)
                            AppApi.uploadBehavior(
                                "聊天室页面", "", "点击", "红包发送",
                                "倒计时红包", "", RoomDataCenter.instance.roomId
                            )
                        }

                        "2" -> RedEnvelopesSendLuckyDialog().apply {
                            arguments = bundle
                            this.listener = listener
                            show(childFragmentManager, "lucky", activity)
                            AppApi.uploadBehavior(
                                "聊天室页面", "", "点击", "红包发送",
                                "拼手气红包", "", RoomDataCenter.instance.roomId
                            )
                        }

                        "3" -> RedEnvelopesSendPwdDialog().apply {
                            arguments = bundle
                            this.listener = listener
                            show(childFragmentManager, "pwd", activity)
                            AppApi.uploadBehavior(
                                "聊天室页面", "", "点击", "红包发送",
                                "口令红包", "", RoomDataCenter.instance.roomId
                            )
                        }

                        "4" -> RedEnvelopesSendShareDialog().apply {
                            arguments = bundle
                            this.listener = listener
                            show(childFragmentManager, "share", activity)
                            AppApi.uploadBehavior(
                                "聊天室页面", "", "点击", "红包发送",
                                "分享红包", "", RoomDataCenter.instance.roomId
                            )
                        }
                    }
                }
                recycler.setAdapter(adapter)
                ViewUtil.setNoFlash(recycler)
            }
        }
    }

    fun getListener(): RedEnvelopesPageListener? = listener

    fun setListener(listener: RedEnvelopesPageListener?) {
        this.listener = listener
    }

    override fun initData() {

    }

    /**
     * The host implements this to react to the tip icon and to close the page once a red envelope
     * is sent.
     */
    interface RedEnvelopesPageListener{
        fun onTipClick()
        fun pageDismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the listener releases the host reference when the fragment is destroyed.
        listener = null
    }
}
