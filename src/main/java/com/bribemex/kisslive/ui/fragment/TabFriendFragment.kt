/*
 * Hosts the friend tab: a pager of match and nearby pages whose order and start page come from a
 * server config, with a tab indicator above it. initData registers for EventBus and calls
 * loadConfig, whose response, or its failure, reaches bindPage. bindPage builds a new
 * FriendPagerAdapter, fills it with pages and titles, wires the MagicIndicator to the ViewPager,
 * selects the start page and picks the half or full background. The filter button and the
 * page-change listener both find pages through FriendPagerAdapter.getFragment, so they act only
 * once bindPage has set the adapter, and onDestroy undoes the EventBus registration.
 */
package com.bribemex.kisslive.ui.fragment

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.indicator.util.DataPageChangeListener
import app.indicator.util.MagicIndicatorBinder
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.eventbus.EventRingToggleChanged
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.FriendMatchApi
import com.bribemex.kisslive.net.bean.resp.RespFriendPageConfig
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.dp
import com.bribemex.kisslive.util.dpInt
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.linkdev.rtlviewpager.views.RtlViewPager
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.ArrayList

@Layout(R.layout.fragment_tab_friend)
class TabFriendFragment: BaseFragment() {

    override fun initView(view: View?) {
        requireView().findViewById<SystemBarPlaceHolder>(R.id.systemBar)?.initHeight()

        // Tapping the filter button forwards to the visible page's showFilter. Until bindPage has
        // installed a FriendPagerAdapter, the cast yields null and the tap does nothing.
        requireView().findViewById<TouchDownImageView>(R.id.screeningIv)?.setOnClickListener {
            // 显示当前页的筛选
            val currentItem = requireView().findViewById<RtlViewPager>(R.id.viewPager)?.currentItem
                ?: return@setOnClickListener
            // Any exception from the lookup or from showFilter is only logged, so a failed tap
            // leaves the screen as it was.
            try {
                val fragment =
                    (requireView().findViewById<RtlViewPager>(R.id.viewPager)?.adapter as? FriendPagerAdapter)?.getFragment(currentItem)
                if(fragment is NearbyFragment){
                    fragment.showFilter()
                } else if(fragment is FriendMatchFragment){
                    fragment.showFilter()
                }

            }catch (e:Exception){
                e.message.log()
            }

        }
    }


