/*
 * Binds system notice rows, picking one of two layouts by item type and reading every shown value
 * from the item's remoteExtension map. The single-image layout shows a title, content, an image
 * whose aspect ratio comes from the map, a "more" link and an optional result or "look" label, and
 * both links navigate by filling a BannerEntity for NavUtil. It can also show accept and decline
 * buttons whose clicks go to the operateClick callback. Whether those buttons or a result label
 * appear depends on an int saved in MMKV under the item's uuid. The multi-image layout shows a
 * title, content and a five-column grid built from the nested ImageListItemAdapter and
 * EqualSpacingItemDecoration.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dranovel.simple_network_engine.other.DebugLog
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.model.SystemNoticeEntity
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behaviorNow
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.isVisible
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.text
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.google.gson.reflect.TypeToken
import java.io.Serializable
import org.json.JSONObject

/**
 * 消息系统通知
 */
class SystemNoticeAdapter(data: List<SystemNoticeEntity>, var operateClick: (String, String, Int, String, Int) -> Unit) :
    BaseMultiItemQuickAdapter<SystemNoticeEntity, BaseViewHolder>(data) {

    /**
     * Each type constant is paired with its layout, and convert reads view ids that exist only in
     * the matching layout, so the two keys here must be the same values its when branches test.
     */
    init {
        addItemType(SystemNoticeEntity.SYSTEMNOTICE_LIST_TYPE_ONE, R.layout.item_system_notice)
        addItemType(SystemNoticeEntity.SYSTEMNOTICE_LIST_TYPE_MORE, R.layout.item_system_notice_more_img)
    }

    /**
     * 获取控件在屏幕中的绝对位置
      */
    private fun getViewLocationOnScreen(view: View): IntArray {
        // The array is filled as [x, y] in screen pixels, and the layout log below calls this
        // twice, once for each coordinate.
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return location
    }

    /**
     * 控件是不是在屏幕中显示的
     */
    private fun isViewVisibleOnScreen(view: View): Boolean {
        // getHitRect gives the view's bounds in its parent's coordinates, and the root's drawing
        // rect gives the window area. The result only says whether these two rectangles overlap.
        val screenRect = Rect()
        view.getHitRect(screenRect)
        val drawingRect = Rect()
        view.rootView.getDrawingRect(drawingRect)
        return Rect.intersects(screenRect, drawingRect)
    }

    /**
     * When remoteExtension is null the method returns before touching any view, so the holder's
     * views keep whatever they already show.
     */
    override fun convert(helper: BaseViewHolder, item: SystemNoticeEntity) {
        val remoteExtension = item.remoteExtension ?: return
        when (helper.itemViewType) {
            SystemNoticeEntity.SYSTEMNOTICE_LIST_TYPE_ONE -> {
                val tvMore = helper.getView<TextView>(R.id.tv_more)
                val tvDesc = helper.getView<TextView>(R.id.tv_desc)
                val ivDes = helper.getView<ImageView>(R.id.iv_des)
                val tvTitle = helper.getView<TextView>(R.id.tv_title)
                val tvTime = helper.getView<TextView>(R.id.tv_time)
                val bodyLay = helper.getView<ConstraintLayout>(R.id.bodyLay)
                val operateLay = helper.getView<View>(R.id.operateLay)
                val tvDecline = helper.getView<View>(R.id.tv_decline)
                val tvAccept = helper.getView<View>(R.id.tv_accept)
                val tvResult = helper.getView<View>(R.id.tv_result)
                val debugImgRatioTxt = helper.getView<TextView>(R.id.debugImgRatioTxt)

                // The debug label, which shows the chosen ratio string, appears only while
                // DebugLog.logIsOpen is true.
                debugImgRatioTxt.visibility = if (DebugLog.logIsOpen) View.VISIBLE else View.GONE

                // Any Number is accepted and truncated by toInt, so a parsed 295.0 becomes 295. A
                // missing or non-numeric value becomes 0, which makes the ratio check below use
                // the default.
                val imageWidth: Int = (remoteExtension["imageWidth"] as? Number)?.toInt() ?: 0
                val imageHeight: Int = (remoteExtension["imageHeight"] as? Number)?.toInt() ?: 0
                // A missing or non-String value becomes "", and each later check treats that as
                // "not given".
                val imageUrl: String = remoteExtension["imageUrl"] as? String ?: ""
                val dressId = remoteExtension["dressId"] as? String ?: ""
                val dressType = remoteExtension["dressType"] as? String ?: ""
                val intentDressRoomId = remoteExtension["roomId"] as? String ?: ""
                val content = remoteExtension["content"] as? String ?: ""
                val showMore = remoteExtension["showMore"] as? String ?: ""
                val moreTitle = remoteExtension["moreTitle"] as? String ?: ""
                val title = remoteExtension["title"] as? String ?: ""
                val msgType = remoteExtension["msgType"] as? String ?: ""
                val param1 = remoteExtension["param1"] as? String ?: ""
                // This value is copied into the BannerEntity on both navigation paths below.
                val currentVersionCode = (remoteExtension["currentVersionCode"] as? Number)?.toInt() ?: 0

                // A reused row may hold another notice's buttons or result; each notice shows
                // only what its own "param" and buttons call for below.
                operateLay.gone()
                tvDecline.gone()
                tvAccept.gone()
                tvResult.gone()

                // The "param" value is a JSON string whose own msgType and param1 shadow the outer
                // ones only inside this block. The "more" link below still uses the outer values,
                // and the same param1 is copied into four BannerEntity fields.
                remoteExtension["param"]?.let { param ->
                    try {
                        // A non-String param becomes "", and JSONObject("") throws. The catch
                        // below then hides tvResult, as it does for any other parse or cast
                        // failure.
                        val paramJsonObject = JSONObject((param as? String) ?: "")
                        if (paramJsonObject.has("msgType") && paramJsonObject.has("param1")) {
                            val msgType = paramJsonObject.getString("msgType")
                            val param1 = paramJsonObject.getString("param1")
                            if (msgType.isNotBlank() && param1.isNotBlank()) {
                                (tvResult as AppCompatTextView?)?.apply {
                                    visible()
                                    setBackgroundResource(R.mipmap.bg_subscription_normal)
                                    text(mContext?.resources?.getString(R.string.wrap_up_look))
                                    setOnClickListener {
                                        val bannerEntity = BannerEntity()
                                        bannerEntity.bannerType = msgType
                                        bannerEntity.roomId = param1
                                        bannerEntity.bannerUrl = param1
                                        bannerEntity.userId = param1
                                        bannerEntity.roomIdAndUrl = param1
                                        bannerEntity.currentVersionCode = currentVersionCode
                                        NavUtil.nav(mContext, bannerEntity)
                                    }
                                }
                            } else {
                                (tvResult as AppCompatTextView?)?.gone()
                            }
                        } else {
                            (tvResult as AppCompatTextView?)?.gone()
                        }
                    } catch (e: Exception) {
                        (tvResult as AppCompatTextView?)?.gone()
                    }
                }

                // The buttons stay pending while the int stored under item.uuid is 0 or missing.
                // Any other stored value shows a result label instead of the buttons.
                val messageButtonConfigList = remoteExtension["messageButtonConfigList"]
                if (messageButtonConfigList != null) {
                    try {
                        // The stored result is keyed only by item.uuid, so two notices with the
                        // same uuid share one result.
                        val result = MMKVUtil.instance.decodePrimitive(item.uuid, Int::class.java) ?: 0
                        if (result == 0) {
                            // This step runs after the "param" block, so it hides a "look" label
                            // that the block may just have shown.
                            operateLay.visible()
                            (tvResult as AppCompatTextView?)?.gone()
                            // The raw value is turned back into JSON and parsed with a TypeToken
                            // into typed configs. If parsing fails, the catch below hides both
                            // buttons.
                            val jsonTarget = messageButtonConfigList.toJson()
                            val listType = object : TypeToken<List<MessageButtonConfig>>() {}.type
                            val list: List<MessageButtonConfig> = GsonManager.getDefaultGson().fromJson(jsonTarget, listType)
                            // Only buttonType 2 (decline) and 1 (accept) bind a view, and other
                            // types are ignored. A repeated type rebinds the same view, so its
                            // last config decides the click. helper.layoutPosition is read when
                            // the button is clicked, not when the row is bound.
                            list.forEach { operateItem ->
                                if (operateItem.buttonType == SystemNoticeAdapterDecline) {
                                    (tvDecline as TouchDownTextView?)?.apply {
                                        text = mContext?.resources?.getString(R.string.pk_invite_decline)
                                        visible()
                                        setOnClickListener {
                                            operateClick.invoke(
                                                operateItem.interfaceUrl,
                                                operateItem.requestParam,
                                                operateItem.buttonType,
                                                item.uuid,
                                                helper.layoutPosition
                                            )
                                        }
                                    }
                                }
                                if (operateItem.buttonType == SystemNoticeAdapterAccept) {
                                    (tvAccept as TouchDownTextView?)?.apply {
                                        text = mContext?.resources?.getString(R.string.pk_invite_accept)
                                        visible()
                                        setOnClickListener {
                                            operateClick.invoke(
                                                operateItem.interfaceUrl,
                                                operateItem.requestParam,
                                                operateItem.buttonType,
                                                item.uuid,
                                                helper.layoutPosition
                                            )
                                        }
                                    }
                                }
                            }
                        } else {
                            // A stored result hides both buttons and their container and shows the
                            // outcome in tvResult.
                            operateLay.gone()
                            (tvDecline as TouchDownTextView?)?.gone()
                            (tvAccept as TouchDownTextView?)?.gone()
                            (tvResult as AppCompatTextView?)?.apply {
                                visible()
                                text = mContext?.resources?.getString(
                                    if (result == SystemNoticeAdapterDecline) {
                                        R.string.refused
                                    } else {
                                        R.string.agreed
                                    }
                                )
                            }
                        }
                    } catch (e: Exception) {
                        // If a failure happens here, tvResult keeps whatever state the "param"
                        // block gave it.
                        operateLay.gone()
                        (tvDecline as TouchDownTextView?)?.gone()
                        (tvAccept as TouchDownTextView?)?.gone()
                    }
                }

                // An empty or missing title hides the view, so the padding rule below can detect
                // an image-only row.
                if (TextUtils.isEmpty(title)) {
                    tvTitle?.visibility = View.GONE
                } else {
                    tvTitle?.visibility = View.VISIBLE
                    tvTitle?.text = title
                }

                if (TextUtils.isEmpty(content)) {
                    tvDesc?.visibility = View.GONE
                } else {
                    tvDesc?.visibility = View.VISIBLE
                    // Content goes through parseNick before display and is not set as raw text.
                    tvDesc?.text = content.parseNick()
                }

                // The default ratio 150:295 is used unless both sizes are positive. The numbers
                // are then written height first, so imageWidth 590 and imageHeight 300 give
                // "w,300:590".
                val rl = ivDes.layoutParams as ConstraintLayout.LayoutParams
                rl.dimensionRatio = "w,150:295"
                if (imageWidth > 0 && imageHeight > 0) {
                    rl.dimensionRatio = "w,${imageHeight}:${imageWidth}"
                    debugImgRatioTxt.text = "w,${imageHeight}:${imageWidth}"
                } else {
                    debugImgRatioTxt.text = "没传图片宽高比参数"
                }
                // The params are assigned back so the new dimensionRatio takes effect in layout.
                ivDes.layoutParams = rl

                // The URL is passed through StringUtil.getImageUrl before loading, and an empty
                // URL hides the image but keeps the ratio set above.
                if (TextUtils.isEmpty(imageUrl)) {
                    ivDes.visibility = View.GONE
                } else {
                    ivDes.visibility = View.VISIBLE
                    Loader.load(StringUtil.getImageUrl(imageUrl, ""), ivDes)
                }
                // The link shows only when showMore is exactly "1". Its click uses the outer
                // msgType and param1 and adds the dress fields that the "look" label does not set.
                if ("1" == showMore) {
                    tvMore?.visibility = View.VISIBLE
                    tvMore?.text = moreTitle
                    tvMore?.setOnClickListener {
                        val bannerEntity = BannerEntity()
                        bannerEntity.bannerType = msgType
                        bannerEntity.dressId = dressId
                        bannerEntity.dressType = dressType
                        bannerEntity.intentDressRoomId = intentDressRoomId

                        bannerEntity.roomId = param1
                        bannerEntity.bannerUrl = param1
                        bannerEntity.userId = param1
                        bannerEntity.roomIdAndUrl = param1

                        bannerEntity.currentVersionCode = currentVersionCode
                        NavUtil.nav(mContext, bannerEntity)
                    }
                } else {
                    tvMore?.visibility = View.GONE
                }
                // The second argument true is passed to TimeUtil as is.
                tvTime?.text = TimeUtil.getTimeShowString(item.time, true)

                // Bottom padding is 0 when the "more" link shows, or when only the image shows.
                // Otherwise it is 12dp, so a row with a title and content but no link gets 12dp.
                bodyLay?.setPadding(
                    0, 0, 0, if (tvMore?.visibility == View.VISIBLE ||
                        (
                            ivDes.visibility == View.VISIBLE && tvTitle?.visibility == View.GONE &&
                                tvDesc?.visibility == View.GONE
                            )
                    ) {
                        0
                    } else {
                        ViewUtil.convertDIP2PX(mContext, 12)
                    }
                )

                // Each bind adds a one-shot listener that removes itself on the first global
                // layout. It then logs the link's code visibility, an on-screen overlap check, its
                // text, size and position, and the whole remoteExtension. This runs even when the
                // link is hidden.
                try {
                    tvMore?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            tvMore.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                            behaviorNow(
                                "Notification", false, remoteExtension.toString(), "更多按钮：代码显示=" + tvMore.isVisible() + ",真实显示=" + isViewVisibleOnScreen(tvMore) + ",内容=" + moreTitle + ",宽高=" + tvMore.width + "," + tvMore.height + ",坐标=" + getViewLocationOnScreen(tvMore)[0] + "," + getViewLocationOnScreen(tvMore)[1]
                            )
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The multi-image layout uses its own view ids and never shows buttons, a time or a
            // "more" link.
            SystemNoticeEntity.SYSTEMNOTICE_LIST_TYPE_MORE -> {
                val title = helper.getView<TextView>(R.id.title)
                val content = helper.getView<TextView>(R.id.content)
                val imgRecycler = helper.getView<RecyclerView>(R.id.img_recycler)

                // A non-String or empty title hides the view. When the key is absent, the view is
                // hidden too.
                if (remoteExtension.containsKey("title")) {
                    remoteExtension["title"].let {
                        val tempTitle = it as? String ?: ""
                        if (tempTitle.isNotEmpty()) {
                            title.text = tempTitle
                            title.visible()
                        } else {
                            title.gone()
                        }
                    }
                } else {
                    title.gone()
                }
                if (remoteExtension.containsKey("content")) {
                    remoteExtension["content"].let {
                        val tempContent = it as? String ?: ""
                        if (tempContent.isNotEmpty()) {
                            content.text = tempContent
                            content.visible()
                        } else {
                            content.gone()
                        }
                    }
                } else {
                    content.gone()
                }
                // The adapter is cleared first, so a reused row shows no images when the list is
                // missing or invalid.
                imgRecycler.adapter = null
                if (remoteExtension.containsKey("imageUrlList")) {
                    val imgList = remoteExtension["imageUrlList"]
                    // The grid is bound only when every element is a String. Otherwise the
                    // recycler is left with no adapter.
                    if (imgList is List<*> && imgList.all { it is String }) {
                        // A new five-column layout manager and a new adapter are created on every
                        // bind.
                        imgRecycler.layoutManager = GridLayoutManager(mContext, 5)
                        // The unchecked cast relies on the all { it is String } check above.
                        val adapter = ImageListItemAdapter(imgList as List<String>, R.layout.item_notice_img)
                        imgRecycler.adapter = adapter

                        // The decoration is added only once per RecyclerView, because rebinding a
                        // reused row would otherwise stack the offsets.
                        if (imgRecycler.itemDecorationCount <= 0) {
                            imgRecycler.addItemDecoration(EqualSpacingItemDecoration(5, 16))
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets grid gaps so the outer columns touch the edges. Horizontal gaps are spacing / 5 using
     * integer division, so spacing 16 gives 3. Column 0 gets left 0 and right 3, middle columns
     * get 3 and 3, and the last column gets 3 and 0, so neighbouring cells end up 6 apart. Every
     * row after the first gets the full spacing, here 16, as its top offset. Values are used
     * directly as pixels.
     */
    class EqualSpacingItemDecoration(
        var spanCount: Int,
        var spacing: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // A detached view gives -1. In Kotlin, -1 % spanCount is -1, so such a view takes the
            // middle branch and gets no top offset.
            val position = parent.getChildAdapterPosition(view) // item position
            val column: Int = position % spanCount // item column

            val realSpacing = spacing / 5
            if (column == 0) {
                outRect.left = 0
                outRect.right = realSpacing
            } else if (column == spanCount - 1) {
                outRect.left = realSpacing
                outRect.right = 0
            } else {
                outRect.left = realSpacing
                outRect.right = realSpacing
            }

            if (position >= spanCount) {
                outRect.top = spacing // item top
            }
        }
    }

    /**
     * Loads each URL into img_view with no placeholder, and a null item leaves the view untouched.
     */
    class ImageListItemAdapter(data: List<String>, layoutResId: Int) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
        override fun convert(holder: BaseViewHolder?, item: String?) {
            item?.let {
                holder?.getView<View>(R.id.img_view).loadUrlWithNoPlaceHolder(it, "")
            }
        }
    }

    /**
     * Gson fills these fields by name from each button entry, and this adapter reads only
     * buttonType, interfaceUrl and requestParam.
     */
    data class MessageButtonConfig(
        var buttonType: Int,
        var businessType: String,
        var interfaceUrl: String,
        var requestParam: String,
        var jumpUrl: String,
        var jumpStatus: Int,
        var sort: Int
    ) : Serializable

    companion object {

        /**
         * These codes are compared both with each config's buttonType and with the stored MMKV
         * result. They are vars, so changing one changes both comparisons.
         */
        @JvmStatic
        var SystemNoticeAdapterDecline = 2
        @JvmStatic
        var SystemNoticeAdapterAccept = 1
    }
}
