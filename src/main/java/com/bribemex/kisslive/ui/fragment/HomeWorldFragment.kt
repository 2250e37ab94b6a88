/*
 * Builds the world home tab. It shows a grid of countries, a strip of room tags, nine fixed
 * hot-room slots, a popular-users grid, a warm-up activity list and a paged game banner. A
 * pull-to-refresh starts three separate presenter loads. The presenter answers through bindData,
 * bindWarmUp and bindGameData, and each of these fills only its own section. The refresh indicator
 * is closed only by bindData or loadError. The refresh starts by itself when the tab becomes
 * visible and the presenter reports it is not yet initialized. Picking a country in another screen
 * comes back through onActivityResult, and most clicks also upload a behavior event through
 * AppApi.
 */
package com.bribemex.kisslive.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.ChatRoomEntity
import com.bribemex.kisslive.model.Code
import com.bribemex.kisslive.model.CountryEntity
import com.bribemex.kisslive.model.GameButtonEntity
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.model.RoomTagEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespHomeWorld
import com.bribemex.kisslive.net.bean.resp.RespHomeWorldGame
import com.bribemex.kisslive.net.bean.resp.RespWarmUpList
import com.bribemex.kisslive.net.bean.resp.WarmUpEntity
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.presenter.PresenterTabHomeWorld
import com.bribemex.kisslive.presenter.view.ViewHomeWorld
import com.bribemex.kisslive.ui.activity.SelectCountryActivity
import com.bribemex.kisslive.ui.adapter.WorldCountryAdapter
import com.bribemex.kisslive.ui.adapter.WorldGameAdapter
import com.bribemex.kisslive.ui.adapter.WorldTagAdapter
import com.bribemex.kisslive.ui.adapter.WorldUserAdapter
import com.bribemex.kisslive.ui.adapter.WorldWarmUpListAdapter
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.int
import com.bribemex.kisslive.util.getDp
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.bribemex.kisslive.util.setNick
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.ViewUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import com.youth.banner.listener.OnPageChangeListener
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.circlenavigator.ScaleCircleNavigator
import org.greenrobot.eventbus.EventBus
import javax.inject.Inject

@Layout(R.layout.fragment_tab_home_world)
class HomeWorldFragment : DaggerBaseFragment(), ViewHomeWorld {

    /**
     * Holds the adapter for the warm-up list. setWrapList replaces it with a new adapter each time
     * the list is rebound.
     */
    private var wrapListAdapter: WorldWarmUpListAdapter? = null

    /**
     * Holds the nine hot-room slot views in the order hotRoomLay0 to hotRoomLay8. setHotRoom fills
     * slot i from room i, so this order decides where each room appears. It stays null until
     * initView runs.
     */
    var hotArray: ArrayList<View>? = null

    /**
     * Injected field. Every call on it is null-checked, so if injection has not happened,
     * refreshes do nothing.
     */
    @Inject
    @JvmField
    var presenter: PresenterTabHomeWorld? = null

    override fun initData() {
    }

    override fun initView(view: View?) {

        // Load-more is turned off, so pulling down to refresh is the only gesture that reloads
        // this screen.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
        // Starts the main, warm-up and game loads together. Their callbacks can arrive in any
        // order, and only the main data callback or its error closes the refresh indicator.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener { refresh ->
            presenter?.loadData()
            presenter?.loadWarmUpData()
            presenter?.loadGameData()
        }

        // Every lookup goes through requireView(), which throws unless the fragment's view exists.
        hotArray =
            arrayListOf(requireView().findViewById<View>(R.id.hotRoomLay0), requireView().findViewById<View>(R.id.hotRoomLay1), requireView().findViewById<View>(R.id.hotRoomLay2), requireView().findViewById<View>(R.id.hotRoomLay3), requireView().findViewById<View>(R.id.hotRoomLay4), requireView().findViewById<View>(R.id.hotRoomLay5), requireView().findViewById<View>(R.id.hotRoomLay6), requireView().findViewById<View>(R.id.hotRoomLay7), requireView().findViewById<View>(R.id.hotRoomLay8))

