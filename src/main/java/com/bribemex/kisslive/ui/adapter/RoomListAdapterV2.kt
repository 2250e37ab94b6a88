/*
 * Binds a mixed list of voice-room entries: room cards, empty and guess tips, follow prompts, a
 * public chat-hall entrance, a game banner and a two-column game grid. The init block maps each
 * item type to its layout. convert then switches on holder.itemViewType, and item types 1, 3 and 6
 * share the room-card binding. Two pieces of state are shared. attentionListener, set by the host,
 * decides whether follow icons appear and receives follow clicks. guideAnimators tracks the pulse
 * running on each guide-hand view. onViewAttachedToWindow restarts the live SVGA and fills the
 * label row each time a view comes on screen.
 */
package com.bribemex.kisslive.ui.adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.model.ChatRoomEntity
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.view.CountryView2
import com.bribemex.kisslive.ui.view.FamilyView
import com.bribemex.kisslive.ui.view.GlideImageLoader
import com.bribemex.kisslive.ui.widget.TouchDownConstraintLayout
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.loadSource
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.with
import com.google.android.material.imageview.ShapeableImageView
import com.opensource.svgaplayer.SVGAImageView
import com.youth.oldbanner.OldBanner
import org.greenrobot.eventbus.EventBus
import java.util.WeakHashMap

/**
 * 语音房列表
 */
