/*
 * Lets the user pick up to a configured maximum of purposes from the list for the current app
 * language, and returns the chosen ids to the caller. initData seeds the selected ids from the
 * launching intent and builds one entity per id and name pair, marking those already chosen. Each
 * item click then toggles an entry while keeping the id list and the entity flags in step. The
 * result is set only when onBackPressedSupport runs, through save, before the default back
 * handling.
 */
package com.bribemex.kisslive.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.PurposeEntity
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.PurposeAdapter
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.toast

@Layout(R.layout.activity_purpose_select)
class PurposeSelectActivity : BaseActivity() {
    /**
     * Ids currently selected; save returns this list as it stands.
     */
    private var purposeIds: ArrayList<String>? = null
    private val maxSize = CommonInfoProvider.maxPurposesLength//最多

    /**
     * Puts the selected ids under "purposeIds" and sets RESULT_OK. It is called from
     * onBackPressedSupport, so exits through that method return the current selection.
     */
    private fun save() {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putStringArrayList("purposeIds", purposeIds)
        intent.putExtras(bundle);
        //设置返回数据和结果码
        setResult(Activity.RESULT_OK, intent)
    }

    override fun initData() {
        // A missing extra starts with an empty selection.
        purposeIds = intent?.getStringArrayListExtra("purposeIds") ?: ArrayList<String>()
        // If there is no data for the app language, or the data is empty, no list or adapter is
        // set up.
        val data = CommonInfoProvider.userInfoPurpose?.get(AppUtil.getAppLanguageString()) ?: return
        if (data.isEmpty()) return
        val list = ArrayList<PurposeEntity>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for ((id, purposeName) in data) {
                // Each entity starts selected when its id is already in purposeIds, e.g. incoming
                // ids ["2"] mark only the entry with id "2".
                list.add(PurposeEntity(id, purposeName, purposeIds?.contains(id) ?: false))
            }
        } else {
            for ((id, purposeName) in data) {
                list.add(PurposeEntity(id, purposeName, purposeIds?.contains(id) ?: false))
            }
        }
        val adapter = PurposeAdapter(list)
        adapter.setOnItemClickListener { _, _, position ->
            if (purposeIds == null) purposeIds = ArrayList()
            (adapter.data[position] as PurposeEntity).id?.apply {
                // Clicking a selected item removes its id and clears its flag. The list and the
                // flag change together so the redrawn row matches what save returns.
                if (purposeIds!!.contains(this)) {
                    purposeIds!!.remove(this)
                    (adapter.data[position] as PurposeEntity).selected = false
                    adapter.notifyItemChanged(position)
                } else {
                    // New ids are added only while the count is below maxSize. With a maximum of 3
                    // and 3 chosen, a fourth click shows a toast and changes nothing.
                    if (purposeIds!!.size < maxSize) {
                        purposeIds!!.add(this)
                        (adapter.data[position] as PurposeEntity).selected = true
                        adapter.notifyItemChanged(position)
                    } else {//已达到最多可选数量
                        toast(String.format(
                            getString(R.string.purpose_select_beyond),
                            CommonInfoProvider.maxPurposesLength
                        ))
                    }
                }
            }
        }
        findViewById<RecyclerView?>(R.id.recyclerView)?.apply {
            layoutManager = LinearLayoutManager(this@PurposeSelectActivity, LinearLayoutManager.VERTICAL, false)
        }
        findViewById<RecyclerView?>(R.id.recyclerView)?.apply {
            this.adapter = adapter
        }

        ViewUtil.setNoFlash(findViewById(R.id.recyclerView))
    }

    override fun initView() {
        setupSystemBar()
        findViewById<SystemBarPlaceHolder?>(R.id.systemHolder)?.apply {
            initHeight()
        }
        findViewById<TouchDownImageView?>(R.id.backIv)?.setOnClickListener {
            onBackPressedSupport()
        }
        // Fills the configured maximum into the hint's format string.
        findViewById<TextView>(R.id.ignore0)?.apply {
            text = String.format(getString(R.string.purposes_activity_mine),
                CommonInfoProvider.maxPurposesLength
            )
        }
    }

    override fun onBackPressedSupport() {
        // save runs first so the result is already set when the default back handling runs.
        save()
        super.onBackPressedSupport()
    }
}
