/*
 * Shows songs stored on the device so the user can pick some and copy them into the recent-songs
 * table. initView registers with EventBus, wires the back button, select-all row, search view and
 * submit button, and adds a SongsLocalFragment with the intent's "count" extra as its argument.
 * initData checks or requests the audio/storage permissions and, once they are granted, asks the
 * fragment's presenter to load data. EventSongsLocalStateRefresh events keep the select-all
 * checkbox and submit button in step, and submitting runs insertDB off the main thread, posts
 * EventRecentSongsUpdate and closes the screen.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.util.toast
import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.db.entity.AllSongsEntity
import com.bribemex.kisslive.db.entity.RecentSongsEntity
import com.bribemex.kisslive.db.util.DaoProvider
import com.bribemex.kisslive.eventbus.EventLocalSongsEmpty
import com.bribemex.kisslive.eventbus.EventRecentSongsUpdate
import com.bribemex.kisslive.eventbus.EventSongsLocalStateRefresh
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.presenter.PresenterSongLocal
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.fragment.SongsLocalFragment
import com.bribemex.kisslive.ui.widget.SearchViewLocalSong
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toastNow
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.activity_local_songs)
class SongsLocalActivity: BaseActivity() {

    /**
     * Created in initView; every use is null-safe except the non-null assertion in the select-all
     * handler, which runs only after isVisible is true.
     */
    private var fragment: SongsLocalFragment?=null
    /**
     * Hidden when the "count" extra equals 1.
     */
    var ll_bottom : LinearLayout ?= null

    private fun initClick() {
        findViewById<TouchDownImageView>(R.id.iv_back_new)?.setOnClickListener { finishActivity() }
        findViewById<LinearLayout>(R.id.cbLay)?.setOnClickListener {
            // The state is read before it is toggled, so the checkbox, the submit button and the
            // fragment all get the inverse: an unchecked box becomes checked and enables submit.
            // The fragment is told only while it is visible.
            val isChecked=findViewById<CheckBox>(R.id.allCb)!!.isChecked
            findViewById<CheckBox>(R.id.allCb)!!.isChecked=!isChecked
            findViewById<TouchDownTextView>(R.id.submitTv)!!.isEnabled=!isChecked
            if (fragment?.isVisible==true){
               fragment!!.setAllChecked(!isChecked)
            }
        }
        findViewById<TouchDownTextView>(R.id.submitTv)?.setOnClickListener {
            val checkedList = fragment?.checkedList
            // A null or empty selection does nothing and shows no loading dialog.
            if (checkedList!=null && !CollectionUtil.isEmpty(checkedList)){
                showLoadingDialog()
                insertDB(checkedList)
            }
        }
    }

    @SuppressLint("AutoDispose")
    override fun initData() {
        // API 33 and above asks for READ_MEDIA_AUDIO, older levels ask for READ_EXTERNAL_STORAGE;
        // WRITE_EXTERNAL_STORAGE is asked for at every level.
        val havePermission = if (Build.VERSION.SDK_INT>=33) {
            checkPermissions("android.permission.READ_MEDIA_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE")
        }else{
            checkPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        }
        if (havePermission) {
            fragment?.mPresenter?.loadData()
        } else {
            val rxPermissions: Observable<Boolean>? = if (Build.VERSION.SDK_INT>=33) {
                mPermissions!!.request("android.permission.READ_MEDIA_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE")
            }else{
                mPermissions!!.request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
            }
            // This subscription has no AutoDispose binding, which the SuppressLint on initData
            // covers; a denial shows the recording_permission string.
            rxPermissions?.compose(RxSchedulersHelper.threadOnIOMain())?.subscribe { aBoolean ->
                if (aBoolean) {
                    fragment?.mPresenter?.loadData()
                } else {
                    toastNow(R.string.recording_permission)
                }
            }
        }
    }

    override fun initView() {
        setupSystemBar(R.color.color_2e2a39)
        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // initView from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initClick()
        findViewById<SearchViewLocalSong>(R.id.searchView)?.setOnSearchListener(
            object : SearchViewLocalSong.OnSearchListener {
                override fun onSearch(khmerText: String?) {
                    fragment?.search(khmerText)
                }
            })
        findViewById<SearchViewLocalSong>(R.id.searchView)?.setSearchTextColor(R.color.white)
        ll_bottom = findViewById(R.id.ll_bottom)
        // Stays -1 when there is no intent or no "count" extra, and is passed to the fragment
        // either way.
        var count=-1
        intent?.let {
            count=it.getIntExtra("count",-1)
            if (count==1){
                ll_bottom?.gone()
            }
        }
        // Any exception in the transaction is printed and swallowed, so the screen stays open with
        // no fragment added.
        try {
            val transaction=supportFragmentManager.beginTransaction()
            fragment= SongsLocalFragment()
            val bundle=Bundle()
            bundle.putInt("count",count)
            fragment?.arguments = bundle
            transaction.add(R.id.layout_song_local, fragment!!, "songLocal")
            transaction.commit()
            findViewById<TouchDownImageView>(R.id.iv_back_new)?.let {
                // When AppUtil.isAr() is true the back icon is drawn at the end of its view
                // instead of the start.
                it.scaleType= if (AppUtil.isAr())
                     ImageView.ScaleType.FIT_END
                else ImageView.ScaleType.FIT_START
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so no event reaches the activity after it is torn
        // down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    @Subscribe
    fun onEventMainThread(eventProductDetail: EventLocalSongsEmpty?) {
        // A null event or a null hasData counts as data being present, so search and the
        // select-all row stay enabled.
        findViewById<SearchViewLocalSong>(R.id.searchView)?.setEnable(eventProductDetail?.hasData ?: true)
        findViewById<LinearLayout>(R.id.cbLay)?.isEnabled=eventProductDetail?.hasData ?: true
    }

    @Subscribe
    fun onEventMainThread(event: EventSongsLocalStateRefresh) {
        findViewById<CheckBox>(R.id.allCb)?.isChecked=event.allCbChecked
        findViewById<TouchDownTextView>(R.id.submitTv)?.isEnabled=event.submitTvEnable
    }

    /**
     * Turns the selected songs into RecentSongsEntity rows with packDaoData, inserts only those
     * whose location is not already stored, and then finishes the activity.
     */
    private fun insertDB(list : List<AllSongsEntity>){
        Observable.just(list)
            .map {
                val recentSongsList=ArrayList<RecentSongsEntity>()
                PresenterSongLocal.packDaoData(recentSongsList, list)
                val recentSongsPartnerDao = DaoProvider.getRecentSongsDao()
                val allRecentSongs:List<RecentSongsEntity?>?=recentSongsPartnerDao.allEntity
                if (!CollectionUtil.isEmpty(allRecentSongs)){
                    // only insert songs whose location is not stored yet
                    val pushData: MutableList<RecentSongsEntity>? = ArrayList()
                    // Each candidate is compared by location with every stored row, and
                    // TextUtils.equals treats two nulls as equal. For example, stored locations
                    // {a, b} and selected {b, c} insert only c.
                    for (localrecentsongsEntity in recentSongsList){
                        var hadInsert = false
                        for (recentsongsEntity in allRecentSongs!!){
                            if (TextUtils.equals(recentsongsEntity?.location, localrecentsongsEntity.location)){
                                hadInsert = true
                                break
                            }
                        }
                        if (!hadInsert){
                            pushData?.add(localrecentsongsEntity)
                        }
                    }
                    recentSongsPartnerDao.insert(pushData)
                }else{
                    // When the table is empty, every converted row is inserted without comparison.
                    recentSongsPartnerDao.insert(recentSongsList)
                }
                // RxJava 2 does not allow a null return from map, so a plain object is emitted to
                // signal completion.
                Any()
            }
            .compose(RxSchedulersHelper.threadOnIOMain())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe({
                // AutoDispose drops this callback once the activity's lifecycle ends. On success,
                // subscribers refresh through EventRecentSongsUpdate, then the dialog closes, a
                // toast shows and the screen finishes.
                EventBus.getDefault().post(EventRecentSongsUpdate())
                dismissLoadingDialog()
                (resources.getString(R.string.successfully)).toast()
                finishActivity()
            },{})

    }
}
