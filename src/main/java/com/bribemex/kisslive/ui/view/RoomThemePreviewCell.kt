/*
 * A preview card for one room theme. `bind` takes a `RoomThemeEntityV2` and decides which of the
 * hint text, the "get" button and the "use" button to show, sizes the buttons for one or two, and
 * loads the preview image. While the cell is attached to a window it is registered with EventBus,
 * so a state-got event for its topic marks the bound model as owned and runs `bind` again. The use
 * button goes through `showUseDialog`, which either asks for confirmation or calls `useRoomTheme`
 * directly, based on a stored MMKV flag. `useRoomTheme` needs `activityRef` set beforehand and
 * posts `EventUserChangedRoomTheme` when the request succeeds.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import cn.dranovel.other.utils.SimpleDensityTools
import cn.dranovel.other.utils.SimpleFastDoubleClick
import cn.dranovel.other.views.BaseControl
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventCloseRoomThemePreviewDialog
import com.bribemex.kisslive.eventbus.EventRoomThemeStateGeted
import com.bribemex.kisslive.eventbus.EventShowBuyTheme
import com.bribemex.kisslive.eventbus.EventUserChangedRoomTheme
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.entity.RoomThemeEntityV2
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.reflect.TypeToken
import com.elnedex.yuebaobao.net.apis.RoomThemeApi
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.bumptech.glide.Glide
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable
import java.lang.ref.WeakReference

/**
 * The cell keeps the last bound model in `dataSource`, so event handlers and click listeners can
 * read it later. `unbind` does nothing, so listeners set in `bind` stay until the next `bind`
 * replaces them.
 */
class RoomThemePreviewCell @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    BaseControl<RoomThemeEntityV2>(context, attrs, defStyleAttr) {
    private lateinit var imageImg: ShapeableImageView
    private lateinit var hintTxt: AppCompatTextView
    private lateinit var getBtn: AppCompatTextView
    private lateinit var useBtn: AppCompatTextView
    private lateinit var loadingView: AppCompatImageView
    private lateinit var placeholderView: View
    /**
     * Null until the first `bind`. `onEvent` changes this same object in place, so the caller's
     * model instance sees the new owned state and expiry too.
     */
    private var dataSource: RoomThemeEntityV2? = null
    /**
     * When true, `bind` skips the whole creator and topicType block, so no get button can appear
     * and only the use button is possible.
     */
    var isMineList = false
    /**
     * Starts with no activity. `useRoomTheme` returns without sending a request while this holds
     * nothing, so the owner must set it. The reference is weak so the cell does not keep the
     * activity alive.
     */
    var activityRef: WeakReference<FragmentActivity> = WeakReference<FragmentActivity>(null)

    init {
        // Because a root is passed, `inflate` attaches the layout to this cell and returns the
        // cell itself. So the layout params below apply to the cell, and `findViewById` searches
        // its new children.
        val view = View.inflate(context, R.layout.cell_room_theme_preview, this)
        view.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

        imageImg = view.findViewById(R.id.imageImg)
        hintTxt = view.findViewById(R.id.hintTxt)
        getBtn = view.findViewById(R.id.getBtn)
        useBtn = view.findViewById(R.id.useBtn)
        loadingView = view.findViewById(R.id.loadingView)
        placeholderView = view.findViewById(R.id.placeholderView)
        // Tapping the placeholder area asks the dialog that hosts this cell to close. The
        // double-click guard stops a second close event from a quick repeat tap.
        placeholderView.setOnClickListener {
            if (SimpleFastDoubleClick.isFastDoubleClick()) {
                return@setOnClickListener
            }
            EventBus.getDefault().post(EventCloseRoomThemePreviewDialog())
        }
    }

