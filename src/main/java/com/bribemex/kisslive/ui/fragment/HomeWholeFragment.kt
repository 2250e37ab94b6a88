/*
 * Loads the home tab's data through an injected presenter and renders it as a small config row, a
 * large image banner and a row of tag tabs that each page to a room-list fragment. When a response
 * arrives, bindData queues those three render steps as tasks and runs them one per idle pass of
 * the main looper, so the work is spread across frames. The same two banners can also be redrawn
 * at any time from an EventBus event. Pull-to-refresh works until the first successful bind and is
 * then turned off. In onDestroyView the idle handler is removed and the bus subscription is
 * dropped.
 */
package com.bribemex.kisslive.ui.fragment

import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.os.MessageQueue
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import banner.DynamicEntry
import banner.MediaEntity
import cn.dranovel.simple_network_engine.other.DebugLog
import cn.dranovel.simple_network_engine.other.DebugLog.e
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.eventbus.EventWholeBannerRefresh
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.net.bean.resp.RespHomeWhole
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.presenter.PresenterTabHomeWhole
import com.bribemex.kisslive.presenter.view.ViewHomeWhole
import com.bribemex.kisslive.ui.activity.HomeCommonPopUpWindowActivity
import com.bribemex.kisslive.ui.adapter.BaseFragmentPagerAdapter
import com.bribemex.kisslive.ui.adapter.RoomTabConfigAdapter
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment
import com.bribemex.kisslive.ui.view.GlideImageLoader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.dp
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.visible
import com.linkdev.rtlviewpager.views.RtlViewPager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.oldbanner.OldBanner
import javax.inject.Inject
import net.lucode.hackware.magicindicator.MagicIndicator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.fragment_tab_home_whole)
class HomeWholeFragment                                                                                        : DaggerBaseFragment(), ViewHomeWhole {
    /**
     * Every call on the presenter is null-safe, so if injection did not happen no data is loaded
     * and no error is raised.
     */
    @JvmField
    @Inject
    var presenter: PresenterTabHomeWhole? = null
    /**
     * Kept in a field so that the spacing decoration is built and added only once; repeated banner
     * refreshes then do not stack extra margins.
     */
    var itemDecoration: RecyclerView.ItemDecoration? = null

    override fun initData() {

    }

    /**
     * Registration is checked first so that recreating the view does not register this subscriber
     * twice. Before any data arrives, the banner shows one null entry, which gives the default
     * drawable, and it rotates every 5000 ms.
     */
    override fun initView(view: View?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        requireView().findViewById<OldBanner?>(R.id.banner)?.setImageLoader(GlideImageLoader(resources.getDrawable(R.mipmap.ic_default_banner)))?.setImages(listOf<Any?>(null))?.setDelayTime(5000)?.start()
        requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.setOnRefreshListener {
            presenter?.loadData()
        }
        // This is the first load for the view; a pull-to-refresh runs the same call again.
        presenter?.loadData()
    }

