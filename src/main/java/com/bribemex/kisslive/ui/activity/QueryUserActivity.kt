/*
 * Runs a user search screen: typed searches and tapped history tags both go through checkInput,
 * which asks PresenterQueryUser to search by id and save the keyword. The presenter answers
 * through the ViewQueryUser callbacks, which rebuild the result list or the history tags. Results
 * and history share one screen: showing results hides the history widgets, and back press swaps
 * them back before leaving. The presenter is built in initView and used in initData, so initView
 * must run first or the initial history load is skipped.
 */
package com.bribemex.kisslive.ui.activity

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.QueryUserSearchCache
import com.bribemex.kisslive.model.SearchEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.bean.resp.RespHomeSearch
import com.bribemex.kisslive.presenter.PresenterQueryUser
import com.bribemex.kisslive.presenter.view.ViewQueryUser
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.HomeSearchTagAdapter
import com.bribemex.kisslive.ui.adapter.QueryUserAdapter
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.view.flowlayout.FlowTagLayout
import com.bribemex.kisslive.ui.widget.SearchView
import com.bribemex.kisslive.ui.widget.SearchViewNew
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.InfoCacheUtil

/**
 * 搜索Id
 */
@Layout(R.layout.activity_home_search)
class QueryUserActivity : BaseActivity(), ViewQueryUser {

    /**
     * 搜索历史列表
     */
    private var mHistorySearchList: ArrayList<String> = arrayListOf()

    /**
     * 搜索历史适配器
     */
    private var historyAdapter: HomeSearchTagAdapter? = null

    /**
     * Backing list given to QueryUserAdapter. searchResults refills it in place and then notifies,
     * so it must stay the same instance.
     */
    private val mList = arrayListOf<SearchEntity>()
    private var mAdapter: QueryUserAdapter? = null

    /**
     * Null until initView builds it. Every call goes through ?., so earlier calls are skipped
     * rather than failing.
     */
    var presenter: PresenterQueryUser? = null
    /**
     * Both values come from intent extras in initView and are passed unchanged to giveAway. A
     * missing prop id leaves an empty string, and a missing count leaves 1.
     */
    var tagGivePropId: String = ""
    var tagGiveNum: Int = 1

    /**
     * Reads whatever is in the search box, so a tapped history tag first writes its text there. A
     * keyword of only spaces trims to empty, which shows the no-result view and closes the
     * keyboard instead of searching.
     */
    private fun checkInput() {
        val searchViewNew = findViewById<SearchViewNew>(R.id.searchView)
        var keyword =
            searchViewNew?.getEditText()?.getText().toString().trim().toString()
        if (!TextUtils.isEmpty(keyword)) {
            presenter?.doHomeSearchByUseId(keyword)
            presenter?.saveHistory(keyword, mHistorySearchList)
        } else {
            showEmpty()
                ViewUtil.closeInputWindow(mContext)
        }
    }

    /**
     * 清除搜索历史
     */
    fun deleteHistory() {
        // Overwrites the stored history with a fresh QueryUserSearchCache, then empties the
        // in-memory list and refreshes the tags so screen and storage agree.
        InfoCacheUtil.infoCacheWrite(QueryUserSearchCache())
        mHistorySearchList.clear()
        historyAdapter?.setData(mHistorySearchList)
    }


