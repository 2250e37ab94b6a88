/*
 * Hosts the ludo game as a full-screen dialog whose body is a swappable child fragment: the game,
 * rules, ranking or finish screen. The three showing flags record which screen is up, and the
 * close button reads them to choose between going back to the game or finish screen, dismissing,
 * or asking to confirm a leave or escape. Leaving or escaping needs a token, which getToken
 * fetches once and caches in RoomDataCenter. While requests run, an animated WebP overlay from
 * showLoading and hideLoading covers the view. The controller's ludoDialog reference is cleared on
 * dismiss.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.content.DialogInterface
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.api.request.httpRequestCoroutine
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.fragment.LudoFinishFragment
import com.bribemex.kisslive.ui.fragment.LudoFragment
import com.bribemex.kisslive.ui.fragment.LudoRankingFragment
import com.bribemex.kisslive.ui.fragment.LudoRuleFragment
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.ludoBehaviorState
import com.bribemex.kisslive.util.ludoBehaviorTitle
import com.bribemex.kisslive.util.request
import com.bribemex.kisslive.util.syncRequest
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.bribemex.kisslive.util.ViewUtil

@Layout(R.layout.dialog_ludo)
class LudoDialog : BaseDialog() {

    /**
     * Returns the cached token if it is non-blank. Otherwise it shows the loading overlay on Main,
     * runs the join-or-get-token call on IO, stores the token on success or toasts the error, then
     * hides the overlay. It returns whatever is stored afterwards, so after a failure it can
     * return null or blank. Callers use the elvis operator and stop on null.
     */
    suspend fun getToken(): String? {
        if (RoomDataCenter.instance.ludoToken.isNullOrBlank()) {
            return withContext(Dispatchers.IO) {
                // UI work has to switch back to Main because this block runs on the IO dispatcher.
                withContext(Dispatchers.Main) {
                    showLoading()
                }
                syncRequest({
                    httpRequestCoroutine.ludoJoinOrGetToken()
                }, {
                    RoomDataCenter.instance.ludoToken = it.token
                }, { e ->
                    toastNow(e.errorMsg)
                })
                withContext(Dispatchers.Main) {
                    hideLoading()
                }
                // This reads the shared field again rather than the response, so a failed request
                // yields the earlier (blank) value.
                RoomDataCenter.instance.ludoToken
            }
        } else {
            return RoomDataCenter.instance.ludoToken
        }
    }

    /**
     * These flags tell the close button what to do. Rule and ranking are overlays that the button
     * backs out of, and finish is the screen it returns to. showRule and showRanking set them, and
     * the close handler clears them.
     */
    var showingRule = false
    var showingRanking = false
    var showingFinish = false

    fun hideLoading() {
        // Clearing the image before hiding it lets the animated drawable go, rather than leaving
        // it attached to a gone view.
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
    }

    // Screens wider than about 9:16 get side margins.
    private fun optScreen() {
        context?.let {
            val s = ViewUtil.getScreenWidth(it)
            val h = ViewUtil.getScreenSize(it).height()
            // Example: 1080x1920 gives 0.5625, which is above 0.56, so a true 9:16 screen also
            // gets 20dp side margins. 1080x2340 gives about 0.46, so the layout is left edge to
            // edge.
            if (s.toFloat() / h.toFloat() > 0.56f) {
                requireView().findViewById<ConstraintLayout>(R.id.root)?.let { vg ->
                    val p = requireView().findViewById<ConstraintLayout>(R.id.root)?.layoutParams
                    // If the root's params are not ConstraintLayout.LayoutParams, the safe cast
                    // gives null and null is assigned as layoutParams.
                    vg.layoutParams = (p as? ConstraintLayout.LayoutParams)?.apply {
                        val margin = 20.getDpInt()
                        setMargins(margin, 0, margin, 0)
                    }
                }
            }
        }
    }

    fun showLoading() {
        // The context comes from the room controller's weak reference, not from this fragment. If
        // that reference is empty, no overlay is shown.
        val context = RoomDataCenter.instance.controller.mContext?.get()
        context?.let {
            val drawable = WebPDrawable(
                AssetStreamLoader(
                    it, "loading.webp"
                )
            )
            requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.setImageDrawable(drawable)
            requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.visible()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The controller's reference is dropped so it does not point at a dismissed dialog.
        RoomDataCenter.instance.controller.ludoDialog = null
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        // Called after super.onStart so the window exists. Its layout is then forced to fill the
        // screen.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    fun showRanking() {
        // Exceptions from requireView or the commit are only logged, so a call on a detached
        // dialog does nothing.
        try {
            // The flag is set before the swap, so the close button backs out even if the commit
            // then throws.
            showingRanking = true
            requireView().findViewById<ImageView>(R.id.closeIv)
                ?.setImageResource(R.mipmap.ic_ludo_back)
            childFragmentManager.beginTransaction().replace(R.id.container, LudoRankingFragment())
                .commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showResult(users: List<UserEntity>?) {
        try {
            // A null or empty result list is ignored and leaves showingFinish unchanged.
            if (users.isNullOrEmpty()) {
                return
            }
            showingFinish = true
            // The users are stored under "ludo_ranking" before the finish fragment is created.
            NativeDataHolder.saveData("ludo_ranking", users)
            // If the rules or ranking are on screen, the finish screen is not shown now. Because
            // showingFinish is already set, pressing back later replaces the overlay with
            // LudoFinishFragment instead of LudoFragment.
            if (!showingRanking && !showingRule) {
                childFragmentManager.beginTransaction()
                    .replace(R.id.container, LudoFinishFragment()).commit()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showRule() {
        try {
            showingRule = true
            requireView().findViewById<ImageView>(R.id.closeIv)
                ?.setImageResource(R.mipmap.ic_ludo_back)
            childFragmentManager.beginTransaction().replace(R.id.container, LudoRuleFragment())
                .commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun init() {
        // Posted so the body runs after the view is laid out. It returns early if the activity is
        // destroyed or the fragment is not added, so requireView cannot throw here.
        post {
            if (AppUtil.checkActivityDestroy(activity)) {
                return@post
            }
            if (isAdded) {
                try {
                    // LudoFragment is the default screen. The close handler returns to it when no
                    // result has arrived.
                    childFragmentManager.beginTransaction().replace(R.id.container, LudoFragment())
                        .commit()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                requireView().findViewById<SystemBarPlaceHolder>(R.id.systemBar)?.initHeight()
                requireView().findViewById<ImageView>(R.id.minimizeTv)?.setOnClickListener {
                    // Minimizing only dismisses the dialog. It sends no escape request and does
                    // not clear the cached token.
                    dismissAllowingStateLoss()
                    behavior(ludoBehaviorTitle, true, "最小化", ludoBehaviorState, RoomDataCenter.instance.roomId)
                }
                requireView().findViewById<ImageView>(R.id.closeIv)?.setOnClickListener {
                    try {
                        // Order of checks: overlays first, then the finish screen, then the ludo
                        // state. Backing out of rules or ranking never opens a confirmation.
                        if (showingFinish || showingRanking || showingRule) {
                            if (showingRanking || showingRule) {
                                showingRanking = false
                                showingRule = false
                                try {
                                    // After an overlay closes, the finish screen comes back if a
                                    // result was shown. Otherwise the game screen comes back.
                                    if (showingFinish) {
                                        childFragmentManager.beginTransaction().replace(R.id.container, LudoFinishFragment()).commit()
                                    } else {
                                        childFragmentManager.beginTransaction().replace(R.id.container, LudoFragment()).commit()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                requireView().findViewById<ImageView>(R.id.closeIv)?.setImageResource(R.mipmap.ic_ludo_close)
                            } else {
                                // Only showingFinish is set here, so the close button dismisses
                                // straight away.
                                dismissAllowingStateLoss()
                            }
                        } else if (RoomDataCenter.instance.ludo?.ludoState == "2") {
                            // With seat -1 or a win, the leave tip is shown. Other players in this
                            // state get the escape tip, and confirming always sends the escape
                            // request.
                            if (RoomDataCenter.instance.ludo?.mySeat == -1 || RoomDataCenter.instance.ludo?.isWin() == true) {
                                val desc = context?.getString(R.string.ludo_leave_tip)
                                DialogProvider.showCommonDialog(desc, context?.getString(R.string.ensure), context?.getString(R.string.cancel), object :
                                    CommonDialog.ConfirmCallback {
                                    override fun onConfirm() {
                                        // This branch runs only when ludoState is "2", so this
                                        // test is true and confirming dismisses at once.
                                        if (RoomDataCenter.instance.ludo?.ludoState == "2" || RoomDataCenter.instance.ludo?.mySeat == -1) {
                                            dismissAllowingStateLoss()
                                        } else {
                                            CoroutinesUtil.launchMain {
                                                // If no token can be had, the coroutine ends and the
                                                // dialog stays open. getToken has already shown its
                                                // own error toast.
                                                val token = getToken() ?: return@launchMain
                                                withContext(Dispatchers.Main) {
                                                    showLoading()
                                                }
                                                // On success the overlay is hidden and the dialog
                                                // closes. On failure the overlay is hidden, the
                                                // error is shown as a toast, and the dialog stays
                                                // open.
                                                request({ httpRequestCoroutine.ludoEscape(token) }, {
                                                    hideLoading()
                                                    dismissAllowingStateLoss()
                                                }, {
                                                    hideLoading()
                                                    toastNow(it.errorMsg)
                                                })
                                            }
                                        }
                                        behavior(ludoBehaviorTitle, true, "关闭确认窗口", "确认", ludoBehaviorState, RoomDataCenter.instance.roomId)
                                    }
                                }, object : CommonDialog.CancelCallback {
                                    override fun onCancel() {
                                        behavior(ludoBehaviorTitle, true, "关闭确认窗口", "取消", ludoBehaviorState, RoomDataCenter.instance.roomId)
                                    }
                                }).show(childFragmentManager, "leave", activity)
                            } else {
                                val desc = context?.getString(R.string.ludo_escape_tip)
                                DialogProvider.showCommonDialog(desc, context?.getString(R.string.ensure), context?.getString(R.string.cancel), object :
                                    CommonDialog.ConfirmCallback {
                                    override fun onConfirm() {
                                        CoroutinesUtil.launchMain {
                                            // Same escape sequence as the leave path: get the
                                            // token, show loading, request, then close on success
                                            // or toast on failure.
                                            val token = getToken() ?: return@launchMain
                                            withContext(Dispatchers.Main) {
                                                showLoading()
                                            }
                                            request({ httpRequestCoroutine.ludoEscape(token) }, {
                                                hideLoading()
                                                dismissAllowingStateLoss()
                                            }, {
                                                hideLoading()
                                                toastNow(it.errorMsg)
                                            })
                                        }
                                        behavior(ludoBehaviorTitle, true, "关闭确认窗口", "确认", ludoBehaviorState, RoomDataCenter.instance.roomId)
                                    }
                                }, object : CommonDialog.CancelCallback {
                                    override fun onCancel() {
                                        behavior(ludoBehaviorTitle, true, "关闭确认窗口", "取消", ludoBehaviorState, RoomDataCenter.instance.roomId)
                                    }
                                }).show(childFragmentManager, "leave", activity)
                            }
                        } else {
                            // For any other ludo state, including a null ludo, the leave tip is
                            // shown. On confirm, the dialog is dismissed directly for state "2" or
                            // seat -1, and an escape request is sent otherwise.
                            val desc = context?.getString(R.string.ludo_leave_tip)
                            DialogProvider.showCommonDialog(desc, context?.getString(R.string.ensure), context?.getString(R.string.cancel), object :
                                CommonDialog.ConfirmCallback {
                                override fun onConfirm() {
                                    if (RoomDataCenter.instance.ludo?.ludoState == "2" || RoomDataCenter.instance.ludo?.mySeat == -1) {
                                        dismissAllowingStateLoss()
                                    } else {
                                        CoroutinesUtil.launchMain {
                                            val token = getToken() ?: return@launchMain
                                            withContext(Dispatchers.Main) {
                                                showLoading()
                                            }
                                            request({ httpRequestCoroutine.ludoEscape(token) }, {
                                                hideLoading()
                                                dismissAllowingStateLoss()
                                            }, {
                                                hideLoading()
                                                toastNow(it.errorMsg)
                                            })
                                        }
                                    }
                                    // The confirm behavior call is made as soon as the escape
                                    // coroutine is launched, before its result is known.
                                    behavior(ludoBehaviorTitle, true, "关闭确认窗口", "确认", ludoBehaviorState, RoomDataCenter.instance.roomId)
                                }
                            }, object : CommonDialog.CancelCallback {
                                override fun onCancel() {
                                    behavior(ludoBehaviorTitle, true, "关闭确认窗口", "取消", ludoBehaviorState, RoomDataCenter.instance.roomId)
                                }
                            }).show(childFragmentManager, "leave", activity)
                        }
                    } catch (e: Exception) {
                        // An exception in building a confirmation or swapping fragments is only
                        // logged, and the dialog stays as it was.
                        e.printStackTrace()
                    }
                    // This call is made on every close-button press, whichever branch ran,
                    // including plain back navigation out of an overlay.
                    behavior(ludoBehaviorTitle, true, "关闭游戏", ludoBehaviorState, RoomDataCenter.instance.roomId)
                }
                // The margins are applied after the listeners are set, inside the same posted
                // block, so the screen size is read once the view exists.
                optScreen()
            }
        }
    }
}