    /**
     * A null response does nothing, so the refresh spinner is stopped here only for non-null data.
     */
    override fun bindData(whole: RespHomeWhole?) {
        whole?.run {

            requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.finishRefresh()
            // After the first successful bind, only the EventBus event can change the banners.
            requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.setEnableRefresh(false)
            // Each task renders one section. The tasks stay in this list until the idle handler
            // below runs and removes them.
            initTaskList = ArrayList()
            initTaskList.add(Runnable {
                refreshFirstBanner(firstBanner)
            })
            initTaskList.add(Runnable {
                refreshSecondBanner(secondBanner)
            })
            initTaskList.add(Runnable {
                // The array is sized to the tag count, or to 1 when the list is null. An empty
                // list gives a size of 0 and a null list gives one blank title, so in both cases
                // the indicator is hidden below.
                val titles = Array(roomTagList?.size ?: 1) { "" }
                val fragments: MutableList<Fragment> = ArrayList()
                roomTagList?.takeIf {
                    it.isNotEmpty()
                }?.run {
                    forEach {
                        titles[indexOf(it)] = it.tagName
                        val whatRoomFragment = WholeRoomListFragment(it.tagId)
                        // At this point fragments.size is the index the new page will take, so the
                        // guide flag goes to the page at defaultIndex. For example, with
                        // defaultIndex 2 the third tag's fragment gets it. The flag is then set to
                        // "2", so the guide is offered only once.
                        if (CommonInfoProvider.isNewUser == "1" && fragments.size == defaultIndex) {
                            val bundle = Bundle()
                            bundle.putBoolean("showGuide", true)
                            whatRoomFragment.setArguments(bundle)
                            CommonInfoProvider.isNewUser = "2"
                        }
                        fragments.add(whatRoomFragment)
                    }
                }
                // The tab indicator is shown only when there are two or more tags.
                if (titles.size > 1) {
                    requireView().findViewById<MagicIndicator?>(R.id.tagMagicIndicator)?.visible()
                    requireView().findViewById<MagicIndicator?>(R.id.tagMagicIndicator)?.setBadgeTitles(titles, resources.getColor(R.color.colorSecondary), resources.getColor(R.color.gray3), 16, 16, true, R.drawable.shape_secondary_24dp, ViewUtil.convertDIP2PX(context, 18), ViewUtil.convertDIP2PX(context, 4), true, 18)
                    requireView().findViewById<MagicIndicator?>(R.id.tagMagicIndicator)?.bindViewPager(requireView().findViewById<RtlViewPager>(R.id.viewPager))
                } else {
                    requireView().findViewById<MagicIndicator?>(R.id.tagMagicIndicator)?.gone()
                }
                requireView().findViewById<RtlViewPager?>(R.id.viewPager)?.adapter = BaseFragmentPagerAdapter(childFragmentManager, fragments)

                // Setting the limit to the page count keeps every tag page alive, so switching
                // tabs does not rebuild them.
                requireView().findViewById<ViewPager?>(R.id.viewPager)?.offscreenPageLimit = fragments.size

                requireView().findViewById<RtlViewPager?>(R.id.viewPager)?.addOnPageChangeListener(object :
                        ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    override fun onPageSelected(position: Int) {
                        // Reports the tagId of the selected page. This relies on the pages being
                        // in the same order as roomTagList.
                        behavior("全部", false, "房间列表", roomTagList[position].tagId)

                    }

                    override fun onPageScrollStateChanged(state: Int) {

                    }

                })
                // An out-of-range default falls back to the first page. For example, 3 tags with
                // defaultIndex 5 opens page 0.
                if (defaultIndex < fragments.size) {
                    requireView().findViewById<RtlViewPager?>(R.id.viewPager)?.currentItem = defaultIndex
                } else {
                    requireView().findViewById<RtlViewPager?>(R.id.viewPager)?.currentItem = 0
                }
            })

            // Runs one pending init task per idle pass and stays registered while tasks remain
            initTaskListIdleHandler = MessageQueue.IdleHandler {
                if (initTaskList.isNotEmpty()) {
                    val runnable = initTaskList[0]
                    runnable.run()
                    initTaskList.remove(runnable)
                }
                // Returning false makes the looper drop this handler. Three tasks therefore take
                // three idle passes, and the handler is removed after the third.
                return@IdleHandler initTaskList.isNotEmpty()
            }

            // myQueue is the queue of the calling thread, so bindData has to run on the main
            // thread for the tasks to touch views.
            val q = Looper.myQueue()
            q.addIdleHandler(initTaskListIdleHandler)

            e("DWBSYWGHSZIM", "_")
            // The pop-up activity is started only when dialog data is present, and a false return
            // from startActivity is logged as a failure.
            whole.dialogBanner?.let {
                if (DebugLog.logIsOpen)
                    e("DWBSYWGHSZIM", "有弹窗数据：${whole.dialogBanner.toJson()}")
                if (!HomeCommonPopUpWindowActivity.startActivity(activity, it))
                    e("DWBSYWGHSZIM", "启动弹窗失败！！！")
            } ?: e("DWBSYWGHSZIM", "没有弹窗数据 ！！！")
        }
    }

    /**
     * Both are assigned only in bindData, which is why onDestroyView checks isInitialized before
     * using the handler.
     */
    private lateinit var initTaskList: MutableList<Runnable>
    private lateinit var initTaskListIdleHandler: MessageQueue.IdleHandler

    /**
     * Redraws both banners right away instead of through the idle queue. It calls requireView, so
     * it relies on the subscription being dropped once the view is destroyed.
     */
    @Subscribe
    fun onEvent(event: EventWholeBannerRefresh) {
        refreshFirstBanner(event.firstBanner)
        refreshSecondBanner(event.secondBanner)
    }

    /**
     * Unregisters again here as well; the isRegistered check makes a second call harmless.
     */
    override fun onDetach() {
        super.onDetach()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroyView() {
        // Removing the handler stops any pending tasks from calling requireView after the view is
        // gone, which would throw.
        if (::initTaskListIdleHandler.isInitialized) {
            Looper.myQueue().removeIdleHandler(initTaskListIdleHandler)
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }


    /**
     * A null or empty list hides the config row; otherwise a new adapter replaces the old one.
     */
    private fun refreshFirstBanner(list: List<BannerEntity>?) {
        list?.takeIf {
            it.isNotEmpty()
        }?.let {
            requireView().findViewById<RecyclerView?>(R.id.configLay)?.visibility = View.VISIBLE
            val roomTabConfigAdapter = RoomTabConfigAdapter(it)
            roomTabConfigAdapter.setOnItemClickListener { adapter, view, position ->
                behavior("首页", true, "小banner")
                if (TouchUtil.isFastAction(500, "smallBanner")) {
                    R.string.click_fast.toastNow()
                    return@setOnItemClickListener
                }
                // The clicked item is read from the adapter's own data, so the position always
                // matches what is on screen.
                NavUtil.nav(context, adapter.data[position] as BannerEntity)
            }
            // Exactly four items are laid out as a single four-column grid row. Any other count,
            // for example 3 or 6, becomes a horizontal scrolling list.
            if (it.size == 4) {
                requireView().findViewById<RecyclerView?>(R.id.configLay)?.layoutManager = GridLayoutManager(context, 4, LinearLayoutManager.VERTICAL, false)
                roomTabConfigAdapter.isGrid = true
            } else {
                requireView().findViewById<RecyclerView?>(R.id.configLay)?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                roomTabConfigAdapter.isGrid = false
                if (itemDecoration == null) {
                    val margin = (10.dp).toInt()
                    itemDecoration = object : RecyclerView.ItemDecoration() {

                        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                            super.getItemOffsets(outRect, view, parent, state)
                            val position = parent.getChildAdapterPosition(view)
                            // Outer edges get the full margin and gaps between items get half on
                            // each side. With margin 10dp, the first item has 10 on the left and 5
                            // on the right, and neighbours are 10 apart. A single item matches
                            // position 0 first, so it gets 10 on the left and 5 on the right.
                            val last = (parent.adapter?.itemCount ?: 0) - 1
                            if (position == 0) {
                                outRect.set(margin, 0, margin / 2, 0)
                            } else if (position == last) {
                                outRect.set(margin / 2, 0, margin, 0)
                            } else {
                                outRect.set(margin / 2, 0, margin / 2, 0)
                            }
                        }
                    }
                    requireView().findViewById<RecyclerView?>(R.id.configLay)?.addItemDecoration(itemDecoration!!)
                }
            }
            requireView().findViewById<RecyclerView?>(R.id.configLay)?.adapter = roomTabConfigAdapter
            return
        }
        requireView().findViewById<RecyclerView?>(R.id.configLay)?.visibility = View.GONE
    }

    /**
     * Each banner entry becomes one MediaEntity, so banner positions line up with the list indices
     * used in the click handler. The image URLs are normalised in place on the original entities.
     */
    private fun refreshSecondBanner(list: List<BannerEntity>) {
        list?.takeIf {
            it.isNotEmpty()
        }?.let {
            val _list = list
            requireView().findViewById<OldBanner?>(R.id.banner)?.visibility = View.VISIBLE
            val mediaEntities = mutableListOf<MediaEntity>()
            it.forEach { bannerEntity ->
                val dynamicEntities = mutableListOf<DynamicEntry>()
                val mediaEntity = MediaEntity()
                bannerEntity.imageUrl = StringUtil.getImageUrl(bannerEntity.imageUrl, "")
                mediaEntity.url = bannerEntity.imageUrl
                bannerEntity.userList?.takeIf {
                    it.isNotEmpty()
                }?.forEach {
                    it.imgName = StringUtil.getImageUrl(it.imgName, "")
                    // A user whose transformer returns null is left out of that banner's dynamic
                    // list.
                    it.transformer(it)?.let { dg ->
                        dynamicEntities.add(dg)
                    }
                }
                mediaEntity.dynamicList = dynamicEntities
                mediaEntities.add(mediaEntity)
            }
            requireView().findViewById<OldBanner?>(R.id.banner)?.setOnBannerListener {
                behavior("首页", true, "大banner")
                // A second tap on the same key within 500 ms shows a toast instead of navigating.
                if (TouchUtil.isFastAction(500, "bigBanner")) {
                    R.string.click_fast.toastNow()
                    return@setOnBannerListener
                }
                NavUtil.nav(context, _list[it])
                track("first_page_banner_click")
            }
            requireView().findViewById<OldBanner?>(R.id.banner)?.update(mediaEntities)
            return
        }
        requireView().findViewById<OldBanner?>(R.id.banner)?.visibility = View.GONE
    }

    /**
     * Dismisses the loading dialog, which comes from the base fragment.
     */
    override fun hideLoading() {
        dismissLoadingDialog()
    }

    /**
     * Only stops the spinner; refresh stays enabled, so the user can pull to retry.
     */
    override fun loadError() {
        requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.finishRefresh()
    }

    /**
     * Shows the base fragment's loading dialog.
     */
    override fun showLoading() {
        showLoadingDialog()
    }

}