    private fun hideEmpty() {
        findViewById<RecyclerView>(R.id.mRcvResult).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.noSearchCl).visibility = View.GONE

    }

    /**
     * Clears mList without notifying the adapter; the list is hidden here, and the next non-empty
     * result notifies it.
     */
    private fun showEmpty() {
        mList.clear()
        findViewById<RecyclerView>(R.id.mRcvResult).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.noSearchCl).visibility = View.VISIBLE

    }

    override fun initData() {

        mAdapter = QueryUserAdapter(mList)
        // Takes the entry at the clicked position from the adapter's data and opens that user's
        // profile by userId.
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val searchEntity = mAdapter!!.data[position] as SearchEntity
            Navigator.navToProfile(context(), searchEntity.userId)
        }
        findViewById<RecyclerView>(R.id.mRcvResult)
            .layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.mRcvResult).adapter = mAdapter
        historyAdapter = HomeSearchTagAdapter(this@QueryUserActivity)
        historyAdapter?.setData(mHistorySearchList)
        // A tapped tag runs the normal search, so its keyword is saved to history again like a
        // typed one.
        findViewById<FlowTagLayout>(R.id.mRlHistory).setOnTagClickListener { parent, view, position ->
            findViewById<SearchViewNew>(R.id.searchView)
                    ?.getEditText()?.setText(mHistorySearchList[position])
            checkInput()
        }
        findViewById<FlowTagLayout>(R.id.mRlHistory).adapter = historyAdapter
        findViewById<TouchDownImageView>(R.id.historyClearIv).setOnClickListener {
            DialogProvider.showCommonDialog(
                    getString(R.string.home_search_clear),
                    getString(R.string.confirm),
                    getString(R.string.cancel), object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    deleteHistory()
                    findViewById<ConstraintLayout>(R.id.mRlResult).visibility = View.GONE
                }
            }, null
            ).show(supportFragmentManager, "clearSearchHistoryDialog", this@QueryUserActivity)
        }

        // Saved history arrives later through showSearchHistory.
        presenter?.loadHistory()
    }

    override fun initView() {
        setupSystemBar()
        findViewById<SystemBarPlaceHolder>(R.id.systemHolder).initHeight()
        presenter = PresenterQueryUser(this)
        tagGivePropId = intent?.getStringExtra("JUMP_FRIENDS_GIVE_PROP_ID") ?: ""
        tagGiveNum = intent?.getIntExtra("JUMP_FRIENDS_GIVE_NUM", 1) ?: 1

        findViewById<SearchViewNew>(R.id.searchView)?.setHint(getResources().getString(R.string.search))

        findViewById<SearchViewNew>(R.id.searchView)?.setRealtimeSearch(false)

        findViewById<SearchViewNew>(R.id.searchView)?.setOnSearchListener(object :
                SearchView.OnSearchListener {
            override fun onSearch(keyword: String?) {
                checkInput()

            }
        })
        findViewById<TouchDownTextView>(R.id.backIv).setOnClickListener {
            onBackPressedSupport()
        }
    }

    /**
     * Back works in up to three steps. If the soft input mode is set to visible, back only changes
     * that mode. If the result panel is shown, back swaps it for the history widgets. Only when
     * neither applies does it leave the screen.
     */
    override fun onBackPressedSupport() {
        if (window.attributes.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        } else {
            if (findViewById<ConstraintLayout>(R.id.mRlResult).visibility == View.VISIBLE) { // 展示出了搜索结果
                findViewById<ConstraintLayout>(R.id.mRlResult)?.gone()
                findViewById<AppCompatTextView>(R.id.historyTitleTv)?.visible()
                findViewById<TouchDownImageView>(R.id.historyClearIv)?.visible()
                findViewById<FlowTagLayout>(R.id.mRlHistory)?.visible()
            }else {
                super.onBackPressedSupport()
            }
        }
    }

    override fun context(): Context {
        return mContext
    }

    /**
     * Shows the result panel and hides every history widget before looking at the data. Entries
     * whose objType is "room" are dropped; for example, three entries with one room give two rows.
     * The empty check runs on the unfiltered content, so all-room results leave the list shown
     * with no rows.
     */
    override fun searchResults(value: RespHomeSearch) {
        findViewById<ConstraintLayout>(R.id.mRlResult)?.visible()
        findViewById<AppCompatTextView>(R.id.historyTitleTv)?.gone()
        findViewById<TouchDownImageView>(R.id.historyClearIv)?.gone()
        findViewById<FlowTagLayout>(R.id.mRlHistory)?.gone()
        if (!value.content.isNullOrEmpty()) {
            hideEmpty()
            mList.clear()
            value.content?.forEach {
                if ("room" != it.objType) {
                    mList.add(it)
                }
            }
            mAdapter?.notifyDataSetChanged()
        } else {
            showEmpty()
        }
    }

    /**
     * Does nothing for a blank user id or when AppUtil.checkActivityDestroy returns true. The
     * dialog is marked not cancelable, even by outside touch. Confirming sends tagGivePropId, the
     * user id and tagGiveNum to the presenter.
     */
    fun showGiveDialog(toUserId: String) {
        if (toUserId.isBlank()) return
        if (!AppUtil.checkActivityDestroy(this)){
            DialogProvider.showCommonDialog(
                getString(R.string.ask_give_away),
                getString(R.string.confirm),
                getString(R.string.cancel), object : CommonDialog.ConfirmCallback {
                    override fun onConfirm() {
                        presenter?.giveAway(tagGivePropId, toUserId, tagGiveNum)
                    }
                }
            ).apply {
                this.mCancelable = false
                this.mCanceledOnTouchOutside = false
                show(supportFragmentManager, "giveDialog", this@QueryUserActivity)
            }
        }
    }

    /**
     * Replaces the contents of the existing list rather than assigning a new one, because the
     * history adapter and the tag click handler both hold mHistorySearchList.
     */
    override fun showSearchHistory(historyList: List<String>) {
        findViewById<FlowTagLayout>(R.id.mRlHistory).visibility = View.VISIBLE
        mHistorySearchList.clear()
        mHistorySearchList.addAll(historyList)
        historyAdapter?.setData(mHistorySearchList)
    }

    override fun hideSearchHistory() {
        findViewById<FlowTagLayout>(R.id.mRlHistory)?.gone()
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun getLifecycleOwner(): Lifecycle = lifecycle
}
