/*
 * Shows a bottom-sheet dialog describing the relationship between two room users, built from a
 * JSON payload that the caller leaves in NativeDataHolder under the relationData key. init takes
 * and parses that payload into RespRoomConnectRelationInfo, fills in the avatars, names, logo and
 * level progress, and dismisses the dialog if parsing yields nothing or throws. The background is
 * drawn by one of three renderers chosen from its URL. A video background that is not yet
 * downloaded is queued with AnimationDownloader, and the dialog keeps its URL and type in fields
 * so that onEvent can rebuild the background when EventDownloadAnimationSuccess arrives. EventBus
 * registration starts in init and ends in onDestroyView.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventDownloadAnimationSuccess
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.bean.resp.RespRoomConnectRelationInfo
import com.bribemex.kisslive.net.download.AnimationDownloader
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomMemberCache
import com.bribemex.kisslive.room.ui.base.BaseAnimationView
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.view.RelationView
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.getAnimName
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.isSvga
import com.bribemex.kisslive.util.isVideo
import com.bribemex.kisslive.util.loadUrl
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.svga
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.reflect.TypeToken
import com.opensource.svgaplayer.SVGAImageView

import kotlin.math.max

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * init, setDialogBg and setExpProgress all use requireView(), which throws IllegalStateException
 * when there is no view, so they may only run between view creation and onDestroyView.
 */
@Layout(R.layout.dialog_relation)
class RelationDialog : BaseBottomAnimDialog() {

    /**
     * The key is shared with the code that opens the dialog; that code must store the payload as a
     * JSON String under this key before the dialog initialises.
     */
    companion object {
        @JvmStatic
        val relationData = "relationData"
    }

    /**
     * Set only on the video path in setDialogBg; the other renderers create their views locally
     * and never touch it.
     */
    private var backgroundAnimView: BaseAnimationView? = null

    /**
     * Both fields are kept so that onEvent can call setDialogBg again after a download finishes.
     * An empty backgroundUrl means no background is known, and onEvent then ignores every event.
     */
    private var backgroundUrl: String = ""
    private var relationType: String = ""

    /**
     * Stores the normalised arguments first, so a call that returns early still leaves onEvent
     * able to retry. Every branch that draws clears the frame's children and its background before
     * adding one full-size child, so repeated calls replace the content instead of stacking it.
     */
    private fun setDialogBg(relationType: String?, backgroundUrl: String?) {
        this.backgroundUrl = backgroundUrl ?: ""
        this.relationType = relationType ?: ""

        val bg = requireView().findViewById<FrameLayout>(R.id.relationBg)
        if (bg != null) {
            var view: View? = null
            if (isVideo(this.backgroundUrl)) {
                // The cache check and the download queue are both keyed by getAnimName() of the
                // URL, and onEvent compares the same key. If the file is missing, the method
                // returns before clearing the frame or calling visible(), so the old content and
                // visibility stay as they were.
                if (!AnimationDownloader.checkDownloadMerge(this.backgroundUrl.getAnimName())) {
                    // Not downloaded yet; the background is set again once the download event arrives
                    AnimationDownloader.getInstance().addToDownloadList(this.backgroundUrl.getAnimName(), this.backgroundUrl)
                    return
                } else {
                    backgroundAnimView = SVGADispatcher.getInstance().loadBackGroundAnimView(
                        (RoomDataCenter.getInstance().controller.mContext)?.get(),
                        this.backgroundUrl.getAnimName()
                    )
                    bg.removeAllViews()
                    bg.background = null
                    view = backgroundAnimView?.animView
                    // A child that already has a parent makes addView throw IllegalStateException,
                    // so the animation view is detached from any earlier parent before it is added
                    // here.
                    view?.run {
                        layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        (parent as ViewGroup?)?.removeView(this)
                    }
                    bg.addView(view)
                }
            } else if (isSvga(this.backgroundUrl)) {
                bg.removeAllViews()
                bg.background = null
                context?.run {
                    // Inside apply, `this` is the new SVGAImageView, so the stored URL has to be
                    // read through this@RelationDialog.
                    SVGAImageView(this).apply {
                        scaleType = ImageView.ScaleType.FIT_XY
                        layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        SVGADispatcher.getInstance().setSVGA(
                            this,
                            StringUtil.getImageUrl(this@RelationDialog.backgroundUrl, "")
                        )
                        // The assignment to the outer `view` is what lets the addView call below
                        // reach the view built inside the nested scope functions.
                        view = this
                        (parent as ViewGroup?)?.removeView(this)
                    }
                }
                bg.addView(view)
            } else {
                bg.removeAllViews()
                bg.background = null
                context?.run {
                    // This fallback handles every URL that is neither video nor SVGA, including an
                    // empty one, and loads it as a static image stretched with FIT_XY.
                    AppCompatImageView(this).apply {
                        scaleType = ImageView.ScaleType.FIT_XY
                        layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        Loader.load(StringUtil.getImageUrl(this@RelationDialog.backgroundUrl, ""), this)
                        view = this
                        (parent as ViewGroup?)?.removeView(this)
                    }
                }
                bg.addView(view)
            }
            // Reached only when no early return happened, so the frame becomes visible only once
            // real content has been attached.
            bg.visible()
        }
    }

