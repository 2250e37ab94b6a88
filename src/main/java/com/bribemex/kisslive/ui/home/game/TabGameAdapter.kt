/*
 * Renders the game tab's single scrolling list from MultiItemEntity rows, choosing a layout by
 * each row's type: a banner carousel, a grid of game entrances, a create-game button, a horizontal
 * strip of game categories, and one card per game room. Each row's obj carries its payload: a list
 * for the banner, entrance and category rows, and one GameRoomInfo for a room row. convert
 * dispatches on the holder's view type to the matching bind method. Only banner taps navigate from
 * here; create-game, entrance and category clicks go to the OptionsCallback supplied by the owner.
 * Nested RecyclerViews get a fresh adapter on each bind, but their spacing decoration only once.
 */
package com.bribemex.kisslive.ui.home.game

import android.graphics.Rect
import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.net.bean.resp.ResGameInfoList
import com.bribemex.kisslive.net.bean.resp.ResGameRoomList
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.ui.view.GlideImageLoader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.horizontalReversalArrowImgForRtl
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.visible
import com.youth.oldbanner.OldBanner
import banner.DynamicEntry
import banner.MediaEntity

/**
 * The data list is handed to the base adapter, so the owner's later resetNewData and addData calls
 * change the rows that convert receives.
 */
