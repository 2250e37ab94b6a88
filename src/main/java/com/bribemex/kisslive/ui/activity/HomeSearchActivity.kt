/*
 * Runs the home search screen, where one layout switches between a search-history tag list and a
 * result list of rooms and users. A submit from the search view or a tap on a history tag goes
 * through checkInput, which starts the presenter's search and saves the query to history.
 * searchResults then swaps the history views for the result panel, and showSearchHistory fills the
 * tag list. The history list instance is shared by the tag adapter and presenter.saveHistory, and
 * back presses step from results to history before leaving.
 */
package com.bribemex.kisslive.ui.activity

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.HomeSearchCache
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.model.SearchEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespHomeSearch
import com.bribemex.kisslive.presenter.PresenterHomeSearch
import com.bribemex.kisslive.presenter.view.ViewHomeSearch
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.adapter.HomeSearchAdapter
import com.bribemex.kisslive.ui.adapter.HomeSearchTagAdapter
import com.bribemex.kisslive.ui.widget.SearchView
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.mmkv.InfoCacheUtil
import com.bribemex.kisslive.util.visible
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_home_search.*
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.activity_home_search)
class HomeSearchActivity : DaggerBaseActivity(), ViewHomeSearch {

    /**
     * Injected by Dagger; every use is a safe call, so an uninjected presenter silently does
     * nothing.
     */
    @Inject
    @JvmField
    var presenter: PresenterHomeSearch? = null

    /**
     * Backing list handed to HomeSearchAdapter; each entry is tagged 0 for a room result or 1 for
     * a user result by searchResults.
     */
    private val mList: ArrayList<MultiItemEntity> = ArrayList()
    private var mAdapter: HomeSearchAdapter? = null
    private var historyAdapter: HomeSearchTagAdapter? = null

    /**
     * This single instance is held by the tag adapter and passed to presenter.saveHistory, so it
     * is cleared and refilled in place and never replaced.
     */
    private var mHistorySearchList: ArrayList<String> = ArrayList()

    override fun getLifecycleOwner(): Lifecycle {
        return lifecycle
    }


    override fun initView() {
        setupSystemBar()
        systemHolder.initHeight()
        searchView?.setHint(resources.getString(R.string.home_search_hint))
        // With realtime search off, only an explicit submit reaches onSearch; its text argument is
        // ignored because checkInput reads the edit text itself.
        searchView?.setRealtimeSearch(false)
        searchView?.setOnSearchListener(object : SearchView.OnSearchListener {
            override fun onSearch(text: String?) {
                checkInput()
            }
        })

        backIv.setOnClickListener {
            onBackPressedSupport()
        }
    }

    override fun onBackPressedSupport() {
        // Back is handled in steps: first hide a visible keyboard, then return from the result
        // panel to the history views, and only otherwise leave the screen.
        if (window.attributes.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        } else if (mRlResult.visibility == View.VISIBLE) {
            mRlResult?.gone()
            historyTitleTv?.visible()
            historyClearIv?.visible()
            mRlHistory?.visible()
        } else {
            super.onBackPressedSupport()
        }
    }

