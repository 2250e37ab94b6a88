/*
 * Shows a list of topics in a vertical RecyclerView and lets the user pick one, which goes back to
 * the calling screen as the "topic" extra with RESULT_OK before this screen closes. initData asks
 * the injected presenter to load data, and bindData, a method of the view interface, fills the
 * list from a RespTopicList. showLoading and hideLoading map onto the base activity's loading
 * dialog.
 */
package com.bribemex.kisslive.ui.activity

import android.app.Activity
import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.TopicEntity
import com.bribemex.kisslive.net.bean.resp.RespTopicList
import com.bribemex.kisslive.presenter.PresenterDynamicTopicList
import com.bribemex.kisslive.presenter.view.ViewDynamicTopicList
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.adapter.DynamicTopicListAdapter
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView

import javax.inject.Inject

@Layout(R.layout.activity_dynamic_topic_list)
class DynamicTopicListActivity : DaggerBaseActivity(), ViewDynamicTopicList {

    /**
     * Nullable injected field, so initData does nothing until injection has set it.
     */
    @JvmField
    @Inject
    var presenter: PresenterDynamicTopicList? = null
    override fun bindData(data: RespTopicList) {
        findViewById<RecyclerView>(R.id.recycler)?.apply {
            this.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            // Each call builds a new layout manager and adapter, replacing whatever list was shown
            // before.
            this.adapter = DynamicTopicListAdapter(data.topicList).apply {
                this.setOnItemClickListener { adapter, view, position ->
                    val intent = Intent()
                    // The clicked row's item is cast to TopicEntity?, so an item of another
                    // non-null type would throw here.
                    intent.putExtra("topic", adapter.data[position] as TopicEntity?)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    override fun initView() {
        setupSystemBar()
        findViewById<SystemBarPlaceHolder>(R.id.systemBar)?.initHeight()
        findViewById<TouchDownImageView>(R.id.backIv)?.setOnClickListener {
            finishActivity()
        }
    }


    override fun initData() {
        presenter?.loadData()
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }
}
