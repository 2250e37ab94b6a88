/*
 * A bottom dialog that shows a recent-contacts list (TabMessageFragment) as the root child in
 * flRoot. Clicking a contact replaces the root with a friend-request screen or a one-to-one chat
 * for that account. messageFragment records which child sits over the root, and resetRoot swaps
 * the list back and clears it. The back key lets that child handle back first, then returns to the
 * list, or dismisses the dialog when the list is already showing. Activity results go to the
 * current child, and an EventRoomProfileDismiss event shows the dialog again.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventRoomProfileDismiss
import com.bribemex.kisslive.im.manager.RecentManager
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.RecentConstanctEneity
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.nim.recent.listener.RecentContactsCallback
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.activity.FriendsRequestsFragment
import com.bribemex.kisslive.ui.adapter.FriendsRequestsAdapter
import com.bribemex.kisslive.ui.fragment.P2PMessageFragment
import com.bribemex.kisslive.ui.fragment.TabMessageFragment
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.log
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.dialog_room_p2p_message)
class RoomP2PMessageDialog : BaseBottomAnimTransparentDialog() {

    /**
     * This is assigned in init; calling resetRoot before init would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var rootFragment: TabMessageFragment

    /**
     * Null means the root list is showing, and both the back-key handling and onActivityResult
     * depend on this.
     */
    private var messageFragment: BaseFragment? = null

    /**
     * A new fragment is built on every call. Its back callback returns to the list, and each agree
     * or reject click uploads a behavior event; delete does nothing.
     */
    private fun getFriendsRequestFragment(): BaseFragment {
        val fragment =
            FriendsRequestsFragment()
        fragment.onBackListener = (object : FriendsRequestsFragment.OnBackListener {
            override fun onBack() {
                resetRoot()
            }
        })

        fragment.listener = (object : FriendsRequestsAdapter.Callback {
            override fun onClick(position: Int, agree: Boolean) {
                AppApi.uploadBehavior(
                    "聊天室页面",
                    null,
                    "点击",
                    "私信",
                    "好友申请",
                    if (agree) "同意" else "拒绝"
                )
            }

            override fun onDelete(position: Int) {
            }
        })
        messageFragment = fragment
        return fragment
    }

    /**
     * The chat target reaches the fragment as the "account" argument, and going back reports the
     * current room id, which may be null.
     */
    private fun getMessageFragment(account: String): BaseFragment {
        val fragment = P2PMessageFragment()
        val bundle = Bundle()
        bundle.putString("account", account)
        fragment.arguments = bundle
        fragment.listener = (object : P2PMessageFragment.BackListener {
            override fun onBack() {
                resetRoot()
                AppApi.uploadBehavior(
                    "聊天室页面",
                    null,
                    "点击",
                    "私信",
                    "返回",
                    null,
                    RoomDataCenter.getInstance().roomInfo?.roomId
                )
            }
        })
        messageFragment = fragment
        return fragment
    }

    /**
     * Any exception from the transaction is logged and swallowed, so the previous child stays
     * displayed if the replace fails.
     */
    private fun replaceFragment(fragment: BaseFragment) {
        DebugLog.e("LITAMISRNLSS", "_")
        DebugLog.e(
            "LITAMISRNLSS",
            "RoomP2PMessageDialog : replaceFragment --> fragment = ${fragment.javaClass.simpleName}"
        )
        try {
            childFragmentManager.beginTransaction().replace(
                R.id.flRoot,
                fragment
            ).commit()
        } catch (e: Exception) {
            log(e.message)
        }
    }

    /**
     * The root is put back before messageFragment is cleared, so the key handler sees the list as
     * showing only after the swap has been requested.
     */
    private fun resetRoot() {
        replaceFragment(rootFragment)
        messageFragment = null
    }

    override fun init() {
        DebugLog.e("LITAMISRNLSS", "_")
        DebugLog.e("LITAMISRNLSS", "RoomP2PMessageDialog : init -->")
        val fragment = TabMessageFragment()
        fragment.setCallback(object : RecentContactsCallback {
            override fun onRecentContactsLoaded() {}

            override fun onUnreadCountChange(unreadCount: Int) {}

            override fun onItemClick(recent: RecentConstanctEneity?) {
                recent?.contactId?.let { contactId ->
                    if (contactId == "10009905") {
                        RecentManager.cleanRecentUnRead("10009905")
                        replaceFragment(getFriendsRequestFragment())
                        AppApi.uploadBehavior("聊天室页面", "", "点击", "私信", "好友申请")
                    } else {
                        replaceFragment(getMessageFragment(contactId))
                    }
                }
            }

            override fun onLongItemClick(recent: RecentConstanctEneity?) {}

            // An avatar click behaves exactly like an item click.
            override fun onAvatarClick(eneity: RecentConstanctEneity?) {
                onItemClick(eneity)
            }

        })
        rootFragment = fragment
        resetRoot()
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back key down is consumed; the release does the navigation
                if (event?.action != KeyEvent.ACTION_DOWN) {
                    // A chat or request child that handles back itself returns true, and then the
                    // dialog stays where it is.
                    if (event?.action == KeyEvent.ACTION_UP) {
                        if (messageFragment != null) {
                            if (messageFragment!!.onBackPressedSupport()) {
                                return@setOnKeyListener true
                            }
                        }
                    }
                    // Example: on ACTION_UP with a chat open whose onBackPressedSupport returns
                    // false, the list is restored and true is returned; with the list showing, the
                    // dialog dismisses and returns false.
                    if (messageFragment == null) {
                        dismissAllowingStateLoss()
                        return@setOnKeyListener false
                    } else {
                        replaceFragment(rootFragment)
                        messageFragment = null
                    }
                }
                // The key-down event and every handled release are consumed, so the dialog's
                // default back handling never runs.
                return@setOnKeyListener true
            }
            false
        }

        // When opened with an account, the root is committed first and the chat then replaces it,
        // so back from the chat lands on the list.
        arguments?.getString("account")?.let {
            replaceFragment(getMessageFragment(it))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results reach only the current child; while the list is showing, nothing is forwarded
        // from here.
        messageFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        DebugLog.e("LITAMISRNLSS", "_")
        DebugLog.e("LITAMISRNLSS", "RoomP2PMessageDialog : onDestroy -->")
    }

    /**
     * The dialog is shown again only if the host activity is not destroyed; any exception while
     * showing it is ignored.
     */
    @Subscribe
    fun onEvent(event: EventRoomProfileDismiss) {
        try {
            if (AppUtil.checkActivityDestroy(activity)) {
                return
            }
            dialog?.show()
        } catch (e: Exception) {

        }
    }
}