    private fun hideLoading() {
        loadingView.clear()
        loadingView.gone()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        DebugLog.e("WADGAOZIVGRC", "_")
        DebugLog.e(
            "WADGAOZIVGRC",
            "RoomBGPreviewCell : onAttachedToWindow --> dataSourceId = " + dataSource?.topicId
        )
        // Both register and unregister are guarded, so repeated attach and detach never registers
        // the cell twice. EventBus rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        DebugLog.e("WADGAOZIVGRC", "_")
        DebugLog.e(
            "WADGAOZIVGRC",
            "RoomBGPreviewCell : onDetachedFromWindow --> dataSourceId = " + dataSource?.topicId
        )
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Runs on the main thread because it touches views. Only the cell whose current `topicId`
     * equals the event's reacts. It marks the model owned ("1") with the new expiry and rebinds,
     * which shows the use button and, for type 3, drops the get button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventRoomThemeStateGeted) {
        if (dataSource?.topicId == event.topicId) {
            dataSource?.ownStatus = "1"
            dataSource?.expireTime = event.expireTime
            bind(dataSource!!)
        }
    }

    /**
     * The argument is not a link but JSON text, parsed into a `BannerEntity` that `NavUtil`
     * navigates to. A behavior report is sent first. Any exception from reporting, parsing or
     * navigating is caught and only printed, so a bad value does nothing visible. Gson returns
     * null for a null or empty string, which skips navigation.
     */
    private fun obtainRoomTheme(url: String?) {
        try {
            AppApi.uploadBehavior(
                "聊天室页面",
                "",
                "浏览",
                "房间模式列表",
                dataSource?.topicId ?: "",
                "获得",
                RoomDataCenter.instance.roomId
            )
            val entity = GsonManager.getDefaultGson()
                .fromJson<BannerEntity>(url, object : TypeToken<BannerEntity?>() {}.type)
            if (entity != null) {
                NavUtil.nav(context, entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Two-button layout: 44dp high, width from a dimen, both margins cleared. `bind` then gives
     * only `useBtn` a 20dp start margin to separate the pair.
     */
    private fun setDoubleBtnSize(view: View) {
        view.layoutParams.height = SimpleDensityTools.dpToPx(44f)
        view.layoutParams.width =
            context.resources.getDimensionPixelSize(R.dimen.room_bg_theme_preview_btn_width)

        val viewLP = view.layoutParams as ViewGroup.MarginLayoutParams
        viewLP.marginStart = 0
        viewLP.marginEnd = 0
    }

    /**
     * One-button layout: 55dp by 158dp. Clearing the margins matters on rebind, because a 20dp
     * start margin left from an earlier two-button layout would otherwise push the single button
     * off center.
     */
    private fun setSingleBtnSize(view: View) {
        view.layoutParams.height = SimpleDensityTools.dpToPx(55f)
        view.layoutParams.width = SimpleDensityTools.dpToPx(158f)

        val viewLP = view.layoutParams as ViewGroup.MarginLayoutParams
        viewLP.marginStart = 0
        viewLP.marginEnd = 0
    }

    private fun showLoading() {
        val loader = AssetStreamLoader(context, "loading.webp")
        val drawable = WebPDrawable(loader)
        loadingView.setImageDrawable(drawable)
        loadingView.visible()
    }

    /**
     * Skips silently if the activity is gone or the room id is null or blank. AutoDispose ties the
     * request to the activity's lifecycle. On success this cell does not update itself; `isUsing`
     * changes only when someone binds a new model.
     */
    fun useRoomTheme(topicId: String) {
        val activity: FragmentActivity = activityRef.get() ?: return
        val roomId = RoomDataCenter.instance.roomId
        if (roomId.isNullOrBlank()) {
            return
        }
        val api = RoomThemeApi
        api.changeRoomTheme(topicId, roomId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
            .subscribe(object : DefaultSubscriber<BaseResponseEntity?>() {
                override fun onSuccess(t: BaseResponseEntity?) {
                    EventBus.getDefault().post(EventUserChangedRoomTheme(topicId))
                }

                override fun onApiError(code: Int, msg: String?, t: Any?) {
                    toast(msg)
                }

                override fun onNetError(msg: String?) {
                    toast(R.string.net_error)
                }
            })
    }

    /**
     * Reports the view first, then reads the string stored under `ChangeRoomThemeDialog`. A
     * non-blank value, written as "1" by the no-longer callback, skips the dialog and applies the
     * theme at once. The dialog is hosted by the activity from the `RoomDataCenter` controller,
     * not by `activityRef`.
     */
    fun showUseDialog(topicId:String,topicName:String?){
        AppApi.uploadBehavior(
            "聊天室页面",
            "",
            "浏览",
            "房间模式列表",
            topicId,
            "应用",
            RoomDataCenter.instance.roomId
        )
        val dialogTagStr = MMKVUtil.getInstance().decodePrimitive(
            "ChangeRoomThemeDialog",
            String::class.java
        ) as? String
        //提示展示过 不再提示
        if (dialogTagStr.isNullOrBlank()) {
            // With no controller context, neither the dialog nor the request happens, so the tap
            // has no effect.
            val mContext = RoomDataCenter.instance.controller.mContext
            if (mContext == null) {
                return
            }

            val activity = mContext.get() ?: return
            DialogProvider.showCommonDialog(
                activity.getString(R.string.title_use_room_theme),
                activity.getString(R.string.cancellation_yes),
                activity.getString(R.string.cancellation_no),
                object : CommonDialog.ConfirmCallback {
                    // Confirm reports with `topicName`, not `topicId`, and then sends the change
                    // request.
                    override fun onConfirm() {
                        AppApi.uploadBehavior(
                            "聊天室页面",
                            "",
                            "点击",
                            "房间模式列表",
                            topicName,
                            "确认应用",
                            RoomDataCenter.instance.roomId
                        )
                        useRoomTheme(topicId)
                    }
                }, object : CommonDialog.CancelCallback {
                    override fun onCancel() {
                        AppApi.uploadBehavior(
                            "聊天室页面",
                            "",
                            "点击",
                            "房间模式列表",
                            topicName,
                            "取消应用",
                            RoomDataCenter.instance.roomId
                        )
                    }
                }, object : CommonDialog.NoLongerCallback {
                    // Only stores the flag that makes later calls skip the dialog; it does not
                    // call `useRoomTheme` itself.
                    override fun onNoLonger() {
                        //不再提示
                        MMKVUtil.getInstance().encodePrimitive(
                            "ChangeRoomThemeDialog",
                            "1"
                        )
                    }
                }, false
            ).show(activity.supportFragmentManager, "ChangeRoomThemeDialog",activity)
        } else {
            //直接发更换房间背景的请求
            useRoomTheme(topicId)
        }
    }

    /**
     * Posts `EventShowBuyTheme` with no topic data, so the subscriber cannot tell which theme was
     * tapped.
     */
    private fun showThemeBuyDialog(){
        EventBus.getDefault().post(EventShowBuyTheme())
    }

    override fun unbind() {}

    /**
     * Every optional view starts hidden and each branch only turns views on, so a recycled cell
     * never shows a stale button. The old click listeners stay, but only on hidden buttons.
     */
    public override fun bind(model: RoomThemeEntityV2) {
        dataSource = model
        DebugLog.e("CRZEFYCBAHTV", "_")
        DebugLog.e("CRZEFYCBAHTV", "_")
        DebugLog.e("CRZEFYCBAHTV", "RoomBGPreviewCell : bind --> dataSourceId = " + model.topicId)

        getBtn.gone()
        useBtn.gone()
        hintTxt.gone()

        if (model.ownStatus == "1") {
            if (model.expireTime > 0) {
                System.currentTimeMillis()
            }
        } else {
            // The hint appears only for unowned themes of type 3 or 4 that have a non-blank
            // `activityDesc`.
            if (model.topicType == 3 || model.topicType == 4) {
                if (!model.activityDesc.isNullOrBlank()) {
                    hintTxt.text = model.activityDesc
                    hintTxt.visible()
                }
            }
        }
        // The tap-to-close placeholder is shown exactly when the hint is hidden, so the two never
        // overlap.
        if (hintTxt.visibility == View.VISIBLE) {
            placeholderView.gone()
        } else {
            placeholderView.visible()
        }

        // The use button appears only for owned themes. When the theme is already in use it shows
        // the in-use style and ignores taps.
        if (model.ownStatus == "1") {
            useBtn.visible()

            if (model.isUsing) {
                useBtn.setText(R.string.room_background_in_use)
                useBtn.setBackgroundResource(R.mipmap.theme_in_use_bg)
            } else {
                useBtn.setText(R.string.apply)
                useBtn.setBackgroundResource(R.drawable.shape_rectangle_corners_16dp_gradient_start_8f70ff_end_8f70ff)
            }

            useBtn.setOnClickListener {
                if (SimpleFastDoubleClick.isFastDoubleClick()) {
                    return@setOnClickListener
                }

                if (model.isUsing) {
                    return@setOnClickListener
                }

                val topicId = model.topicId
                // A null or blank `topicId` cannot be applied, so the tap is ignored.
                if (topicId.isNullOrBlank()){
                    return@setOnClickListener
                }
                showUseDialog(topicId,model.topicName)
            }
        }

        // Get buttons are only for the room creator outside the mine list. Type 1 and any type
        // outside 1 to 5 show none.
        if (!isMineList) {
            if (RoomDataCenter.instance.isRoomCreator) {
                when (model.topicType) {
                    1 -> {}

                    2 -> {
                        getBtn.visible()
                        getBtn.setText(R.string.title_room_theme_buy)
                        getBtn.setOnClickListener {
                            if (SimpleFastDoubleClick.isFastDoubleClick()) {
                                return@setOnClickListener
                            }
                            showThemeBuyDialog()
                        }
                    }

                    3 -> {
                        // The type 3 obtain button is offered only while the theme is unowned,
                        // which is why the `onEvent` rebind removes it.
                        if (model.ownStatus != "1") {
                            getBtn.visible()
                            getBtn.setText(R.string.title_room_theme_obtain)
                            getBtn.setOnClickListener {
                                if (SimpleFastDoubleClick.isFastDoubleClick()) {
                                    return@setOnClickListener
                                }
                                // Reads `dataSource` at click time, not `model`, so it uses
                                // whatever was bound last.
                                obtainRoomTheme(dataSource?.activityUrl)
                            }
                        }
                    }

                    4 -> {
                        val startTime = model.activityStartTime
                        val endTime = model.activityEndTime
                        val curTime = System.currentTimeMillis()
                        // The window includes its start and excludes its end, with both times
                        // compared to `System.currentTimeMillis()`. Example: with start 1000 and
                        // end 2000, times 1000 and 1999 show the button, and 2000 hides it.
                        if (startTime <= curTime && curTime < endTime) {
                            if (!model.activityUrl.isBlank()) {
                                getBtn.visible()
                                getBtn.setText(R.string.title_room_theme_obtain)
                                getBtn.setOnClickListener {
                                    if (SimpleFastDoubleClick.isFastDoubleClick()) {
                                        return@setOnClickListener
                                    }
                                    obtainRoomTheme(dataSource?.activityUrl)
                                }
                            }
                        }
                    }

                    // Type 5 shows the obtain button whether or not the theme is owned, and sends
                    // the user to the SVIP page instead of parsing `activityUrl`.
                    5 -> {
                        getBtn.visible()
                        getBtn.setText(R.string.title_room_theme_obtain)
                        getBtn.setOnClickListener {
                            if (SimpleFastDoubleClick.isFastDoubleClick()) {
                                return@setOnClickListener
                            }
                            Navigator.navToSVIP(context)
                        }
                    }
                }
            }
        }

        // The two-button case applies the smaller size to both and sets the margin after
        // `setDoubleBtnSize`, because that method clears it. One visible button gets the larger
        // single size; with none visible, sizes are left as they were.
        if (getBtn.visibility == View.VISIBLE && useBtn.visibility == View.VISIBLE) {
            setDoubleBtnSize(getBtn)
            setDoubleBtnSize(useBtn)

            // The margin is written back through `layoutParams` so the view is laid out again with
            // the new value.
            val viewMLP = useBtn.layoutParams as ViewGroup.MarginLayoutParams
            viewMLP.marginStart = SimpleDensityTools.dpToPx(20f)
            useBtn.layoutParams = viewMLP
        } else if (getBtn.visibility == View.VISIBLE) {
            setSingleBtnSize(getBtn)
        } else if (useBtn.visibility == View.VISIBLE) {
            setSingleBtnSize(useBtn)
        }

        // Glide shows the placeholder image until the preview loads, and replaces any image left
        // from an earlier bind.
        Glide.with(context)
            .load(StringUtil.getImageUrl(model.topicPreviewImg, ""))
            .placeholder(R.mipmap.placeholder_375)
            .into(imageImg)
    }
}
