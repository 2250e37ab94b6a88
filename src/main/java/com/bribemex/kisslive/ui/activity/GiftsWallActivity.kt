/*
 * Shows a four-column grid of gift-wall entries that were handed over through NativeDataHolder
 * under the key "gifts"; the back icon closes the screen.
 */
package com.bribemex.kisslive.ui.activity

import androidx.recyclerview.widget.GridLayoutManager
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.GiftsWallEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.GiftsWallAdapter
import kotlinx.android.synthetic.main.activity_gifts_wall.*

@Layout(R.layout.activity_gifts_wall)
class GiftsWallActivity : BaseActivity() {
    override fun initData() {}

    override fun initView() {
        setupSystemBar()
        systemHolder?.initHeight()
        // If the holder returns null or an empty list, no adapter or layout manager is set and the
        // grid stays blank.
        NativeDataHolder.removeData("gifts")?.let {
            (it as List<GiftsWallEntity>)
        }?.also {
            if (it.isNotEmpty()) {
                GiftsWallAdapter(it).also { adt ->
                    recyclerView?.adapter = adt
                }
                recyclerView?.layoutManager = GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false)
            }
        }
        backIv?.setOnClickListener {
            finish()
        }
    }

}
