/*
 * Renders the qualifying-PK start panel and starts a linked PK match from it. initView sets the
 * fixed texts and makes the start button send a match request. refreshData fills the owner card,
 * level badge, start-time line and link arrow from a Qualifying. setAllowHearSwitch keeps the
 * voice checkbox in step with a per-user stored value and reports changes to the room controller.
 * A successful match stores its result in NativeDataHolder before asking the start dialog to show
 * matching, so the matching screen can read it.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.PkApi
import com.bribemex.kisslive.net.bean.resp.Qualifying
import com.bribemex.kisslive.net.bean.resp.RespR2RLinkWheatEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.loadUrlWithSize
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.google.android.material.imageview.ShapeableImageView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

@Layout(R.layout.fragment_pk_r2r_start_qualifying)
class PkQualifyingStartFragment : BaseFragment() {

    /**
     * The fast-click guard drops repeated taps before any dialog or request starts. Each outcome
     * (API error, network error or success) dismisses the loading dialog, so the spinner does not
     * stay up.
     */
    private fun matchR2RPkLinkWheat() {
        if (TouchUtil.isFastClick()) return
        showLoadingDialog()
        // A null roomId is sent as an empty string. AutoDispose ends the subscription with the
        // fragment's lifecycle, so callbacks do not reach a destroyed fragment.
        PkApi.matchR2RPkLinkWheat(RoomDataCenter.instance.roomId ?: "")
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespR2RLinkWheatEntity>() {
                override fun onApiError(code: Int, errorMsg: String?, data: Any?) {
                    errorMsg.toast()
                    dismissLoadingDialog()
                }

                override fun onNetError(errorMsg: String?) {
                    R.string.net_error.toast()
                    dismissLoadingDialog()
                }

                // If the response or its content is null, only the dialog dismissal happens. A
                // roomIsInPk flag closes the PK dialog and shows a toast instead of matching.
                override fun onSuccess(t: RespR2RLinkWheatEntity?) {
                    dismissLoadingDialog()
                    t?.content?.let {
                        if (it.flag == Constants.PkStatusFlag.roomIsInPk.value) {
                            RoomDataCenter.instance.controller.hidePkDialog()
                            R.string.title_is_pking.toast()
                            dismissLoadingDialog()
                        } else {
                            // The entity is saved under PkMatchingFragment.data before
                            // showMatching is called, so the matching page finds it when it opens.
                            NativeDataHolder.saveData(PkMatchingFragment.data, it)
                            RoomDataCenter.instance.controller.roomPkR2RStartDialog?.showMatching()
                        }
                    }
                }
            })
    }

    override fun initView(view: View?) {
        requireView().findViewById<AppCompatTextView>(R.id.roundRobinPKTitle)?.text =
            resources.getString(R.string.pk_mode_paiwei_round_title)
        requireView().findViewById<AppCompatTextView>(R.id.roundRobinPKSubTitle)?.text =
            resources.getString(R.string.pk_mode_paiwei_round_sub_title)
        requireView().findViewById<AppCompatTextView>(R.id.roundRobinPKStartTitle)?.text =
            resources.getString(R.string.coming_soon)
        requireView().findViewById<AppCompatTextView>(R.id.linkagePKTitle)?.text =
            resources.getString(R.string.pk_mode_paiwei_link_title)
        requireView().findViewById<AppCompatTextView>(R.id.linkagePKSubTitle)?.text =
            resources.getString(R.string.pk_mode_paiwei_link_sub_title)
        requireView().findViewById<TouchDownTextView>(R.id.linkagePKStart)?.text =
            resources.getString(R.string.pk_mode_paiwei_link_start)


        // Each tap first records an analytics event through behavior and then sends the match
        // request.
        requireView().findViewById<TouchDownTextView>(R.id.linkagePKStart)?.setOnClickListener {
            behavior(
                "\u804a\u5929\u5ba4\u9875\u9762",
                true,
                "\u8de8\u623f\u95f4PK",
                "\u6392\u4f4d\u8d5b",
                "\u8fde\u9ea6PK\u8d5b\u5f00\u59cb\u6bd4\u8d5b"
            )
            matchR2RPkLinkWheat()
        }
    }

    /**
     * Each time the fragment becomes visible, the voice switch is reloaded from the stored value
     * rather than kept from the last screen.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        setAllowHearSwitch(false)
    }

    /**
     * A null qualifying changes nothing. requireView throws if the view has not been created, so
     * call this only after initView.
     */
    fun refreshData(qualifying: Qualifying?) {
        qualifying?.apply {
            val roomCover = requireView().findViewById<ShapeableImageView>(R.id.roomCover)
            owner?.let { owner ->
                roomCover.loadUrlWithSize(owner.headImg, "_200x200_0_100")
                requireView().findViewById<AppCompatTextView>(R.id.roomName)?.text = owner.nickName ?: ""
                requireView().findViewById<AppCompatTextView>(R.id.userIdentityId)?.text =
                    "ID:" + (owner.identityId ?: "")
                // Missing level image and grade fall back to an empty string and a fixed grade
                // string. stars is passed through unchanged.
                setLevel(owner.isHighestLevel, owner.levelImg ?: "", owner.levelGrade ?: "\u2164", owner.stars)
            }
            // The start-time subtitle is hidden when startTime is null or blank. Otherwise it
            // shows the localized prefix followed by startTime.
            if (startTime.isNullOrBlank()) {
                requireView().findViewById<AppCompatTextView>(R.id.roundRobinPKStartSubTitle)?.gone()
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.roundRobinPKStartSubTitle)?.let {
                    it.text = resources.getString(R.string.pk_mode_paiwei_round_start_time) + startTime
                    it.visible()
                }
            }
            // With no acLink, the arrow is hidden and the level background's click listener is
            // cleared. With an acLink, tapping the background opens that link full screen.
            if (acLink.isNullOrBlank()) {
                requireView().findViewById<AppCompatImageView>(R.id.pkR2RStartUserLevelArrow)?.gone()
                requireView().findViewById<AppCompatImageView>(R.id.userPkLevelBg)?.setOnClickListener(null)
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.pkR2RStartUserLevelArrow)?.visible()
                requireView().findViewById<AppCompatImageView>(R.id.userPkLevelBg)?.setOnClickListener {
                    Navigator.navToHtmlFullScreen(context, acLink, null)
                }
            }
            setAllowHearSwitch(false)
        }
    }

    /**
     * With prefs false, the box is set from the stored int under "pkR2RIsAllowHear" plus the
     * userId. It is checked when that value is 1 or absent (default 1), so 0 leaves it unchecked.
     * With prefs true, the box just flips its current state. The listener is removed first so
     * these programmatic changes do not call updatePkIsAllowHear.
     */
    fun setAllowHearSwitch(prefs: Boolean) {
        requireView().findViewById<AppCompatCheckBox>(R.id.voiceSwitch)?.let {
            it.setOnCheckedChangeListener(null)
            it.isChecked = if (prefs) !it.isChecked else {
                1 == (MMKVUtil.instance.decodePrimitive(
                    "pkR2RIsAllowHear" + (UserAccountProvider.instance().userId ?: ""),
                    Int::class.java
                ) as? Int ?: 1)
            }
            // A user toggle sends the new state to the controller. The callback re-enters with
            // true, which flips the box back. For example, stored 0 gives unchecked; the user
            // checks it, update(true) is sent, and when the callback runs the box returns to
            // unchecked.
            it.setOnCheckedChangeListener { _, isChecked ->
                RoomDataCenter.instance.controller.updatePkIsAllowHear(isChecked) {
                    setAllowHearSwitch(true)
                }
            }
        }
    }

    /**
     * The badge gets the level image if one is given, else a fixed normal background. The star
     * count is shown as text in both branches.
     */
    fun setLevel(isHighestLevel: Boolean, levelImg: String, levelGrade: String, stars: Int) {
        val layoutParams = requireView().findViewById<AppCompatTextView>(R.id.userPkLevel)?.layoutParams
        if (levelImg.isNotBlank()) {
            requireView().findViewById<AppCompatTextView>(R.id.userPkLevel).loadUrlWithSize(levelImg, "_200x200_0_100")
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.userPkLevel)
                ?.setBackgroundResource(R.mipmap.bg_pk_level_normal)
        }
        // Highest level gives a 74x36 dp badge with the grade hidden. Any other level gives 94x36
        // dp with the grade text shown.
        if (isHighestLevel) {
            layoutParams?.width = getDpInt(74)
            layoutParams?.height = getDpInt(36)
            requireView().findViewById<AppCompatTextView>(R.id.userPkLevel)?.text = "$stars"
            requireView().findViewById<AppCompatTextView>(R.id.userPkLevelGrade)?.gone()
        } else {
            layoutParams?.width = getDpInt(94)
            layoutParams?.height = getDpInt(36)
            requireView().findViewById<AppCompatTextView>(R.id.userPkLevel)?.text = "$stars"
            requireView().findViewById<AppCompatTextView>(R.id.userPkLevelGrade)?.visible()
            requireView().findViewById<AppCompatTextView>(R.id.userPkLevelGrade)?.text = levelGrade
        }
        // The same params object was changed in place above. Assigning it back makes the view
        // apply the new size.
        requireView().findViewById<AppCompatTextView>(R.id.userPkLevel)?.layoutParams = layoutParams
    }
}
