/*
 * Shows the songs found by a local audio scan in a list, with a progress dialog open while the
 * scan runs. PresenterSongLocal is attached and started in initData, then pushes each found song
 * into bindData and finally calls loadComplete. Songs are collected in audioFiles, skipping
 * duplicates by location, and the count is shown in the dialog text. When loading ends, the dialog
 * is dismissed and either the list or the empty layout is shown. An EventLocalSongsEmpty event is
 * posted to say which one.
 */
package com.bribemex.kisslive.ui.fragment

import com.bribemex.kisslive.util.toast
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bribemex.kisslive.R
import com.bribemex.kisslive.db.entity.AllSongsEntity
import com.bribemex.kisslive.eventbus.EventLocalSongsEmpty
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.presenter.PresenterSongLocal
import com.bribemex.kisslive.presenter.view.ViewSongLocal
import com.bribemex.kisslive.ui.adapter.LocalSongsItemDecoration
import com.bribemex.kisslive.ui.adapter.SongsLocalListAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.dialog.BaseDialogFragment
import com.bribemex.kisslive.ui.widget.dialog.ScanAudioFileDialog
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import kotlinx.android.synthetic.main.fragment_songs_local.*
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.fragment_songs_local)
class SongsLocalFragment : BaseFragment(), ViewSongLocal {

    private var mAdapter: SongsLocalListAdapter? = null
    /**
     * Passed to the adapter when it is built; bindData appends to it and then calls
     * notifyDataSetChanged.
     */
    private val audioFiles: MutableList<AllSongsEntity> = ArrayList()
    /**
     * Set to null on dismiss and in onDestroy, so bindData and loadComplete stop touching it after
     * that.
     */
    private var dialog: ScanAudioFileDialog? = null
    var mPresenter: PresenterSongLocal? = null
    /**
     * Stays 0 when there are no arguments, becomes -1 when the arguments lack "count", and is
     * handed to the adapter.
     */
    private var fileCount = 0

    override fun initData() {
        // The presenter is attached before loadData so that its results have a view to reach.
        mPresenter = PresenterSongLocal()
        mPresenter!!.attachToView(this)
        mPresenter?.loadData()
    }

    override fun initView(view: View) {
        if (getArguments() != null) fileCount = getArguments()!!.getInt("count", -1)
        mAdapter = SongsLocalListAdapter(getContext(), audioFiles, fileCount)
        val layoutManager: LinearLayoutManager = LinearLayoutManager(getContext())
        rv?.setLayoutManager(layoutManager)
        // Both spacing values are given in dip and converted to pixels for the current screen
        // density.
        rv?.addItemDecoration(
            LocalSongsItemDecoration(
                ViewUtil.convertDIP2PX(
                    getContext(),
                    44
                ), ViewUtil.convertDIP2PX(getContext(), 53)
            )
        )
        rv?.setAdapter(mAdapter)
        // Dismissing the dialog unsubscribes the presenter, so closing it ends the scan.
        dialog = ScanAudioFileDialog(
            resources.getString(R.string.scanning_wait),
            BaseDialogFragment.OnDismissListener { dialog: DialogInterface? ->
                mPresenter?.unsubscribe()
            })
        dialog!!.setOnDismissListener { _: DialogInterface? -> dialog = null }
        dialog?.show(childFragmentManager, "scan", activity)
    }

    /**
     * Entries with an empty location are ignored. For example, three distinct songs followed by a
     * repeat of the first leave the count at 3.
     */
    override fun bindData(data: AllSongsEntity, isNew: Boolean) {
        if (!TextUtils.isEmpty(data.location)) {
            // add only files whose location is not listed yet
            if (!audioFiles.any { audioFile: AllSongsEntity? ->
                    TextUtils.equals(
                        audioFile!!.location,
                        data.location
                    )
                }) audioFiles.add(data)
            mAdapter?.notifyDataSetChanged()
            if (dialog != null) {
                var string = resources.getString(R.string.scanning_loading)
                // Replaces the literal "%d" text instead of using String.format.
                string = string.replace("%d", audioFiles.size.toString(), false)
                dialog!!.updateText(string)
            }
        }
    }

    /**
     * A failed load and a successful one with zero files both lead to showRetry.
     */
    override fun loadComplete(isSuccess: Boolean) {
        if (dialog != null) dialog!!.dismissAllowingStateLoss()
        if (!isSuccess || audioFiles.isEmpty()) showRetry() else {
            rv?.let { visible(it) }
            emptyLay?.let { gone(it) }
            var string = resources.getString(R.string.scanning_complete)
            string = string.replace("%d", audioFiles.size.toString(), false)
            string.toast()
            // Reports a non-empty list on success; showRetry reports false on failure or no files.
            EventBus.getDefault().post(EventLocalSongsEmpty(true))
        }
    }

    /**
     * The presenter is destroyed first, then the RecyclerView is detached from its layout manager
     * and adapter.
     */
    override fun onDestroy() {
        mPresenter?.onDestroy()
        rv?.setLayoutManager(null)
        rv?.setAdapter(null)
        dialog = null
        mAdapter = null
        super.onDestroy()
    }

    /**
     * Does nothing before initView builds the adapter or after onDestroy clears it.
     */
    fun search(s: String?) {
        if (mAdapter != null) mAdapter!!.search(s)
    }

    fun setAllChecked(select: Boolean) {
        if (mAdapter != null && mAdapter!!.getItemCount() > 0) mAdapter!!.setAllChecked(select)
    }

    /**
     * Returns null when there is no adapter, which callers can tell apart from an empty checked
     * list.
     */
    val checkedList: List<AllSongsEntity>?
        get() = if (mAdapter == null) null else mAdapter!!.getCheckedList()

    /**
     * These view callbacks are not used by this screen and do nothing.
     */
    override fun stopRefresh() {}

    override fun stopLoadMore() {}

    override fun showRetry() {
        rv?.let { gone(it) }
        emptyLay?.let { visible(it) }
        EventBus.getDefault().post(EventLocalSongsEmpty(false))
    }

    override fun hideRetry() {}

    override fun showEmpty() {}

    /**
     * Returns the hosting activity, which is null while the fragment is detached.
     */
    override fun context(): Context? {
        return activity
    }
}