        requireView().findViewById<View>(R.id.countryClickView)?.setOnClickListener {
            val selectCountryIntent = Intent(context, SelectCountryActivity::class.java)
            selectCountryIntent.putExtra("type", "world")
            // The result is read in onActivityResult under this same request code. The "type"
            // extra tells the country screen that it was opened from the world tab.
            this.startActivityForResult(selectCountryIntent, Code.REQUEST_SELECT_COUNTRY_WORLD)
            // The behavior labels passed here, and in the later upload calls, are sent exactly as
            // written.
            AppApi.uploadBehavior("世界", "", "点击", "更多")
        }

        requireView().findViewById<View>(R.id.warmUpMoreTitleClick)?.setOnClickListener {
            Navigator.nav2WrapUp(context)
        }
    }

    /**
     * Hides the title, icon, "more" text, its click area and the list together, so the warm-up
     * header never shows without its list. showWarmUpLay reverses exactly these five views.
     */
    private fun hideWarmUpLay() {
        requireView().findViewById<AppCompatTextView>(R.id.warmUpTitleTV)?.gone()
        requireView().findViewById<AppCompatImageView>(R.id.warmUpTitleIV)?.gone()
        requireView().findViewById<AppCompatTextView>(R.id.warmUpMoreTitleTV)?.gone()
        requireView().findViewById<View>(R.id.warmUpMoreTitleClick)?.gone()
        requireView().findViewById<RecyclerView>(R.id.warmUpRV)?.gone()
    }

    private fun showWarmUpLay() {
        requireView().findViewById<AppCompatTextView>(R.id.warmUpTitleTV)?.visible()
        requireView().findViewById<AppCompatImageView>(R.id.warmUpTitleIV)?.visible()
        requireView().findViewById<AppCompatTextView>(R.id.warmUpMoreTitleTV)?.visible()
        requireView().findViewById<View>(R.id.warmUpMoreTitleClick)?.visible()
        requireView().findViewById<RecyclerView>(R.id.warmUpRV)?.visible()
    }

    /**
     * A null response goes to loadError. Each section is rebuilt only when its list is non-empty.
     * An empty or null list leaves the views from an earlier refresh as they were, except popular
     * users, whose title is hidden instead.
     */
    override fun bindData(world: RespHomeWorld?) {
        if (null == world) {
            loadError()
        } else {

            world.hotCountryList?.run {
                if (this.size > 0) {

                    requireView().findViewById<RecyclerView>(R.id.countryRecycler)?.run {
                        // A grid of three columns, so six countries take two rows.
                        this.layoutManager = GridLayoutManager(this.context, 3, RecyclerView.VERTICAL, false)

                        // The click handler indexes into the same hotCountryList that feeds the
                        // adapter, so a position maps straight to its country. Any exception from
                        // the lookup, navigation or upload is caught and dropped.
                        val adapter = WorldCountryAdapter(world.hotCountryList!!)
                        adapter.setOnItemClickListener { adapter, view, position ->
                            try {
                                val headlineEntity: CountryEntity = world.hotCountryList!![position]
                                navCountryRoomList(headlineEntity.countryId, headlineEntity.countryName)

                                AppApi.uploadBehavior("世界", "", "点击", "国家", headlineEntity.countryId)
                            } catch (e: Exception) {

                            }
                        }

                        this.adapter = adapter

                    }

                }
            }

            world.roomTagList?.run {
                if (this.size > 0) {

                    requireView().findViewById<RecyclerView>(R.id.tagRecycler)?.run {
                        this.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

                        // The click handler indexes the same roomTagList that feeds the adapter,
                        // and exceptions are caught and dropped just as in the country grid.
                        val adapter = WorldTagAdapter(world.roomTagList!!)
                        adapter.setOnItemClickListener { adapter, view, position ->
                            try {
                                val headlineEntity: RoomTagEntity = world.roomTagList!![position]
                                navTagRoomList(headlineEntity.tagId, headlineEntity.tagName)

                                AppApi.uploadBehavior("世界", "", "点击", "房间标签", headlineEntity.tagId)
                            } catch (e: Exception) {

                            }
                        }

                        this.adapter = adapter

                        // Each bind adds one decoration. Removing the last one first keeps
                        // repeated refreshes from piling up extra offsets on the tag strip.
                        if (itemDecorationCount > 0) {
                            removeItemDecorationAt(itemDecorationCount - 1)
                        }

                        addItemDecoration(object : RecyclerView.ItemDecoration() {
                            // The list size is captured when the data is bound. With 4 tags, index
                            // 0 gets 10dp on the left, index 3 gets 10dp on the right, and indexes
                            // 1 and 2 get no offset. A single tag gets 10dp on both sides.
                            val size: Int = world.roomTagList!!.size
                            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                                super.getItemOffsets(outRect, view, parent, state)
                                val index = parent.getChildLayoutPosition(view)
                                outRect.set((if (index == 0) 10.getDpInt() else 0), 0, (if (index == (size - 1)) 10.getDpInt() else 0), 0)
                            }
                        })
                    }

                }
            }

            world.hotRoomList?.run {
                if (this.size > 0) {
                    // Called only with a non-empty list, so when the server sends no hot rooms,
                    // the slots keep their earlier content.
                    setHotRoom(world.hotRoomList!!)
                }
            }

            if (!world.popularUsers.isNullOrEmpty()) {

                requireView().findViewById<RecyclerView>(R.id.popularUsersRecycler)?.run {
                    // Vertical scrolling is disabled, so this three-column grid never scrolls on
                    // its own. Every row is laid out inside the page.
                    this.layoutManager = object : GridLayoutManager(this.context, 3, RecyclerView.VERTICAL, false) {
                        override fun canScrollVertically(): Boolean {
                            return false
                        }
                    }

                    val adapter = WorldUserAdapter(world.popularUsers!!)
                    // The position indexes popularUsers directly, both to open the profile and to
                    // upload the user id.
                    adapter.setOnItemClickListener { adapter, view, pos ->
                        Navigator.navToProfile(context, world.popularUsers!![pos].userId)
                        AppApi.uploadBehavior("世界", "", "点击", "热门用户", world.popularUsers!![pos].userId)
                    }

                    this.adapter = adapter

                    // Same rule as the tag strip: drop the previous decoration so only one is ever
                    // attached.
                    if (itemDecorationCount > 0) {
                        removeItemDecorationAt(itemDecorationCount - 1)
                    }

                    addItemDecoration(object : RecyclerView.ItemDecoration() {
                        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                            super.getItemOffsets(outRect, view, parent, state)

                            // Every cell gets 3dp of space left and right and 5.5dp top and
                            // bottom, so two neighbouring cells are 6dp apart across and 11dp
                            // apart down.
                            outRect.set(3.getDpInt(), 5.5f.getDpInt(), 3.getDpInt(), 5.5f.getDpInt())
                        }
                    })
                }

            } else {
                // The title is made invisible rather than gone, so it keeps its space. The grid
                // itself is not changed here.
                requireView().findViewById<TextView>(R.id.popularUsersTitleTv)?.inVisible()
            }

            // Reached only on the non-null branch. The null branch closes the indicator through
            // loadError.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        }
    }

    override fun bindWarmUp(warmUpList: RespWarmUpList?) {
        // A null response or a null activity list becomes an empty list, which hides the warm-up
        // section.
        setWrapList(warmUpList?.activityList ?: ArrayList())
    }

    override fun bindGameData(listGame: RespHomeWorldGame?) {
        listGame?.run {
            // Splits the games into pages of at most eight. For 19 games the pages are [0,8),
            // [8,16) and [16,19), so there are three banner pages. Each page is a subList view of
            // gameList.
            val gameList = listGame.content ?: ArrayList()

            val bannerList: MutableList<List<GameButtonEntity>> = ArrayList()
            var startIndex = 0
            while (startIndex < gameList.size) {

                var endIndex = (startIndex + 8)
                if (endIndex > gameList.size) {
                    endIndex = gameList.size
                }

                bannerList.add(gameList.subList(startIndex, endIndex))

                startIndex = endIndex
            }

            if (bannerList.size > 0) {
                /** region banner **/

                requireView().findViewById<Banner<List<GameButtonEntity>, WorldGameAdapter>>(R.id.banner)?.run {
                    // Passes the banner's scroll, selection and state events on to the indicator,
                    // so the dots follow the user's swipes.
                    this.addBannerLifecycleObserver(this@HomeWorldFragment)?.addOnPageChangeListener(object : OnPageChangeListener {
                        override fun onPageScrollStateChanged(state: Int) {
                            requireView().findViewById<MagicIndicator>(R.id.bannerIndicator)?.onPageScrollStateChanged(state)
                        }

                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                            requireView().findViewById<MagicIndicator>(R.id.bannerIndicator)?.onPageScrolled(position, positionOffset, positionOffsetPixels)
                        }

                        override fun onPageSelected(position: Int) {
                            requireView().findViewById<MagicIndicator>(R.id.bannerIndicator)?.onPageSelected(position)
                        }
                    })?.setBannerGalleryEffect(9, 4)?.setAdapter(activity?.let { WorldGameAdapter(bannerList, it) })
                    this.visible()
                }

                /** endregion **/


                /** region indicator **/

                requireView().findViewById<MagicIndicator>(R.id.bannerIndicator)?.run {

                    this.setNavigator(ScaleCircleNavigator(activity).run {
                        // The radius is 3.4dp converted to an integer, and the maximum radius is
                        // one pixel larger than the minimum.
                        val rid = (3.4f.getDp()).int()
                        this.setMinRadius(rid)
                        this.setMaxRadius(rid + 1)
                        // One dot for each banner page, so the dot count equals bannerList.size.
                        this.setCircleCount(bannerList.size)
                        this.setNormalCircleColor(Color.parseColor("#DBD7F3"))
                        this.setSelectedCircleColor(Color.parseColor("#4C35C5"))
                        // Tapping a dot moves the banner to that page.
                        this.setCircleClickListener { index ->
                            requireView().findViewById<Banner<*, *>>(R.id.banner)?.setCurrentItem(index)
                        }
                        this
                    })

                    // In right-to-left layouts the indicator is mirrored, so the order of the dots
                    // matches the swipe direction.
                    if (ViewUtil.isRtl()) {
                        this.rotationY = 180.0f
                    }

                    this.visible()
                }

                /** endregion **/

            } else {
                // With no games at all, both the banner and its indicator are hidden.
                requireView().findViewById<Banner<*, *>>(R.id.banner)?.gone()
                requireView().findViewById<MagicIndicator>(R.id.bannerIndicator)?.gone()
            }
        }
    }

    /**
     * Slot i shows room i and slots past the end of the list are hidden. With 5 rooms, slots 0 to
     * 4 are shown and slots 5 to 8 are gone. Rooms after the ninth are never shown.
     */
    private fun setHotRoom(list: List<ChatRoomEntity>) {
        this.hotArray?.run {
            this.forEach {
                val index = this.indexOf(it)
                // An exception inside one slot is caught and dropped, and the loop goes on with
                // the next slot.
                try {
                    if (list.size > index) {
                        val entity = list[index]

                        val hotRoomIV = it.findViewById<ImageView>(R.id.homeWorldRoomImageView)
                        // The second argument depends on the measured width of the view. Before
                        // layout that width is 0, so the branch for views at most half the screen
                        // width is taken.
                        hotRoomIV.loadUrlWithNoPlaceHolder(entity.roomCover, if (hotRoomIV.width > ScreenUtil.screenWidth / 2) "" else "_200x200_0_100")


                        // The PK badge is shown only when inPk equals 1. Any other value hides it,
                        // which also clears a badge left from an earlier refresh.
                        if (1 == entity.inPk) {
                            val pkIV = it.findViewById<AppCompatImageView>(R.id.pkIv)
                            pkIV?.run {
                                Loader.load(R.mipmap.ic_pk_ing, this)
                                this.visible()
                            }
                        } else {
                            it.findViewById<AppCompatImageView>(R.id.pkIv)?.gone()
                        }


                        it.findViewById<TextView>(R.id.userCountTV)?.text = entity.onlineUser.toString()


                        it.findViewById<TextView>(R.id.HomeWorlRoomNickTV).setNick(entity.roomName.toString())
                        it.findViewById<ImageView>(R.id.redEnvelopesIv)?.run {
                            // A null or blank image URL hides the red-envelope icon instead of
                            // loading it.
                            if (entity.redEnvelopesImgUrl.isNullOrBlank()) {
                                this.gone()
                            } else {
                                this.visible()
                                this.load(entity.redEnvelopesImgUrl)
                            }
                        }

                        // setOnClickListener replaces the slot's previous listener, so a refreshed
                        // slot always joins the room it shows now. Null text fields are sent as
                        // empty strings, and roomId is passed as it is.
                        it.setOnClickListener {
                            EventBus.getDefault().post(EventJoinRoom(entity.roomId, entity.roomCover ?: "", entity.roomName ?: "", entity.identityId ?: "", entity.topicId ?: "", entity.chatRoomBgImg ?: "", entity.chatRoomGifBgImg ?: ""))

                            AppApi.uploadBehavior("世界", "", "点击", "热门国家", entity.roomId, entity.roomTag)
                        }
                        it.visible()
                    } else {
                        it.gone()
                    }
                } catch (e: Exception) {

                }
            }
        }
    }

    /**
     * A null presenter makes isInit() yield null, which is not true, so a refresh is still
     * requested. A browse event is uploaded every time the tab becomes visible.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        if (presenter?.isInit() != true) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
        }

        AppApi.uploadBehavior("世界", "", "浏览")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored before the request code is even checked.
        if (Activity.RESULT_OK != resultCode) {
            return
        }

        if (requestCode == Code.REQUEST_SELECT_COUNTRY_WORLD && (data != null)) {
            // Reads the country chosen in the country screen, which was started with the request
            // code checked here.
            val ce = data.getSerializableExtra("country") as CountryEntity

            navCountryRoomList(ce.countryId, ce.countryName)

            AppApi.uploadBehavior("世界", "", "点击", "更多", "国家", ce.countryId)
        }
    }

    private fun navCountryRoomList(countryId: String, countryName: String) {
        Navigator.nav2WorldRoomListCountry(context, countryId, countryName)
    }

    private fun navTagRoomList(tagId: String, tagName: String) {
        Navigator.nav2WorldRoomListTag(context, tagId, tagName)
    }

    /**
     * An odd count puts the first item in a BANNER row and pairs the rest into TWO_LINE rows. An
     * even count pairs every item. For example, 5 items become banner(0), [1,2], [3,4]; 4 items
     * become [0,1], [2,3]; 1 item becomes only the banner. Because the remaining items are even in
     * number, every chunk holds two.
     */
    private fun setWrapList(list: List<WarmUpEntity>?) {
        if (null == list || list.isEmpty()) {
            hideWarmUpLay()
        } else {

            val dataList: MutableList<MultiItemEntity> = ArrayList()

            if (list.size % 2 != 0) {
                dataList.add(MultiItemEntity(Constants.WorldWarmUpType.BANNER.value, list[0]))
                // With one item the tail would be empty, so only the banner row is added.
                if (list.size >= 3) {
                    val subList = list.subList(1, list.size).chunked(2)
                    subList.forEach {

                        dataList.add(MultiItemEntity(Constants.WorldWarmUpType.TWO_LINE.value, it))
                    }
                }
            } else {
                val list2 = list.chunked(2)
                list2.forEach {
                    dataList.add(MultiItemEntity(Constants.WorldWarmUpType.TWO_LINE.value, it))
                }
            }

            // A new adapter and a new layout manager are set on every bind, so the earlier warm-up
            // rows are replaced completely.
            wrapListAdapter = WorldWarmUpListAdapter(dataList)
            requireView().findViewById<RecyclerView>(R.id.warmUpRV)?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.warmUpRV)?.adapter = wrapListAdapter

            showWarmUpLay()
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Connects the presenter's loading state to the base fragment's loading dialog.
     */
    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    /**
     * Shows the network-error toast and closes the refresh indicator, so a failed or null load
     * still ends the pull-to-refresh.
     */
    override fun loadError() {
        R.string.net_error.toastNow()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
    }

    /**
     * Hides the banner and its indicator, the same result as an empty game list.
     */
    override fun loadGameError() {
        requireView().findViewById<Banner<*, *>>(R.id.banner)?.gone()
        requireView().findViewById<MagicIndicator>(R.id.bannerIndicator)?.gone()
    }
}