    /**
     * Keeps its own list of page fragments in the order they were added, and serves both the pager
     * and getFragment from it. The constructor argument 1 is FragmentPagerAdapter's
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the page on screen reaches RESUMED and the
     * others stop at STARTED.
     */
    class FriendPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, 1) {
        private val fragmentList: MutableList<BaseFragment> = ArrayList()

        fun addFragment(fragment: BaseFragment) {
            fragmentList.add(fragment)
        }

        /**
         * Bounds-checked lookup that returns null for any index outside 0 until size. For example,
         * with two pages, -1 or 2 give null, where getItem would throw.
         */
        fun getFragment(index:Int): BaseFragment? {
            if (index in 0 until fragmentList.size) {
                return fragmentList[index]
            }
            return null
        }

        /**
         * The pager asks only for positions below getCount; an index out of range throws
         * IndexOutOfBoundsException here.
         */
        override fun getItem(position: Int): BaseFragment {
            return fragmentList[position]
        }

        /**
         * The base class reuses a fragment the FragmentManager already holds under this pager's
         * tag, for example after recreation, instead of calling getItem. Swapping the list entry
         * for that instance keeps getFragment returning the fragment actually shown, not one that
         * was never attached.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position)
            if (fragment is BaseFragment) fragmentList[position] = fragment
            return fragment
        }

        /**
         * Empties the page list, so getCount drops to 0 and getFragment returns null for every
         * index.
         */
        fun clear(){
            fragmentList.clear()
        }

        override fun getCount(): Int {
            return fragmentList.size
        }
    }


    /**
     * EventBus.register throws if this object is already registered, hence the check.
     */
    override fun initData() {
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }

        loadConfig()
    }

    /**
     * Sends the ring on/off choice to the server. The local toggle in CommonInfoProvider and the
     * confirming toast change only after success, while both failure paths just toast the error.
     * The loading dialog is dismissed on each of the three callbacks, and AutoDispose disposes the
     * subscription at the matching lifecycle end event.
     */
    private fun ringSetting(toggle:Boolean) {
        // 响铃设置
        showLoadingDialog()
        FriendMatchApi.ringSetting(toggle)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
            .subscribe(object :DefaultSubscriber<Any>(){
                override fun onSuccess(t: Any?) {
                    dismissLoadingDialog()
                    CommonInfoProvider.setRingToggle(toggle)
                    (if(toggle) context?.getString(R.string.sweet_open) else context?.getString(R.string.sweet_close)).toastNow()
                }
                override fun onNetError(msg: String?) {
                    R.string.net_error.toastNow()
                    dismissLoadingDialog()
                }
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    msg.toastNow()
                    dismissLoadingDialog()
                }
            })

    }

    /**
     * Switches the ring off on the server until one such call succeeds. decodePrimitive gives null
     * when the key was never stored, and null counts like false. The flag is written only in
     * onSuccess, so after a failure the next call sends the request again, while after a success
     * later calls send nothing.
     */
    private fun shouldDismissRing(){
        val br = MMKVUtil.instance.decodePrimitive(
            "ringIvGoneNetIsTrue",
            Boolean::class.java
        )
        if (br == null || !br) {
            FriendMatchApi.ringSetting(false)
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
                .subscribe(object : DefaultSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        MMKVUtil.instance
                            .encodePrimitive("ringIvGoneNetIsTrue", true)
                    }
                    override fun onNetError(msg: String?) {
                        R.string.net_error.toastNow()
                    }
                    override fun onApiError(code: Int, msg: String?, data: Any?) {
                        msg.toastNow()
                    }
                })
        }
    }


    @Subscribe
    fun onEvent(event: EventRingToggleChanged) {
    }


    /**
     * Both failure paths fall back to the built-in two pages, starting at index 0. On success a
     * missing defaultIndex becomes 1, so a response with neither a page list nor an index opens on
     * the nearby page, which is index 1 of the default order.
     */
    fun loadConfig(){
        AppApi.getFriendPageConfig().`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
            .subscribe(object : DefaultSubscriber<RespFriendPageConfig>() {

                override fun onNetError(msg: String?) {
                    bindPage(null,0)
                }

                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    bindPage(null,0)
                }

                override fun onSuccess(t: RespFriendPageConfig?) {
                    bindPage(t?.pageConfig,t?.defaultIndex?:1)
                }
            })

    }

    /**
     * Builds everything anew on each call: a new adapter, a new navigator and one more page-change
     * listener on the same ViewPager. In both branches each title is added together with its page,
     * so title i names page i and the indicator count equals the page count.
     */
    private fun bindPage(pageKeys:List<String>?,defaultIndex:Int){
        val fragmentPagerAdapter = FriendPagerAdapter(childFragmentManager)
        // A null or empty list gives the fixed order: match page first, nearby second.
        if(pageKeys.isNullOrEmpty()){
            // 默认
            fragmentPagerAdapter.addFragment(FriendMatchFragment())
            fragmentPagerAdapter.addFragment(NearbyFragment())
            // A title is null when the fragment has no context at this moment.
            val titles = arrayOf(context?.resources?.getString(R.string.matching_friend),context?.resources?.getString(R.string.tab_nearby))

            val mNavigator = requireView().findViewById<MagicIndicator>(R.id.indicator)
            mNavigator?.run {
                val horizontalPaddingDP = 25
                val horizontalPaddingPX = horizontalPaddingDP.dpInt
                setBackgroundResource(R.mipmap.bg_indicator_gray)
                val commonNavigator = CommonNavigator(context)
                // WrapPagerIndicator draws a filled shape around the selected title, widened by
                // horizontalPadding. ClipPagerTitleView draws the part of its text under that
                // shape in clipColor, here white over the fill.
                commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
                    override fun getCount(): Int {
                        return titles.size
                    }

                    override fun getIndicator(context: Context): DataPageChangeListener? {
                        return WrapPagerIndicator(context).apply {
                            this.horizontalPadding = horizontalPaddingPX
                            this.verticalPadding = 7.dpInt
                            this.fillColor = Color.parseColor("#2896EE")
                        }
                    }

                    override fun getTitleView(context: Context?, i: Int): IPagerTitleView? {
                        return ClipPagerTitleView(context).apply {
                            this.text = titles[i]
                            this.textColor = Color.parseColor("#292929")
                            this.clipColor = Color.WHITE
                            this.requestLayout()
                            this.textSize = 15.dp
                            this.setPadding(horizontalPaddingPX, 0, horizontalPaddingPX, 0)
                            // Tapping title i selects page i, which is correct because titles and
                            // pages were added in the same order.
                            this.setOnClickListener {
                                requireView().findViewById<RtlViewPager>(R.id.viewPager)?.currentItem = i
                            }
                        }
                    }
                })
                this.navigator = commonNavigator
                MagicIndicatorBinder.bindToViewPager(
                    this,
                    requireView().findViewById<RtlViewPager>(R.id.viewPager)
                )
            }
        }else{
            // 根据后台配置进行修改
            DebugLog.e("PAARDUCKPBEX", "_")
            DebugLog.e("PAARDUCKPBEX", "TabFriendFragment : bindPage --> ")
            val titles = ArrayList<String?>()
            // Duplicates are not filtered. For example, ["nearby", "chat", "nearby"] gives two
            // nearby pages with two nearby titles. A list made only of unknown keys leaves the
            // pager with no pages at all.
            keys@ for(key in pageKeys){
                // Each title is appended together with its page. Only "friendMatch" and "nearby"
                // add a page, so any other key gets no title and no page.
                titles.add(when(key){
                    "friendMatch"->{
                        val f = FriendMatchFragment()
                        fragmentPagerAdapter.addFragment(f)
                        context?.resources?.getString(R.string.matching_friend)
                    }
                    "nearby"->{
                        val f = NearbyFragment()
                        fragmentPagerAdapter.addFragment(f)
                        context?.resources?.getString(R.string.tab_nearby)
                    }
                    else->continue@keys
                })
            }

            val mNavigator = requireView().findViewById<MagicIndicator>(R.id.indicator)
            // Same indicator and title setup as the default branch; only the titles list differs.
            mNavigator?.run {
                val horizontalPaddingDP = 25
                val horizontalPaddingPX = horizontalPaddingDP.dpInt
                setBackgroundResource(R.mipmap.bg_indicator_gray)
                val commonNavigator = CommonNavigator(context)
                commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
                    override fun getCount(): Int {
                        return titles.size
                    }

                    override fun getIndicator(context: Context): DataPageChangeListener? {
                        return WrapPagerIndicator(context).apply {
                            this.horizontalPadding = horizontalPaddingPX
                            this.verticalPadding = 7.dpInt
                            this.fillColor = Color.parseColor("#2896EE")
                        }
                    }

                    override fun getTitleView(context: Context?, i: Int): IPagerTitleView? {
                        return ClipPagerTitleView(context).apply {
                            this.text = titles[i]
                            this.textColor = Color.parseColor("#292929")
                            this.clipColor = Color.WHITE
                            this.requestLayout()
                            this.textSize = 15.dp
                            this.setPadding(horizontalPaddingPX, 0, horizontalPaddingPX, 0)
                            this.setOnClickListener {
                                requireView().findViewById<RtlViewPager>(R.id.viewPager)?.currentItem = i
                            }
                        }
                    }
                })
                this.navigator = commonNavigator
                MagicIndicatorBinder.bindToViewPager(
                    this,
                    requireView().findViewById<RtlViewPager>(R.id.viewPager)
                )
            }

        }
        // The adapter must be set before currentItem, because ViewPager ignores a selection while
        // it has no adapter.
        requireView().findViewById<RtlViewPager>(R.id.viewPager)?.adapter = fragmentPagerAdapter

        // ViewPager clamps the index into range, so defaultIndex 3 with two pages shows page 1,
        // and -1 shows page 0.
        requireView().findViewById<RtlViewPager>(R.id.viewPager)?.currentItem = defaultIndex

        // The listener is added only after the start page is chosen, so the start page's
        // background is set here by hand. Nearby gets the half background; anything else gets the
        // full one, including the match page or a null from getFragment for a negative index. For
        // defaultIndex 2 or more, neither background is touched here, even though the pager clamps
        // to an existing page.
        if(defaultIndex<2){
            (fragmentPagerAdapter.getFragment(defaultIndex) as? NearbyFragment)?.also {
                requireView().findViewById<ImageView>(R.id.tabFriendHalfBg)?.visible()
                requireView().findViewById<AppCompatImageView>(R.id.tabFriendFullBg)?.gone()
            } ?: let {
                requireView().findViewById<ImageView>(R.id.tabFriendHalfBg)?.gone()
                requireView().findViewById<AppCompatImageView>(R.id.tabFriendFullBg)?.visible()
            }
        }

        // Each later page change repeats the background choice for the new page and reports a
        // click through uploadBehavior. On the match page it also calls tryShowGuide.
        requireView().findViewById<RtlViewPager>(R.id.viewPager)
            ?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    val fragment = (fragmentPagerAdapter.getFragment(position))
                    if(fragment is NearbyFragment){
                        requireView().findViewById<ImageView>(R.id.tabFriendHalfBg)?.visible()
                        requireView().findViewById<AppCompatImageView>(R.id.tabFriendFullBg)?.gone()
                        AppApi.uploadBehavior("交友广场",null,"点击","附近的人")
                    }else if(fragment is FriendMatchFragment){
                        requireView().findViewById<ImageView>(R.id.tabFriendHalfBg)?.gone()
                        requireView().findViewById<AppCompatImageView>(R.id.tabFriendFullBg)?.visible()
                        fragment.tryShowGuide()
                        AppApi.uploadBehavior("交友广场",null,"点击","匹配交友")
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                }

            })
    }

    /**
     * Unregisters only if initData registered, matching the check there.
     */
    override fun onDestroy() {
        super.onDestroy()
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
    }

}
