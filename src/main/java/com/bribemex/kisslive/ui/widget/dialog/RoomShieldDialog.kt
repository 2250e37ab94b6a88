/*
 * A bottom dialog that shows one shield switch for a user named in the fragment arguments, and
 * sends a shield request whenever that switch is flipped. init loads the user id and the starting
 * state, sets the switch and only then attaches the listener. shieldUser shows an animated loader
 * and calls the API, bound to this fragment's lifecycle. On success it posts an event whose isAdd
 * is the opposite of the starting state, then dismisses; on an API error it puts the switch back
 * under suppressToggle, so the restore does not fire another request.
 */
package com.bribemex.kisslive.ui.widget.dialog

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventShieldUserSuccrss
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(R.layout.dialog_room_shield)
class RoomShieldDialog : BaseBottomAnimDialog() {

    /**
     * Target user, empty until init reads it; while it is blank, every toggle is a no-op.
     */
    private var userId = ""

    /**
     * Shield state passed in when the dialog opens and never changed afterwards, so the success
     * event's isAdd is always its inverse, e.g. false gives isAdd = true.
     */
    private var currentState = false

    /**
     * True only while the code itself resets the switch, so the change listener skips that
     * programmatic change.
     */
    private var suppressToggle = false

    private fun showLoading() {
        // A new loader and drawable are built from the asset on each call.
        val loader = AssetStreamLoader(activity, "loading.webp")
        val webpDrawable = WebPDrawable(loader)
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.setImageDrawable(webpDrawable)
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.visible()
    }

    private fun hideLoading() {
        // Empties and hides the loader that showLoading filled, using the project's clear and gone
        // helpers.
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
    }

    private fun shieldUser(userId: String) {
        showLoading()
        UserApi.shieldUser(userId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))?.subscribe(object : DefaultSubscriber<BaseResponseEntity?>() {
                override fun onSuccess(t: BaseResponseEntity?) {
                    EventBus.getDefault().post(EventShieldUserSuccrss().apply {
                        this.isAdd = !currentState
                        this.userId = userId

                    })
                    R.string.successfully.toast()
                    hideLoading()
                    dismissAllowingStateLoss()
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    hideLoading()
                    (message ?: "").toast()
                    // An API error restores the switch to the state it had before the toggle.
                    suppressToggle = true
                    requireView().findViewById<AppCompatCheckBox>(R.id.shieldSwitch)?.isChecked = currentState
                    suppressToggle = false
                }

                // A network failure only hides the loader and shows a toast; the switch keeps its
                // flipped value, unlike on the API-error path.
                override fun onNetError(e: String?) {
                    hideLoading()
                    (e ?: "").toast()
                }
            })
    }

    override fun init() {
        // Argument keys are prefixed with the current account's user id, so the opener must build
        // them the same way; a missing id becomes empty.
        userId = arguments?.getString(UserAccountProvider.instance().userId + "userId").orEmpty()
        // If arguments is null the cast throws; with a bundle present, a missing key reads as
        // false.
        currentState = arguments?.getBoolean(UserAccountProvider.instance().userId + "shieldStatus") as Boolean
        // This runs before the listener is attached, so setting the initial state sends no
        // request.
        requireView().findViewById<AppCompatCheckBox>(R.id.shieldSwitch)?.isChecked = currentState
        // The new checked value is ignored. Any change but the restore after an API error triggers
        // the same shield request, throttled by the fast-click check.
        requireView().findViewById<AppCompatCheckBox>(R.id.shieldSwitch)?.setOnCheckedChangeListener { _, _ ->
            if (!suppressToggle && !TouchUtil.isFastClick()) {
                if (userId.isBlank().not()) {
                    shieldUser(userId)
                }
            }
        }
    }
}