class TabGameAdapter(
    data: MutableList<MultiItemEntity>,
    callback: OptionsCallback
) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Every click handler below calls this with ?., so while it is null those events are dropped.
     */
    private var optionsCallback:OptionsCallback? = callback

    /**
     * Maps each TabGameItemType value to its row layout; convert uses the same values to pick a
     * bind method, so a new row type needs an entry in both places.
     */
    init {
        addItemType(TabGameItemType.BANNER.value, R.layout.tab_game_banner_item)
        addItemType(TabGameItemType.GAME_ENTRANCE.value,R.layout.tab_game_game_entrance_item)
        addItemType(TabGameItemType.CREATE_GAME.value,R.layout.tab_game_create_game_item)
        addItemType(TabGameItemType.GAME_SORT_GAME.value,R.layout.tab_game_sort_list_item)
        addItemType(TabGameItemType.GAME_ROOM.value,R.layout.game_room_item)
    }

    /**
     * A null holder is ignored. A null entity still reaches bindGameCreate, which does not read
     * it, and bindGameRoom, which returns early on it.
     */
    override fun convert(holder: BaseViewHolder?, entity: MultiItemEntity?) {
        if(holder == null) {
            return
        }

        val vt = holder.itemViewType
        if(vt == TabGameItemType.BANNER.value) {
            val obj = entity?.obj
            // For the three list-backed rows, binding happens only when obj is a non-empty list
            // holding at least one element of the expected type; otherwise the row's views are
            // left as they were.
            if(obj != null && obj is List<*> && obj.isNotEmpty()) {
                var tmpEntity:Any? = null
                for(item in obj) {
                    if(item is BannerEntity) {
                        tmpEntity = item
                        break
                    }
                }
                if(tmpEntity != null) {
                    bindBanner(holder,obj as List<BannerEntity>)
                }
            }

        } else if(vt == TabGameItemType.GAME_ENTRANCE.value) {
            val obj = entity?.obj
            if(obj != null && obj is List<*> && obj.isNotEmpty()) {
                var tmpEntity:Any? = null
                for(item in obj) {
                    if(item is ResGameInfoList.GameInfo) {
                        tmpEntity = item
                        break
                    }
                }
                if(tmpEntity != null) {
                    bindGameEntrance(holder,obj as List<ResGameInfoList.GameInfo>)
                }
            }
        } else if(vt == TabGameItemType.CREATE_GAME.value) {
            // The create-game row needs no payload; its only job is the button click.
            bindGameCreate(holder,entity)
        } else if(vt == TabGameItemType.GAME_SORT_GAME.value) {
            val obj = entity?.obj
            if(obj != null && obj is List<*> && obj.isNotEmpty()) {
                var tmpEntity:Any? = null
                for(item in obj) {
                    if(item is ResGameInfoList.GameTypeInfo) {
                        tmpEntity = item
                        break
                    }
                }
                if(tmpEntity != null) {
                    bindGameSort(holder,obj as List<ResGameInfoList.GameTypeInfo>)
                }
            }
        } else if(vt == TabGameItemType.GAME_ROOM.value) {
            // Room rows carry a single GameRoomInfo rather than a list, so no element check is
            // done here.
            bindGameRoom(holder,entity)
        }

    }

    private fun bindGameCreate(holder: BaseViewHolder, entity: MultiItemEntity?) {
        val btn = holder.getTextView(R.id.start_game)
        btn?.apply {
            setOnClickListener {
                optionsCallback?.onCreateGameClick()
            }
        }
    }

    /**
     * Sets up the carousel, converts each BannerEntity into a MediaEntity for display, and routes
     * taps back to the original entries by index.
     */
    private fun bindBanner(holder: BaseViewHolder, list: List<BannerEntity>) {
        val banner = holder.getView<OldBanner>(R.id.tab_game_banner)
        banner?.apply {
            val placeHolderDrawable = resources.getDrawable(R.mipmap.ic_default_banner)
            setImageLoader(GlideImageLoader(placeHolderDrawable))
            setBannerTitles(listOf(null))
            // Auto-advance interval of 5000 ms per slide.
            setDelayTime(5000)
            start()

            val dStr = ""
            val tmpPhotoList = mutableListOf<MediaEntity>()
            list.forEach {
                val dynamicList = mutableListOf<DynamicEntry>()
                val mediaEntity = MediaEntity()

                // The image URL is rewritten in place on the BannerEntity itself, so the object
                // later passed to NavUtil.nav carries the rewritten URL.
                it.imageUrl = StringUtil.getImageUrl(it.imageUrl,dStr)
                mediaEntity.url = it.imageUrl

                val userList = it.userList
                if(!userList.isNullOrEmpty()) {
                    // Each attached user's image name is rewritten the same way and then turned
                    // into a DynamicEntry by its transformer. Null results are dropped, so
                    // dynamicList can be shorter than userList.
                    userList.forEach {
                        it.imgName = StringUtil.getImageUrl(it.imgName,dStr)
                        val tmp = it.transformer(it)
                        tmp?.let {
                            dynamicList.add(it)
                        }
                    }
                }
                mediaEntity.dynamicList = dynamicList
                tmpPhotoList.add(mediaEntity)
            }

            val imgUrlList = tmpPhotoList

            // The listener gets the tapped slide's index. tmpPhotoList holds exactly one
            // MediaEntity per BannerEntity, in the same order, so list[it] is the tapped entry:
            // tapping the third slide gives it = 2 and navigates with list[2].
            setOnBannerListener {
                behavior("首页",true,"大banner")
                // When TouchUtil.isFastAction(500L, "bigBanner") returns true, the tap only shows
                // the click_fast toast; otherwise it navigates and records the click. behavior is
                // reported in both cases.
                if(!TouchUtil.isFastAction(500L,"bigBanner")) {
                    NavUtil.nav(context, list[it])
                    track("first_page_banner_click")
                }else {
                    R.string.click_fast.toastNow()
                }

            }

            // The converted slides are handed over last, after the loader, timing and listener are
            // in place.
            update(imgUrlList)
        }
    }


    /**
     * Lays out game entrances on a 6-span grid where some leading entries can be wider than the
     * rest.
     */
    private fun bindGameEntrance(holder: BaseViewHolder, list: List<ResGameInfoList.GameInfo>) {
         val toHomeRecycler: RecyclerView? = holder.getView(R.id.tab_game_entrance_recycler)
         toHomeRecycler?.apply {
             // Six spans let a row hold either two items of 3 spans or three items of 2 spans.
             layoutManager = GridLayoutManager(mContext,6)
             val adapter = GameEntranceAdapter(list)
             val largeList = mutableListOf<ResGameInfoList.GameInfo>()
             list.forEach {
                 if(it.isLargeImage == true) {
                     largeList.add(it)
                 }
             }

             // Positions below the count of isLargeImage entries get 3 spans and all others 2. The
             // count is what matters, not where the large entries sit: with 2 large entries,
             // positions 0 and 1 share the first row and later positions go three per row. With no
             // large entries, every item takes 2 spans.
             if(largeList.isNotEmpty()) {
                 val size = largeList.size
                 adapter.setSpanSizeLookup { _, pos ->
                     if(pos >=0 && pos < size) {
                         3
                     } else {
                         2
                     }
                 }
             } else {
                 adapter.setSpanSizeLookup { _, _ ->
                     2
                 }
             }

             this.adapter = adapter
             // The click position indexes the same list the adapter was built from, so the
             // callback receives that entry's gameId.
             adapter.setOnItemClickListener { _, _, position ->
                 optionsCallback?.onGameEntranceClick(list[position].gameId)
             }
             // The nested RecyclerView survives rebinding of this row, so the decoration is added
             // only the first time; adding it on every bind would stack the offsets.
             if (itemDecorationCount <= 0) {
                 addItemDecoration(object : RecyclerView.ItemDecoration() {
                     override fun getItemOffsets(
                         outRect: Rect,
                         view: View,
                         parent: RecyclerView,
                         state: RecyclerView.State
                     ) {
                         // Views being removed can report NO_POSITION; they get no offsets.
                         val position = parent.getChildAdapterPosition(view)
                         if(position == RecyclerView.NO_POSITION) {
                             return
                         }
                         val layoutManager = parent.layoutManager as? GridLayoutManager ?: return
                         // Horizontal offsets come from the item's span index out of spanCount.
                         // With spanCount 6 and 12 dp spacing, index 0 gets 12 dp left and 2 dp
                         // right, and index 3 gets 6 dp left and 8 dp right, before integer
                         // rounding in pixels.
                         val spanIndex = layoutManager.spanSizeLookup.getSpanIndex(position,layoutManager.spanCount)
                         val sWidth = ScreenUtil.dip2px(12.0f)
                         outRect.left = (layoutManager.spanCount - spanIndex) * sWidth / layoutManager.spanCount
                         outRect.right = sWidth * (spanIndex + 1) / layoutManager.spanCount
                         // Positions 0 and 1 get a 6 dp top margin; every later position gets 12
                         // dp.
                         outRect.top = if(position<2) {
                             ScreenUtil.dip2px(6.0f)
                         } else {
                             ScreenUtil.dip2px(12.0f)
                         }
                     }
                 })
             }
         }
    }

    /**
     * Shows categories as a horizontal strip with single selection. The GameTypeInfo objects are
     * the ones stored in the row's entity, so selection changes made here persist when the row is
     * rebound.
     */
    private fun bindGameSort(holder: BaseViewHolder, list: List<ResGameInfoList.GameTypeInfo>) {
        val toHomeRecycler: RecyclerView? = holder.getView(R.id.sort_recycler)
        toHomeRecycler?.apply {
            layoutManager = LinearLayoutManager(mContext,RecyclerView.HORIZONTAL,false)
            val adapter = SortGameListAdapter(list)
            this.adapter = adapter
            // Tapping the already selected category does nothing. Tapping another one clears the
            // old selection, selects the new one, refreshes both cells and reports the gameId
            // through onSortClick.
            adapter.setOnItemClickListener { _, _, position ->
                val targetItem = adapter.data[position] as ResGameInfoList.GameTypeInfo
                if(targetItem.isSelected) { // 如果选中 不支持直接取消
                    return@setOnItemClickListener
                }
                // 找到选中的Item 取消
                val selectPos = adapter.data.indexOfFirst {
                    it?.isSelected == true
                }
                // The range check covers the case where nothing is selected and indexOfFirst
                // returns -1.
                if(selectPos >=0 && selectPos < adapter.data.size) {
                    val item = adapter.data[selectPos] as ResGameInfoList.GameTypeInfo
                    item.isSelected = false
                    adapter.notifyItemChanged(selectPos)
                }

                // 选中取反
                targetItem.isSelected = !targetItem.isSelected
                adapter.notifyItemChanged(position)
                optionsCallback?.onSortClick(targetItem.gameId)
            }
            // As with the entrance grid, the inset is added only once per RecyclerView. It gives
            // every item, the first one included, 12 dp on its left.
            if(itemDecorationCount == 0) {
                addItemDecoration(object :RecyclerView.ItemDecoration(){
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {

                        val lp = view.layoutParams as RecyclerView.LayoutParams
                        lp.absoluteAdapterPosition

                        outRect.set(ScreenUtil.dip2px(12.0f), 0, 0, 0)
                    }
                })
            }
        }
    }


    /**
     * Fills one room card. Rows whose obj is null or not a GameRoomInfo return before any view
     * changes.
     */
    @Suppress("UNCHECKED_CAST")
    private fun bindGameRoom(holder: BaseViewHolder, entity: MultiItemEntity?) {
        val proxyRoom = entity?.obj ?: return
        val tmpRoom = proxyRoom as? ResGameRoomList.GameRoomInfo ?: return
        // isEmptyType marks the placeholder row the fragment inserts when a refresh returns no
        // rooms; it hides the card and shows the empty view instead.
        if(tmpRoom.isEmptyType) {
            holder.getView<CardView>(R.id.normal_root)?.apply {
                gone(this)
            }
            holder.getView<View>(R.id.empty)?.apply {
                visible(this)
            }
        } else {
            // Both views are toggled in each branch because a holder can be recycled between
            // placeholder rows and real room rows.
            holder.getView<CardView>(R.id.normal_root)?.apply {
                visible(this)
            }
            holder.getView<View>(R.id.empty)?.apply {
                gone(this)
            }
            // room bg
            holder.getImageView(R.id.room_bg)?.apply {
                load(this,tmpRoom.roomCover)
            }

            // room name
            holder.getTextView(R.id.room_name)?.apply {
                text = tmpRoom.roomName ?: ""
            }
            // country
            holder.getImageView(R.id.country_icon)?.apply {
                load(this,tmpRoom.hometownCircularIcon)
            }
            // country name
            holder.getTextView(R.id.country_name)?.apply {
                text = tmpRoom.hometownAbbreviation
            }

            // room desc
            holder.getTextView(R.id.room_desc)?.apply {
                text = tmpRoom.roomAnnouncement
            }
            // game image
            holder.getImageView(R.id.game_icon)?.apply {
                load(this,tmpRoom.gameImage)
            }
            // enter room arrow
            horizontalReversalArrowImgForRtl(holder.getImageView(R.id.enter_room_arrow))
        }
    }

}
