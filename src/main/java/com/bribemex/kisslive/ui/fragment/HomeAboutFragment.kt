/*
 * Shows the user's own room card (return to it, or create one) above a pager of room lists with
 * one page per room tag. When the fragment becomes visible, the presenter loads data, and bindData
 * queues three UI steps: room card, tag indicator and pager. These steps run one per idle pass of
 * the looper. EventBus room-refresh events re-render the room card between initView and onDetach.
 * Tapping the card either resumes a background room the user created, or requests permissions and
 * opens a new room, guarded by the shared CommonInfoProvider.joinRoomAction value.
 */
package com.bribemex.kisslive.ui.fragment

import com.bribemex.kisslive.util.toast
import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Looper
import android.os.MessageQueue
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.eventbus.EventMyRoomRefresh
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.MyRoomEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespHomeAbout
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.presenter.PresenterTabHomeAbout
import com.bribemex.kisslive.presenter.view.ViewHomeAbout
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.BaseFragmentPagerAdapter
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment
import com.bribemex.kisslive.ui.view.floatingview.FloatingView
import com.bribemex.kisslive.ui.widget.TouchDownConstraintLayout
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.BluetoothUtils
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.loadUrlWithSize
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.ViewUtil
import io.reactivex.Observable
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_tab_home_about.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import android.os.MessageQueue.IdleHandler

@Layout(R.layout.fragment_tab_home_about)
class HomeAboutFragment : DaggerBaseFragment(), ViewHomeAbout {
    /**
     * Reassigned on every non-null bindData; once initialized it also tells onSupportVisible that
     * data has arrived.
     */
    private lateinit var initTaskList: MutableList<Runnable>
    /**
     * Drains initTaskList one task per idle callback and stays on the queue until it returns
     * false.
     */
    private lateinit var initTaskListIdleHandler: IdleHandler
    /**
     * Filled only from the response's guide map under the "clickText" key.
     */
    private var guideText: String? = null

    @JvmField
    @Inject
    var presenter: PresenterTabHomeAbout? = null

    override fun initView(convertView: View?) {
        // The check avoids EventBus throwing on a second registration if initView runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @Subscribe
    fun onEvent(event: EventMyRoomRefresh) {
        // A null entity in the event switches the card to the create layout.
        refreshRoomView(event.myRoomEntity)
    }

    override fun initData() {
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun loadError() {
    }

    override fun onDetach() {
        super.onDetach()
        // Pairs with the registration in initView so the fragment stops receiving events after
        // detaching.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Requests data on every visibility until one non-null bindData has run; later revisits do
        // not reload.
        if (!::initTaskList.isInitialized) {
            presenter?.loadData()
        }
    }

    override fun bindData(bean: RespHomeAbout?) {
        // A null response leaves initTaskList uninitialized, so the next onSupportVisible asks the
        // presenter again.
        if (bean == null) return
        bean.guide?.let {
            if (it.containsKey("clickText")) {
                guideText = it["clickText"]
            }
        }
        // Initialization steps run one by one while the main looper is idle
        initTaskList = mutableListOf()
        initTaskList.add(Runnable {
            refreshRoomView(bean.myRoom)
        })
        initTaskList.add(Runnable {
            //头部tag
            val tagList = bean.roomTagList
            // A null list gives count 1 and an empty list gives 0, so the indicator is hidden in
            // both cases; three tags give three titles and show it.
            val count = tagList?.size ?: 1
            var tagTitleArray = Array(count) { "" }
            if (!tagList.isNullOrEmpty()) {
                tagList.forEach {
                    // If two entries compare equal, indexOf returns the first index for both, and
                    // the later slot keeps its empty title.
                    val index = tagList.indexOf(it)
                    tagTitleArray[index] = it.tagName
                }
            }
            // The indicator is shown only for two or more tags; a single tag still gets a pager
            // page but no tab strip.
            if (count > 1) {
                tagMagicIndicator?.visible()
                tagMagicIndicator?.setBadgeTitles(
                    tagTitleArray,
                    Color.parseColor("#292929"),
                    Color.parseColor("#222426"),
                    16,
                    14,
                    true,
                    R.drawable.shape_292929_2,
                    ViewUtil.convertDIP2PX(context, 10),
                    ViewUtil.convertDIP2PX(context, 4),
                    true,
                    18
                )
                tagMagicIndicator?.bindViewPager(viewPager)
            } else {
                tagMagicIndicator?.gone()
            }
        })
        initTaskList.add(Runnable {
            val fragmentList = mutableListOf<Fragment>()
            val tagList = bean.roomTagList
            if (!tagList.isNullOrEmpty()) {
                tagList.forEach {
                    // Pages follow tag order, so pager position n corresponds to roomTagList[n],
                    // which onPageSelected relies on.
                    fragmentList.add(AboutRoomListFragment(it.tagId))
                }
            }
            viewPager?.adapter =
                BaseFragmentPagerAdapter(childFragmentManager, fragmentList)
            // Keeps every tag page alive while swiping; with no tags the value is 0, which
            // ViewPager raises to its default minimum of 1.
            viewPager?.offscreenPageLimit = fragmentList.size
            viewPager?.addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Reports the selected tab with that tag's id; any exception from the lookup or
                // upload is swallowed.
                override fun onPageSelected(position: Int) {
                    try {
                        AppApi.uploadBehavior(
                            "关于",
                            "",
                            "点击",
                            "room",
                            bean.roomTagList[position].tagId
                        )
                    } catch (e: Exception) {
                    }
                }

            })
            // A defaultIndex of 2 with three pages selects the third page; 5 with three pages
            // falls back to page 0.
            if (bean.defaultIndex < fragmentList.size) {
                viewPager?.currentItem = bean.defaultIndex
            } else {
                viewPager?.currentItem = 0
            }
        })
        // Each pass runs only the head task, then removes it. Returning true while tasks remain
        // keeps the handler registered, so three tasks take three idle passes and the handler
        // removes itself after the last.
        initTaskListIdleHandler = IdleHandler {
            if (initTaskList.isNotEmpty()) {
                val runnable = initTaskList[0]
                runnable.run()
                initTaskList.remove(runnable)
            }
            initTaskList.isNotEmpty()
        }
        // Uses the queue of the thread calling bindData. A second bindData adds another handler,
        // and both handlers read the same newly assigned list.
        Looper.myQueue().addIdleHandler(initTaskListIdleHandler)
    }