    override fun initData() {
        //初始搜索结果列表
        mAdapter = HomeSearchAdapter(mList)
        //点击搜索结果的 Item
        mAdapter!!.setOnItemClickListener { _, _, position ->
            val multiItemEntity = mAdapter!!.data[position]
            // The entry type picks the action: 0 posts an EventJoinRoom built from the
            // SearchEntity, with missing string fields sent as "", and 1 opens that user's
            // profile.
            when (multiItemEntity.type) {
                //搜索的直播间结果
                0 -> {
                    EventBus.getDefault().post(
                        EventJoinRoom(
                            (multiItemEntity.obj as? SearchEntity)?.roomId,
                            (multiItemEntity.obj as? SearchEntity)?.roomCover ?: "",
                            (multiItemEntity.obj as? SearchEntity)?.roomName ?: "",
                            (multiItemEntity.obj as? SearchEntity)?.identityId ?: "",
                            (multiItemEntity.obj as? SearchEntity)?.topicId ?: "",
                            (multiItemEntity.obj as? SearchEntity)?.chatRoomBgImg ?: "",
                            (multiItemEntity.obj as? SearchEntity)?.chatRoomGifBgImg ?: ""
                        )
                    )

                    // The screen closes right after posting, so joining the room is left to
                    // whichever EventBus subscriber receives the event.
                    finishActivity()
                }
                //搜索的用户结果
                1 -> {
                    Navigator.navToProfile(
                        context(),
                        (multiItemEntity.obj as SearchEntity).userId
                    )
                }
            }

        }
        mRcvResult.layoutManager = LinearLayoutManager(mContext)
        mRcvResult.adapter = mAdapter
        mRcvResult?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Only the top offset is set, to 0 for the first row and 14dp for the rest, so the
                // gap appears between rows only: position 0 gets 0 and position 3 gets 14dp.
                outRect.set(
                    0,
                    if (parent.getChildAdapterPosition(view) == 0) 0 else getDpInt(14),
                    0,
                    0
                )
            }
        })

        //搜索记录
        historyAdapter = HomeSearchTagAdapter(this)
        historyAdapter?.data = mHistorySearchList
        // Tapping a tag writes that term into the search field and then takes the same path as a
        // submit.
        mRlHistory.setOnTagClickListener { _, _, position ->
            searchView?.getEditText()?.setText(mHistorySearchList[position])
            checkInput()
        }
        mRlHistory.adapter = historyAdapter

        //点击清空历史
        historyClearIv.setOnClickListener {
            DialogProvider.showCommonDialog(getString(R.string.home_search_clear),
                getString(R.string.confirm),
                getString(R.string.cancel),
                object : CommonDialog.ConfirmCallback {
                    // Confirming wipes both the stored and in-memory history and hides the result
                    // panel; the history title and clear icon stay as they are.
                    override fun onConfirm() {
                        deleteHistory()
                        mRlResult.visibility = View.GONE
                    }
                },
                null
            ).show(
                supportFragmentManager,
                "clearSearchHistoryDialog",
                this@HomeSearchActivity
            )
        }

        // Asks the presenter for stored history; showSearchHistory is the view method that
        // receives a history list.
        presenter?.loadHistory()
    }

    /**
     * 搜索按钮点击事件
     */
    private fun checkInput() {
        // Trimming means input made only of spaces counts as empty, and empty input only closes
        // the keyboard.
        val edit: String = searchView?.getEditText()?.text.toString().trim()
        if (!TextUtils.isEmpty(edit)) {
            presenter?.doHomeSearchByUseId(edit)

            //保存输入内容
            presenter?.saveHistory(edit, mHistorySearchList)
            // Each non-empty search also reports a behavior event that carries the query text.
            AppApi.uploadBehavior("首页", null, "点击", "search", edit)
        } else {
            ViewUtil.closeInputWindow(mContext)
        }
    }

    internal fun deleteHistory() {
        // Persists an empty HomeSearchCache and then clears the shared list and reassigns it to
        // the adapter, so the tags disappear.
        InfoCacheUtil.infoCacheWrite(HomeSearchCache().apply {
            cache = ArrayList()
        })
        mHistorySearchList.clear()
        historyAdapter?.data = mHistorySearchList
    }

    private fun hideEmpty() {
        mRcvResult.visibility = View.VISIBLE
        noSearchCl.visibility = View.GONE
    }

    /**
     * Shows the history views together with the no-result panel and empties mList while the result
     * list is hidden.
     */
    private fun showEmpty() {
        historyTitleTv?.visible()
        historyClearIv?.visible()
        mRlHistory?.visible()

        mList.clear()
        mRcvResult.visibility = View.GONE
        noSearchCl.visibility = View.VISIBLE
    }

    /**
     * Any response first switches the screen into result mode by showing the result panel and
     * hiding the history title, clear icon and tags.
     */
    override fun searchResults(value: RespHomeSearch) {
        mRlResult?.visible()
        historyTitleTv?.gone()
        historyClearIv?.gone()
        mRlHistory?.gone()

        //如果列表为空显示为没有结果的提示界面
        if (!value.content.isNullOrEmpty()) {
            hideEmpty()
            mList.clear()
            value.content?.let { content ->
                for (entity in content) {
                    // Only objType "room" maps to type 0; any other value, including null, becomes
                    // type 1, so "room" opens a room and "user" opens a profile.
                    if ("room" == entity.objType) {
                        val multiItemEntity =
                            MultiItemEntity(0, entity as Any)
                        mList.add(multiItemEntity)
                    } else {
                        val multiItemEntity =
                            MultiItemEntity(1, entity as Any)
                        mList.add(multiItemEntity)
                    }
                }
            }
            // A full refresh is used because the list was cleared and rebuilt from the response.
            mAdapter?.notifyDataSetChanged()
        } else {
            showEmpty()
        }
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun showSearchHistory(historyList: List<String>) {
        // Copies into the existing instance rather than assigning a new list, so the adapter and
        // saveHistory keep seeing the same object.
        mHistorySearchList.clear()
        mHistorySearchList.addAll(historyList)
        historyAdapter?.data = mHistorySearchList
    }

    override fun hideSearchHistory() {
        // Only the tag list is hidden; the history title and clear icon are left unchanged.
        mRlHistory?.gone()
    }

    override fun context(): Context {
        return mContext
    }
}
