/*
 * Hosts two rank pages in one bottom dialog and swaps them in containerView through the child
 * fragment manager. It opens on the server page. That page's next() swaps in the room page, and
 * the room page's close() swaps the server page back. On dismissal the dialog posts
 * EventCloseRedEnvelopes, unless the server page's back() caused the dismissal by clearing
 * closeLastPage first.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.content.DialogInterface
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventCloseRedEnvelopes
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.fragment.RedEnvelopesRankRoomFragment
import com.bribemex.kisslive.ui.fragment.RedEnvelopesRankServerFragment
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.dialog_red_envelopes_rank)
class RedEnvelopesRankDialog : BaseBottomAnimDialog() {
    private var serverFragment: RedEnvelopesRankServerFragment? = null
    private var roomFragment: RedEnvelopesRankRoomFragment? = null
    /**
     * Stays true unless the server page's back() closes the dialog, and onDismiss reads it to
     * decide whether to post the close event.
     */
    private var closeLastPage = true

    override fun init() {
        replaceServer()
    }

    /**
     * Each call builds a fresh fragment and replaces whatever is in containerView with no back
     * stack entry, so the page it replaces does not keep its state.
     */
    private fun replaceRoom() {
        val fragment = RedEnvelopesRankRoomFragment()
        fragment.listener = (object : RedEnvelopesRankRoomFragment.PageListener {
            override fun close() {
                replaceServer()
            }
        })
        roomFragment = fragment
        // commitAllowingStateLoss lets the swap run even after state is saved, and any exception
        // is only printed, so the current page stays shown.
        try {
            childFragmentManager.beginTransaction()
                .replace(R.id.containerView, fragment)
                .commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun replaceServer() {
        val fragment = RedEnvelopesRankServerFragment()
        fragment.listener = (object : RedEnvelopesRankServerFragment.PageListener {
            override fun back() {
                // Cleared before dismissing so that onDismiss skips posting the close event.
                closeLastPage = false
                dismissAllowingStateLoss()
            }

            override fun next() {
                replaceRoom()
            }
        })
        serverFragment = fragment
        try {
            childFragmentManager.beginTransaction()
                .replace(R.id.containerView, fragment)
                .commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        serverFragment = null
        roomFragment = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Posted on the default bus; RedEnvelopesSendDialog subscribes to this event and dismisses
        // itself when it arrives.
        if (closeLastPage)
            EventBus.getDefault().post(EventCloseRedEnvelopes())
    }
}