    @SuppressLint("AutoDispose")
    private fun openRoom() {
        try {
        val activity = this.context
        if (activity == null) {
            return
        }
        // The tap is reported before any permission handling, so it is logged even if the user
        // later denies access.
        AppApi.uploadBehavior("首页", null, "点击", "new room")

        var needRequestPermissions: Boolean
        var permissionSubscribe: Observable<Boolean>
        if (BluetoothUtils.hasBluetoothAudioDevice(activity)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                needRequestPermissions = (activity as BaseActivity).checkPermissions(
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT
                )
                permissionSubscribe = (activity as BaseActivity).permissions.request(
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT
                )
            } else {
                needRequestPermissions = (activity as BaseActivity).checkPermissions(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                permissionSubscribe = (activity as BaseActivity).permissions.request(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            }
        } else {
            needRequestPermissions =
                (activity as BaseActivity).checkPermissions(Manifest.permission.RECORD_AUDIO)
            permissionSubscribe =
                (activity as BaseActivity).permissions.request(
                    Manifest.permission.RECORD_AUDIO
                )
        }

        // When checkPermissions returns true, navigation happens without subscribing. Otherwise
        // the request observable runs through threadOnIOMain, and the room opens only on a true
        // result; a denial shows the recording-permission toast.
        if (!needRequestPermissions) {
            permissionSubscribe.compose(RxSchedulersHelper.threadOnIOMain()).subscribe { aBoolean ->
                if (aBoolean == true) {
                    // Setting joinRoomAction to "open" before navigating stops a second tap from
                    // opening the room again; nothing in this file resets it.
                    if (CommonInfoProvider.joinRoomAction != "open") {
                        CommonInfoProvider.joinRoomAction = "open"
                        Navigator.nav2OpenRoom(context)
                    }
                } else {
                    (context?.resources?.getString(R.string.recording_permission)).toast()
                }
            }
        } else {
            if (CommonInfoProvider.joinRoomAction != "open") {
                CommonInfoProvider.joinRoomAction = "open"
                Navigator.nav2OpenRoom(context)
            }
        }
        } catch (e: Exception) {
        }
    }

    /**
     * A non-null entity shows the return card and a null one shows the create card; each call
     * replaces the click listener on the visible card.
     */
    private fun refreshRoomView(myRoomEntity: MyRoomEntity?) {
        if (myRoomEntity != null) {
            createLay?.gone()
            returnLay?.visible()
            returnLay?.setOnClickListener {
                // isFastClick drops rapid repeat taps before any navigation happens.
                if (TouchUtil.isFastClick()) {
                    return@setOnClickListener
                }
                // Resumes the existing room only when one is in the back task and the current user
                // is its creator, then removes the floating view. Otherwise it goes through
                // openRoom's permission flow.
                if (CommonInfoProvider.hasRoomInBackTask && RoomDataCenter.instance
                        .isRoomCreator()
                ) {
                    try {
                        Navigator.nav2ReturnRoom(context)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    FloatingView.getInstance().remove()
                } else {
                    openRoom()
                }
            }
            roomCoverIv?.loadUrlWithSize(myRoomEntity.roomCorver, "_100x100_50_100")
            roomNameTv?.text = myRoomEntity.roomName
            roomDescTv?.text = myRoomEntity.roomAnnouncement
            // A blank online count keeps whatever text the view already shows.
            if (!myRoomEntity.onlineNum.isNullOrBlank()) {
                roomUserTv?.text = myRoomEntity.onlineNum
            }
            Loader.load(R.mipmap.bg_home_return_room, returnLayBg)
            // The corner tag's tilt is mirrored when AppUtil.isAr() is true.
            if (AppUtil.isAr()) {
                tagMine?.rotation = -45f
            } else {
                tagMine?.rotation = 45f
            }
        } else {
            createLay?.visible()
            returnLay?.gone()
            createLay?.setOnClickListener {
                if (TouchUtil.isFastClick()) {
                    return@setOnClickListener
                }
                // Navigation happens before the behavior upload, so the report is sent after the
                // create screen is requested.
                Navigator.nav2CreateRoom(context)
                AppApi.uploadBehavior("关于", "", "点击", "创建房间")
            }
        }
    }
}
