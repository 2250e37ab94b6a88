/*
 * Shows a dialog that lets the user put on or take off a dress item for the current room. The item
 * and a display type come from the arguments. init fills one of two preview layouts and labels the
 * button from the item's wear status. A click then runs wearDress, which sends the opposite status
 * through ChatRoomApi with a loading indicator, tied to the dialog's lifecycle. Every outcome
 * hides the loading and dismisses the dialog, but only success runs the callback given to show.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.bean.resp.SkinInfo
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

@Layout(R.layout.wear_dress_dialog_layout)
class WearDressDialog : BaseNoAnimDialog() {

    companion object {

        /**
         * Bundle key for the SkinInfo that init reads; without it the preview and the button
         * listener are skipped.
         */
        const val INFO_KEY = "infoKey"
        /**
         * Bundle key for the layout choice: 0 selects the corner-mark preview, 1 the skin card,
         * and any other value leaves both layouts as inflated.
         */
        const val DRESS_TYPE = "dressType"
    }

    /**
     * Only assigned by the show overload below; opening the dialog any other way leaves it
     * uninitialized, and a successful request then skips it.
     */
    private lateinit var mCallback: () -> Unit

    override fun init() {
        val skinInfo = arguments?.getParcelable<SkinInfo>(INFO_KEY)
        // getInt returns 0 when the key is missing, so an absent type uses the corner-mark branch.
        // The value is null only when there are no arguments, and then skinInfo is null too.
        val dressType = arguments?.getInt(DRESS_TYPE)

        skinInfo?.let {
            // Each branch shows its own container and hides the other, so only one preview is
            // visible at a time.
            if (dressType == 0) {
                requireView().findViewById<FrameLayout>(R.id.corner_mark_layout)?.let { viewParent ->
                    viewParent.visible()
                }
                requireView().findViewById<ConstraintLayout>(R.id.skin_layout)?.let { viewParent ->
                    viewParent.gone()
                }
                requireView().findViewById<ShapeableImageView>(R.id.corner_bg)?.let { view ->
                    view.load(it.roomInfo?.roomCover)
                }
                requireView().findViewById<ShapeableImageView>(R.id.corner_img)?.let { view ->
                    view.load(it.dressImageUrl)
                }
            } else if (dressType == 1) {
                requireView().findViewById<FrameLayout>(R.id.corner_mark_layout)?.let { viewParent ->
                    viewParent.gone()
                }
                requireView().findViewById<ConstraintLayout>(R.id.skin_layout)?.let { viewParent ->
                    viewParent.visible()
                }
                requireView().findViewById<ShapeableImageView>(R.id.bg)?.let { view ->
                    view.load(it.dressImageUrl)
                }
                requireView().findViewById<ShapeableImageView>(R.id.header)?.let { view ->
                    view.load(it.roomInfo?.roomCover)
                }
                requireView().findViewById<TextView>(R.id.skin_name)?.let { view ->
                    view.text = it.roomInfo?.roomName
                }
                requireView().findViewById<AppCompatImageView>(R.id.country_img)?.let { view ->
                    view.load(it.roomInfo?.hometownCircularIcon)
                }
                requireView().findViewById<TextView>(R.id.country_name)?.let { view ->
                    view.text = it.roomInfo?.hometownAbbreviation
                }
                requireView().findViewById<TextView>(R.id.skin_desc)?.let { view ->
                    view.text = it.roomInfo?.roomAnnouncement
                }
            }
            // A status of 0 means not worn and offers the wear action. Any other value is treated
            // as worn and offers cancel.
            if (skinInfo.wearStatus == 0) {
                requireView().findViewById<AppCompatTextView>(R.id.wear_button)?.let { view ->
                    view.text = context?.resources?.getString(R.string.medal_wear)
                }
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.wear_button)?.let { view ->
                    view.text = context?.resources?.getString(R.string.cancel)
                }
            }
            // The listener is attached only when skinInfo exists, so a dialog without it can only
            // be dismissed by tapping the background.
            requireView().findViewById<AppCompatTextView>(R.id.wear_button)?.let { view ->
                view.setOnClickListener {
                    wearDress(skinInfo, dressType ?: 0)
                }
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.parent)?.let { view ->
            view.setOnClickListener {
                //背景点击
                dismissAllowingStateLoss()
            }
        }
    }

    fun show(manager: FragmentManager, tag: String, callback: (() -> Unit)) {
        // The callback is assigned after show is called. It is only read in onSuccess, after the
        // network reply.
        super.show(manager, tag)
        mCallback = callback
    }

    private fun wearDress(info: SkinInfo, type: Int) {
        // Each of the three subscriber outcomes below calls hideActivityLoading, so the indicator
        // never outlives the request.
        showActivityLoading()
        ChatRoomApi.wearDress(
            RoomDataCenter.getInstance().roomId,
            info.dressId,
            if (info.wearStatus == 1) 0 else 1
        )
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<BaseResponseEntity>() {
                override fun onApiError(code: Int, message: String?, errors: Any?) {
                    hideActivityLoading()
                    message.toastNow()
                    dismissAllowingStateLoss()
                }

                override fun onNetError(error: String?) {
                    hideActivityLoading()
                    error.toastNow()
                    dismissAllowingStateLoss()
                }

                override fun onSuccess(t: BaseResponseEntity?) {
                    hideActivityLoading()
                    dismissAllowingStateLoss()
                    // Runs after dismissing, so the caller reacts once the dialog is already on
                    // its way out.
                    if (::mCallback.isInitialized) mCallback.invoke()
                }
            })
    }
}
