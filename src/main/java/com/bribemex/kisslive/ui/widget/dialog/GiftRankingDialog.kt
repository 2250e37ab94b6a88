/*
 * Shows a bottom dialog that hosts a gift ranking fragment in frameLayout and can switch to a web
 * page once a ranking URL arrives over EventBus. init registers the dialog as a subscriber and
 * shows the ranking, and onDestroy unregisters it. Each EventRankingWebUrlGet makes navIv visible
 * and binds it to open a WebFragment for the given URL. While the web page is shown, backIv
 * returns to the ranking instead of closing. Both view-swapping methods catch and print any
 * exception, so a failed transaction leaves the current content in place.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.os.Bundle
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventRankingWebUrlGet
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.fragment.GiftRankingFragment
import com.bribemex.kisslive.ui.fragment.WebFragment
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.dialog_gift_ranking)
class GiftRankingDialog : BaseBottomAnimTransparentDialog() {

    /**
     * Always builds a fresh GiftRankingFragment, forwarding giftId even when it is null. It also
     * rebinds backIv to close the dialog, which undoes the back behavior that the web page sets.
     */
    private fun reset() {
        try {
            val child = GiftRankingFragment()
            val args = Bundle()
            val giftId = arguments?.getString("giftId")
            args.putString("giftId", giftId)
            child.arguments = args

            childFragmentManager.beginTransaction()
                .replace(R.id.frameLayout, child)
                .commit()
            requireView().findViewById<TouchDownImageView?>(R.id.backIv)
                ?.setOnClickListener { dismissAllowingStateLoss() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only arms navIv; the web page is shown when navIv is tapped, not when the URL arrives.
     */
    private fun resetWeb(url: String) {
        try {
            requireView().findViewById<TouchDownImageView?>(R.id.navIv)?.apply {
                setOnClickListener {
                    val child = WebFragment()
                    val args = Bundle()
                    args.putString("url", url)
                    child.arguments = args
                    childFragmentManager.beginTransaction()
                        .replace(R.id.frameLayout, child)
                        .commit()
                    requireView().findViewById<TouchDownImageView?>(R.id.navIv)?.gone()
                    requireView().findViewById<TouchDownImageView?>(R.id.backIv)
                        ?.setOnClickListener {
                            // resetWeb runs first so navIv is shown and bound to the same URL
                            // again, and then reset brings back the ranking and makes back close
                            // the dialog.
                            resetWeb(url)
                            reset()
                        }
                }
                visible()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun init() {
        // Checks first because EventBus throws when a subscriber that is already registered
        // registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        reset()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(event: EventRankingWebUrlGet) {
        val url = event.url
        resetWeb(url)
    }
}
