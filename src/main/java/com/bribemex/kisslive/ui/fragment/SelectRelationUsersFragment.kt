/*
 * Shows a searchable list of relation users and reports the tapped user through RelationCallback.
 * initData reads the list from NativeDataHolder under one of two keys, chosen by whether a "left"
 * argument is non-blank. On first load it builds the adapter; on later loads it resets the
 * adapter's data. Search text from the SearchView goes to the adapter, which reports back whether
 * the result is empty so the empty-state group can be shown or hidden.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.bean.resp.RelationInfos
import com.bribemex.kisslive.ui.adapter.SelectRelationUsersAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.SearchView
import com.bribemex.kisslive.util.ViewUtil

@Layout(R.layout.fragment_relation_users_list)
class SelectRelationUsersFragment : BaseFragment() {

    /**
     * Set by the host; while it is null, taps do nothing.
     */
    var callback: RelationCallback? = null
    private var adapter: SelectRelationUsersAdapter? = null
    private lateinit var listData: MutableList<RelationInfos>

    override fun initData() {
        val left = arguments?.getString("left") ?: ""
        // A missing or blank "left" argument selects the right-side key.
        val key = if (left.isNotBlank()) "SelectRelationUsersFragmentLeftData" else "SelectRelationUsersFragmentRightData"
        val data = NativeDataHolder.removeData(key)
        // If no data is stored under the key, an empty list is used, which leads to the empty
        // state.
        listData = (data as MutableList<RelationInfos>?) ?: mutableListOf()
        val size = listData.size
        if (size > 0) {
            if (adapter == null) {
                // Every item is marked visible before the adapter first receives the list.
                listData.forEach { it.isVisible = true }
                adapter = SelectRelationUsersAdapter(listData)
                // the click listener keeps the list the adapter was created with
                val items = listData
                adapter?.setOnItemClickListener { adapter, view, position ->
                    if (items.isNotEmpty() && position < items.size) {
                        val infos = items[position]
                        callback?.selectRelation(infos)
                    }
                }
                adapter?.searchCallback = object : SelectRelationUsersAdapter.SearchCallback {
                    override fun searchResult(isEmpty: Boolean) {
                        if (isEmpty) {
                            showEmpty()
                        } else {
                            hideEmpty()
                        }
                    }
                }
                view!!.findViewById<RecyclerView?>(R.id.recyclerView)?.apply {
                    layoutManager = LinearLayoutManager(this@SelectRelationUsersFragment.context, LinearLayoutManager.VERTICAL, false)
                }
                ViewUtil.setNoFlash(view!!.findViewById<RecyclerView?>(R.id.recyclerView))
                view!!.findViewById<RecyclerView?>(R.id.recyclerView)?.adapter = adapter
            } else {
                // On reloads, only the adapter's data is replaced; the listeners set on first load
                // stay in place.
                adapter?.resetNewData(listData)
            }
            hideEmpty()
        } else {
            showEmpty()
        }
    }

    override fun initView(view: View?) {
        // Uses this.view because the parameter named view shadows the fragment's own view.
        this.view!!.findViewById<SearchView?>(R.id.searchView)
            ?.getEditText()?.setHint(getResources().getString(R.string.search))
        this.view!!.findViewById<SearchView?>(R.id.searchView)
            ?.setOnSearchListener(object : SearchView.OnSearchListener {
                override fun onSearch(keywords: String?) {
                    adapter?.search(keywords)
                }

            })
    }

    private fun showEmpty() {
        view!!.findViewById<TextView?>(R.id.emptyTv)?.setText(getResources().getString(R.string.share_friends_list_empty))
        view!!.findViewById<Group?>(R.id.emptyGroup)?.setVisibility(View.VISIBLE)
    }

    private fun hideEmpty() {
        view!!.findViewById<Group?>(R.id.emptyGroup)?.setVisibility(View.GONE)
    }

    interface RelationCallback {
        fun selectRelation(userInfo: RelationInfos)
    }
}