class RoomListAdapterV2(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity,
        BaseViewHolder>(data) {

    /**
     * Left null, the room cards hide their follow icon and the type 4 button click does nothing; a
     * host that sets it gets onAttention with the room id and the row's layout position, or
     * onFullAttention.
     */
    var attentionListener: AttentionListener? = null
    // The guide hand's running pulse per hand view, ended when the view is bound again.
    private val guideAnimators = WeakHashMap<View, AnimatorSet>()

    /**
     * Each itemType value of a MultiItemEntity selects one layout here; types 0 and 1 share the
     * room-card layout.
     */
    init {
        addItemType(0, R.layout.item_room_list_v2)
        addItemType(1, R.layout.item_room_list_v2)
        addItemType(2, R.layout.item_room_list_empty_tip)
        addItemType(3, R.layout.item_room_list_attention)
        addItemType(4, R.layout.item_room_list_full_attention)
        addItemType(5, R.layout.item_room_list_guess_tip)
        addItemType(6, R.layout.item_room_list_v2_recent)
        addItemType(7, R.layout.item_room_list_empty)
        addItemType(8,R.layout.item_room_public)
        addItemType(9,R.layout.item_room_game_banner)
        addItemType(10, R.layout.item_room_game_list)
    }

    /**
     * Builds one image URL per banner entity in list order, so banner position n maps back to
     * listBanner[n] when clicked.
     */
    private fun setGameBanner(banner: OldBanner?, listBanner : List<BannerEntity>){
        val imageUrls = arrayListOf<String>()
        for (item in listBanner){
            val url = StringUtil.getImageUrl(item.imageUrl,"")
            imageUrls.add(url)
        }
        // The default banner drawable is handed to GlideImageLoader, and slides advance every 5000
        // ms; a null banner view skips the whole chain.
        banner?.setImageLoader(GlideImageLoader(mContext?.resources?.getDrawable(R.mipmap.ic_default_banner)))
            ?.setImages(imageUrls)
            ?.setDelayTime(5000)
            ?.setOnBannerListener { position ->
                if (TouchUtil.isFastClick()) {
                    // Fast repeated taps are dropped so one tap navigates only once.
                    return@setOnBannerListener
                }
                NavUtil.nav(mContext,listBanner[position])
            }?.start()
    }

    /**
     * Runs on every bind of a type 10 row, each time replacing the layout manager and the adapter
     * with new ones built from the given list.
     */
    private fun setGameList(rv : RecyclerView?, list: List<BannerEntity>){
        rv?.apply {
            // Two columns, vertical, so entities fill row by row: with 5 entries the third row
            // holds only the fifth.
            this.layoutManager = GridLayoutManager(context, 2,
                GridLayoutManager.VERTICAL, false)
            val gameAdapter = RoomListGameRvAdapter(list)
            gameAdapter.setOnItemClickListener { _, _, position ->
                if (TouchUtil.isFastClick()) {
                    return@setOnItemClickListener
                }
                // The clicked position indexes the same list given to RoomListGameRvAdapter, so
                // the navigation target matches the tapped cell.
                NavUtil.nav(mContext,list[position])
            }
            adapter = gameAdapter
        }

    }

    /**
     * A null holder returns at once; the item's obj is read by type, and room-card types cast it
     * straight to ChatRoomEntity.
     */
    override fun convert(holder: BaseViewHolder?, item: MultiItemEntity?) {
        if (holder == null) return
        when (holder.itemViewType) {
            1, 3, 6 -> {
                // A non-ChatRoomEntity obj on types 1, 3 or 6 throws here, since the cast is
                // unchecked.
                val data = item?.obj as ChatRoomEntity

                holder.getView<ShapeableImageView>(R.id.rrl_live_cover)?.let {
                    Loader.load(StringUtil.getImageUrl(data.roomCover, ""),
                        it,ImageLoaderKit.getDefaultImage())
                }

                holder.getTextView(R.id.tv_online)?.let {
                    // autoSort is shown through toInt(), so the online count appears as a whole
                    // number.
                    it.text = data.autoSort.toInt().toString()
                }

                val buffIV = holder.getView<SVGAImageView>(R.id.buffIV)
                val buffURL = data.buffImg
                buffIV?.let {
                    // The buff image and the live SVGA view swap places: with no buff URL the live
                    // animation shows, otherwise the buff view replaces it.
                    if (buffURL.isNullOrBlank()){
                        it.visibility = View.GONE
                        holder.getView<SVGAImageView>(R.id.liveSvgaView)?.visibility = View.VISIBLE
                    }else{
                        it.visibility = View.VISIBLE
                        holder.getView<SVGAImageView>(R.id.liveSvgaView)?.visibility = View.GONE
                    }
                    // The image is only loaded when a buff URL exists; the blank case already set
                    // visibility above.
                    if (buffURL.isNullOrBlank())return@let
                    if (buffURL.startsWith("")){
                        SVGADispatcher.getInstance().setSVGA(it,StringUtil.getImageUrl(buffURL,""))
                    }else{
                        Loader.load(
                            StringUtil.getImageUrl(buffURL, ""),
                            it,
                            ImageLoaderKit.getDefaultImage()
                        )
                    }
                }
                // The game icon, its background image and the game_bg view are shown or hidden
                // together according to sudGameIcon.
                if (data.sudGameIcon.isNullOrBlank()){
                    holder.getView<SVGAImageView>(R.id.sud_game_icon)?.gone()
                    holder.getImageView(R.id.sud_game_bg)?.gone()
                    holder.getView<View?>(R.id.game_bg)?.gone()
                }else{
                    holder.getView<SVGAImageView>(R.id.sud_game_icon)?.visible()
                    holder.getView<View?>(R.id.game_bg)?.visible()
                    holder.getImageView(R.id.sud_game_bg)?.visible()
                    loadSource(holder.getView<SVGAImageView>(R.id.sud_game_icon), data.sudGameIcon)
                }
                //背景图
                val backgroundURL = data.backgroundUrl

                holder.getView<SVGAImageView>(R.id.backgroudIV)?.let {
                    // The background is mirrored on its Y axis in right-to-left layouts, so its
                    // artwork faces the reading direction.
                    it.rotationY = if (ViewUtil.isRtl()) 180f else 0f
                    if (!backgroundURL.isNullOrBlank()){
                        if (backgroundURL.startsWith("")){
                            SVGADispatcher.getInstance().setSVGA(it,StringUtil.getImageUrl(backgroundURL,""))
                        }else{
                            Loader.load(StringUtil.getImageUrl(backgroundURL, ""), it)
                        }
                    } else {
                        // With no background URL the bundled bg_room_list image is set, so a
                        // recycled view never keeps another room's background.
                        it.setImageResource(R.mipmap.bg_room_list)
                    }
                }

                (if (ViewUtil.isRtl()) data.roomName?.replace("*","") else data.roomName ?: "")?.let {
                    // In RTL the name has every '*' removed, e.g. "Star*Room" becomes "StarRoom";
                    // in LTR a null name becomes "", but in RTL a null name skips this assignment.
                    holder.getTextView(R.id.tv_nickname)?.text = it
                }

                holder.getTextView(R.id.tv_live_introduction)?.let {
                    it.text = if (data.roomAnnouncement.isNullOrBlank())"" else data.roomAnnouncement
                }

                when {
                    data.inPk == 1 -> {
                        holder.getImageView(R.id.ivPkIcon)?.let {
                            Loader.load(R.mipmap.ic_pk_ing, it)
                            it.visible()
                        }
                        holder.getView<CardView?>(R.id.roomTagCardView)?.gone()
                    }

                    else -> {
                        holder.getImageView(R.id.ivPkIcon).gone()
                        // A tag is drawn only when roomTag, tagName and tagColor are all
                        // non-blank, and never while the room is in PK, where the PK icon takes
                        // its place.
                        if (data.roomTag.isNullOrBlank() || data.tagName.isNullOrBlank() || data.tagColor.isNullOrBlank()){
                            holder.getView<CardView?>(R.id.roomTagCardView)?.gone()
                        }else{
                            //房间标签
                            holder.setText(R.id.roomTagTv,data.tagName)
                            holder.getView<CardView?>(R.id.roomTagCardView)?.let {
                                it.visible()
                                // tagColor is a decimal number rendered as hex and padded to 6
                                // digits (RGB) or 8 (ARGB): 16711680 gives "#ff0000", 255 gives
                                // "#0000ff", 4294901760 gives "#ffff0000".
                                it.setCardBackgroundColor(Color.parseColor("#${java.lang.Long.toHexString(data.tagColor.toLong()).let { hex -> hex.padStart(if (hex.length > 6) 8 else 6, '0') }}"))
                            }
                        }
                    }
                }

                val countryView = holder.getView<CountryView2?>(R.id.countryView)
                // CountryView2 receives the hometown icon and abbreviation as given; any
                // empty-value handling happens inside that view.
                countryView?.setData(data.hometownCircularIcon,data.hometownAbbreviation)

                //红包
                val redEnvelopesImgUrl = data.redEnvelopesImgUrl
                // The red-envelope icon appears only when its URL is non-blank.
                if (redEnvelopesImgUrl.isNullOrBlank()){
                    holder.getImageView(R.id.redEnvelopesIv)?.visibility = View.GONE
                }else{
                    holder.getImageView(R.id.redEnvelopesIv)?.let {
                        it.visibility = View.VISIBLE
                        Loader.load(StringUtil.getImageUrl(data.redEnvelopesImgUrl, ""), it)
                    }
                }

                //加密房
                holder.getImageView(R.id.lockIv)?.visibility = if (data.isPrivate == "1") View.VISIBLE else View.GONE
                
                //房间标志
                val symbolIV = holder.getImageView(R.id.symbolIv)
                // The symbol is looked up by the current app language key; any exception during
                // the lookup counts as no symbol, which hides the icon.
                symbolIV?.let {
                    val url = try {
                        data.roomSymbol[AppUtil.getAppLanguageString()]
                    } catch (e: Exception) {
                        null
                    }
                    if (!url.isNullOrBlank()){
                        with(it, url)
                    }
                    it.visibility = if (url.isNullOrBlank()) View.GONE else View.VISIBLE
                }
               
                //关注
                if (data.showGuide) {
                    holder.getView<ViewGroup?>(R.id.guideLay)?.gone()
                    val handView = holder.getImageView(R.id.handIv)
                    // Ending the animator stored for this hand view before starting a new one
                    // keeps two pulses from driving the same scale properties after rebinding.
                    guideAnimators.remove(handView)?.end()
                    val animatorSet = AnimatorSet()
                    // The hand shrinks to 80% and back on both axes together, with each 800 ms
                    // cycle repeating until the set is ended.
                    val scaleX = ObjectAnimator.ofFloat(handView, "scaleX", 1f, 0.8f, 1f)
                    scaleX.repeatCount = ValueAnimator.INFINITE
                    scaleX.duration = 800
                    val scaleY = ObjectAnimator.ofFloat(handView, "scaleY", 1f, 0.8f, 1f)
                    scaleY.repeatCount = ValueAnimator.INFINITE
                    scaleY.duration = 800
                    animatorSet.playTogether(scaleX, scaleY)
                    animatorSet.start()
                    // Stored under the view in a WeakHashMap, so a view that is dropped by the
                    // list does not keep its map entry alive.
                    guideAnimators[handView] = animatorSet
                    AppApi.uploadBehavior("", "", "", "")

                } else {
                    holder.getView<ViewGroup?>(R.id.guideLay)?.gone()
                    guideAnimators.remove(holder.getImageView(R.id.handIv))?.end()
                }

                //关注: shown only in the lists that follow on its touch (they set attentionListener)
                holder.getImageView(R.id.attentionIv)?.let {
                    // The follow icon hides for rooms already followed (isAttentionRoom "1") and
                    // for hosts that set no listener.
                    if (data.isAttentionRoom == "1" || attentionListener == null){
                        it.gone()
                    }else{
                        it.visible()
                        it.setOnClickListener {
                            // layoutPosition is read at click time, so the position reported
                            // matches the row's current place even if items moved since binding.
                            attentionListener?.onAttention(data.roomId,holder.layoutPosition)
                        }
                    }
                }

                if (data.showGuide) {
                    holder.getView<ViewGroup?>(R.id.guideLay)?.gone()
                    val handView = holder.getImageView(R.id.handIv)
                    // This block repeats the guide setup, again ending the stored animator first,
                    // so at most one pulse per hand view stays registered.
                    guideAnimators.remove(handView)?.end()

                    AnimatorSet().apply {
                        playTogether(
                            ObjectAnimator.ofFloat(handView, "scaleX", 1f, 0.8f, 1f).apply {
                                repeatCount = ValueAnimator.INFINITE
                                duration = 800
                            },
                            ObjectAnimator.ofFloat(handView, "scaleY", 1f, 0.8f, 1f).apply {
                                repeatCount = ValueAnimator.INFINITE
                                duration = 800
                            }
                        )
                        start()
                        guideAnimators[handView] = this
                    }

                    AppApi.uploadBehavior("", "", "", "")

                } else {
                    holder.getView<ViewGroup?>(R.id.guideLay)?.gone()
                }

                holder.getView<FamilyView>(R.id.family_view)?.let {
                    // A null achievement URL or name becomes "", and the level is passed as its
                    // string form.
                    it.setFamilyLevel(data.bhAchUrl ?: "",data.bhLevel.toString(),data.bhAchName ?: "")
                }
            }

            2 -> {
                holder.getTextView(R.id.tvEmpty)?.let {
                    // Shows the obj's text as the tip; a null obj leaves the text empty.
                    it.text = item?.obj?.toString()
                }
            }
            4 -> {
                // This row only forwards the click; the listener decides what following all rooms
                // means.
                holder.getTextView(R.id.btnAllAttention)?.setOnClickListener {
                    attentionListener?.onFullAttention()
                }
            }

            8 -> {
                // A safe cast here, so a missing or foreign obj still binds, giving a null name
                // and an event whose string fields fall back to "".
                val data = item?.obj as? ChatRoomEntity

                holder.getTextView(R.id.mTvLiveName)?.let {
                    it.text = data?.roomName
                }

                holder.getView<TouchDownConstraintLayout>(R.id.fl_public_entrance)?.setOnClickListener {
                    // Joining goes through the EventBus instead of direct navigation; any
                    // subscriber to EventJoinRoom handles the entry.
                    EventBus.getDefault().post(
                        EventJoinRoom(
                            data?.roomId,
                            data?.roomCover ?: "",
                            data?.roomName ?: "",
                            data?.identityId ?: "",
                            data?.topicId?:"",
                            data?.chatRoomBgImg ?: "",
                            data?.chatRoomGifBgImg ?: ""
                        )
                    )
                    behavior("", true, "\u8fdb\u5165\u804a\u5929\u5927\u5385")

                    // The behavior record and the tracking event are sent on each tap, after the
                    // join event is posted.
                    track("Enter_The_Chat_Hill")
                }
            }

            /**
             * 游戏房
             */
            9 -> {
                val banner = holder.getView<OldBanner?>(R.id.gameBanner)
                val listData = item?.obj
                // A non-list obj becomes an empty list; list elements are cast to BannerEntity
                // without a check, so a wrong element type fails only when it is read.
                val list = if (listData is List<*>) (listData as List<BannerEntity>) else null
                setGameBanner(banner, list ?: ArrayList())
            }
            10 -> {
                val gameRV = holder.getView<RecyclerView?>(R.id.gameRV)
                val listData = item?.obj
                // Same list extraction as type 9, feeding the game grid instead of the banner.
                val list = if (listData is List<*>) (listData as List<BannerEntity>) else null
                setGameList(gameRV, list ?: ArrayList())
            }
        }
    }

    /**
     * Implemented by hosts that show follow controls: onAttention for a single room,
     * onFullAttention for the type 4 follow-all button.
     */
    interface AttentionListener{
        fun onAttention(id:String,pos : Int)

        fun onFullAttention()
    }

    /**
     * 当一个itemView被附加到窗口时
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        // Runs each time a row scrolls back into view, after the base class handles its own attach
        // logic.
        super.onViewAttachedToWindow(holder)
        // Restarting the live SVGA here resumes the animation once a row becomes visible again.
        holder.getView<SVGAImageView?>(R.id.liveSvgaView)?.startAnimation()
        // The item is found by layoutPosition in the adapter's list; inside the when, the local
        // data refers to this room, not to that list.
        val item = data[holder.layoutPosition]
        when (item.itemType){
            // Only type 1 rows get the label strip; types 3 and 6 share the layout but skip this
            // step.
            1 -> {
                val data = item.obj as ChatRoomEntity
                holder.getView<RecyclerView?>(R.id.labelRecycler)?.let {
                    if (data.tagImgList.isNullOrEmpty()){
                        it.gone()
                    }else{
                        it.visible()
                        // A fresh horizontal manager and RoomListLabelAdapter are set on every
                        // attach, so the labels always reflect this room's tagImgList.
                        it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL, false)
                        it.adapter = RoomListLabelAdapter(data.tagImgList)
                    }
                }
            }
        }

    }
}