    /**
     * Themes the level widgets by relation type and then sets the flag animation, the level badge
     * and the fill of the progress bar. Only "CP", "SISTERS" and "BROTHER" have their own
     * branches. Any other value, including "FRIEND" and "", gets the friend images and the #8B98EB
     * colour. For example, "CP" gives the cp images and #FF7272 text on both labels.
     */
    private fun setExpProgress(
        relationType: String,
        relationEffectsImage: String,
        levelIconImage: String,
        levelIconBg: String,
        currentRelationLevel: String,
        currentExp: Int,
        currentLevelMaxExp: Int
    ) {
        when (relationType) {
            "CP" -> {
                requireView().findViewById<AppCompatImageView>(R.id.relationUpLevel)?.run {
                    setBackgroundResource(R.mipmap.ic_relation_cp_up_level)
                }

                requireView().findViewById<AppCompatImageView>(R.id.relationTip)?.run {
                    setBackgroundResource(R.mipmap.ic_cp_house)
                }

                requireView().findViewById<ConstraintLayout>(R.id.relationLevelProgressBg)?.run {
                    setBackgroundResource(R.mipmap.bg_relation_cp_progress)
                }

                requireView().findViewById<View>(R.id.relationLevelProgress)?.run {
                    setBackgroundResource(R.drawable.shape_f17979_4)
                }

                requireView().findViewById<AppCompatTextView>(R.id.currentExp)?.run {
                    setTextColor(Color.parseColor("#FF7272"))
                }

                requireView().findViewById<AppCompatTextView>(R.id.nextExp)?.run {
                    setTextColor(Color.parseColor("#FF7272"))
                }
            }
            "SISTERS" -> {
                requireView().findViewById<AppCompatImageView>(R.id.relationUpLevel)?.run {
                    setBackgroundResource(R.mipmap.ic_relation_sister_up_level)
                }

                requireView().findViewById<AppCompatImageView>(R.id.relationTip)?.run {
                    setBackgroundResource(R.mipmap.ic_sister_house)
                }

                requireView().findViewById<ConstraintLayout>(R.id.relationLevelProgressBg)?.run {
                    setBackgroundResource(R.mipmap.bg_relation_sister_progress)
                }

                requireView().findViewById<View>(R.id.relationLevelProgress)?.run {
                    setBackgroundResource(R.drawable.shape_sister_progress)
                }

                requireView().findViewById<AppCompatTextView>(R.id.currentExp)?.run {
                    setTextColor(Color.parseColor("#BB77BE"))
                }

                requireView().findViewById<AppCompatTextView>(R.id.nextExp)?.run {
                    setTextColor(Color.parseColor("#BB77BE"))
                }
            }
            "BROTHER" -> {
                requireView().findViewById<AppCompatImageView>(R.id.relationUpLevel)?.run {
                    setBackgroundResource(R.mipmap.ic_relation_brother_up_level)
                }

                requireView().findViewById<AppCompatImageView>(R.id.relationTip)?.run {
                    setBackgroundResource(R.mipmap.ic_brother_house)
                }

                requireView().findViewById<ConstraintLayout>(R.id.relationLevelProgressBg)?.run {
                    setBackgroundResource(R.mipmap.bg_relation_brother_progress)
                }

                requireView().findViewById<View>(R.id.relationLevelProgress)?.run {
                    setBackgroundResource(R.drawable.shape_brother_progress)
                }

                requireView().findViewById<AppCompatTextView>(R.id.currentExp)?.run {
                    setTextColor(Color.parseColor("#417784"))
                }

                requireView().findViewById<AppCompatTextView>(R.id.nextExp)?.run {
                    setTextColor(Color.parseColor("#417784"))
                }
            }
            else -> {
                requireView().findViewById<AppCompatImageView>(R.id.relationUpLevel)?.run {
                    setBackgroundResource(R.mipmap.ic_relation_friend_up_level)
                }

                requireView().findViewById<AppCompatImageView>(R.id.relationTip)?.run {
                    setBackgroundResource(R.mipmap.ic_friend_house)
                }

                requireView().findViewById<ConstraintLayout>(R.id.relationLevelProgressBg)?.run {
                    setBackgroundResource(R.mipmap.bg_relation_friend_progress)
                }

                requireView().findViewById<View>(R.id.relationLevelProgress)?.run {
                    setBackgroundResource(R.drawable.shape_8b98eb_4)
                }

                requireView().findViewById<AppCompatTextView>(R.id.currentExp)?.run {
                    setTextColor(Color.parseColor("#8B98EB"))
                }

                requireView().findViewById<AppCompatTextView>(R.id.nextExp)?.run {
                    setTextColor(Color.parseColor("#8B98EB"))
                }
            }
        }
        // The flag takes the effects icon passed in by init (relationshipEffectsIcon1), not the
        // main effects image that init uses for the logo.
        requireView().findViewById<SVGAImageView>(R.id.relationFlag).svga(relationEffectsImage)

        requireView().findViewById<RelationView>(R.id.relationLevel)?.setRelationLevel(
            relationType,
            levelIconImage,
            levelIconBg,
            currentRelationLevel
        )

        // Below the maximum, the bar's horizontalWeight is set to the fraction currentExp /
        // currentLevelMaxExp, worked out in Float. For example, 250 of 1000 gives 0.25. An exp of
        // 0 gives 0, which max() lifts to Float.MIN_VALUE so the weight stays positive. At or
        // above the maximum, for example 1000/1000 or 1200/1000, the weight is pinned to 1f.
        if (currentExp < currentLevelMaxExp) {
            requireView().findViewById<View>(R.id.relationLevelProgress)?.run {
                // Assigning layoutParams back through the setter requests a new layout, so the
                // changed weight takes effect; changing the fields alone would not do that.
                layoutParams = (requireView().findViewById<View>(R.id.relationLevelProgress)?.layoutParams
                        as? ConstraintLayout.LayoutParams)?.apply {
                    try {
                        horizontalWeight = max(
                            currentExp.toFloat() / currentLevelMaxExp,
                            Float.MIN_VALUE
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } else {
            requireView().findViewById<View>(R.id.relationLevelProgress)?.run {
                layoutParams = (requireView().findViewById<View>(R.id.relationLevelProgress)?.layoutParams
                        as? ConstraintLayout.LayoutParams)?.apply {
                    try {
                        horizontalWeight = 1f
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        // Both labels show formatted raw values, not the ratio, so a full bar can read, for
        // example, 1200 over 1000.
        requireView().findViewById<AppCompatTextView>(R.id.currentExp)?.run {
            text = StringUtil.formatNumber(currentExp)
        }

        requireView().findViewById<AppCompatTextView>(R.id.nextExp)?.run {
            text = StringUtil.formatNumber(currentLevelMaxExp)
        }
    }

    /**
     * EventBus throws if the same subscriber registers twice, hence the isRegistered guard in case
     * init runs again on the same instance.
     */
    override fun init() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        requireView().findViewById<TouchDownImageView>(R.id.closeDialog)?.run {
            setOnClickListener {
                dismissAllowingStateLoss()
            }
        }

        try {
            // removeData takes the payload out, so it is read once. A missing or non-String value
            // becomes "", and Gson returns null for empty input, which sends control to the
            // dismiss branch below.
            val jsonData = NativeDataHolder.removeData(relationData) as? String ?: ""
            GsonManager.getDefaultGson().fromJson<RespRoomConnectRelationInfo>(
                jsonData,
                object : TypeToken<RespRoomConnectRelationInfo>() {}.type
            )?.run {
                // Inside this run block, relationType and similar names resolve to the parsed
                // response's properties, not the dialog's fields. setDialogBg copies them into
                // those fields.
                setDialogBg(relationType, relationshipBackground)

                requireView().findViewById<ShapeableImageView>(R.id.avatar1)?.run {
                    loadUrl(this, StringUtil.getImageUrl(userHeadA ?: "", "_200x200_100_100"))
                    // The click listener is attached only for a non-blank user id. svipLevel comes
                    // from the member cache for the current room and is null when that user is not
                    // cached.
                    if (!userIdA.isNullOrBlank()) {
                        setOnClickListener {
                            RoomDataCenter.getInstance().controller.getUserInfo(
                                (userIdA ?: ""),
                                RoomMemberCache.getInstance().getMember(RoomDataCenter.getInstance().roomId, userIdA ?: "")?.svipLevel
                            )
                        }
                    }
                }

                requireView().findViewById<AppCompatTextView>(R.id.userName1)?.run {
                    text = userNameA.parseNick()
                }

                requireView().findViewById<ShapeableImageView>(R.id.avatar2)?.run {
                    loadUrl(this, StringUtil.getImageUrl(userHeadB ?: "", "_200x200_100_100"))
                    if (!userIdB.isNullOrBlank()) {
                        setOnClickListener {
                            RoomDataCenter.getInstance().controller.getUserInfo(
                                (userIdB ?: ""),
                                RoomMemberCache.getInstance().getMember(RoomDataCenter.getInstance().roomId, userIdB ?: "")?.svipLevel
                            )
                        }
                    }
                }

                requireView().findViewById<AppCompatTextView>(R.id.userName2)?.run {
                    text = userNameB.parseNick()
                }

                requireView().findViewById<SVGAImageView>(R.id.relationLogo).svga(relationshipEffectsImage)

                // Nullable strings from the response are flattened to "" here, while the two exp
                // values are passed on as they are.
                setExpProgress(
                    relationType ?: "",
                    relationshipEffectsIcon1 ?: "",
                    levelIconImage ?: "",
                    levelIconBg ?: "",
                    currentRelationLevel ?: "",
                    currentExp,
                    currentLevelMaxExp
                )

                requireView().findViewById<TouchDownImageView>(R.id.relationQuestion)?.run {
                    // The help icon is shown only when a rule URL exists. On click it sends a
                    // relation code: "CP" is 1, "FRIEND" 2, "BROTHER" 3, "SISTERS" 4, and anything
                    // else 0. Unlike setExpProgress, this mapping names FRIEND explicitly.
                    if (ruleDetailJumpUrl.isNullOrBlank()) {
                        gone()
                    } else {
                        visible()
                        setOnClickListener {
                            val type = when (relationType) {
                                "CP" -> "1"
                                "FRIEND" -> "2"
                                "BROTHER" -> "3"
                                "SISTERS" -> "4"
                                else -> "0"
                            }
                            RoomDataCenter.getInstance().controller.showWebDialog(ruleDetailJumpUrl ?: "", "1:1.5", type)
                        }
                    }
                }

            } ?: run {
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Unregistering here matters because onEvent calls setDialogBg, which would hit requireView()
     * after the view is gone and throw.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Delivered on the main thread because the handler rebuilds views. Events for other downloads
     * are ignored: only an event whose anim name matches the stored background's anim name
     * triggers a rebuild, and that rebuild runs checkDownloadMerge again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventDownloadAnimationSuccess) {
        if (event.animationUrl.isNullOrBlank() || backgroundUrl.isBlank()) return
        if (event.animationUrl.getAnimName() == this.backgroundUrl.getAnimName()) {
            setDialogBg(relationType, backgroundUrl)
        }
    }

}
