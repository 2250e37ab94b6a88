/*
 * Shows a medal wall: five worn-medal slots above a three-column grid of all medals, for the
 * current account or for another user. initData works out whose wall this is, asks PresenterMedal
 * to load it and registers for EventBus reload events. The presenter answers through bindMyData or
 * bindOtherData, which fill two copy-on-write lists. On the user's own wall, slot and grid taps
 * open dialogs that end in presenter wear, replace or remove calls. Their success callbacks patch
 * both lists in place on the main coroutine, then redraw the slots and the grid.
 */
package com.bribemex.kisslive.ui.activity

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventMedalGet
import com.bribemex.kisslive.eventbus.EventNobilityUpdate
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.MedalEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.bean.resp.RespMyMedalList
import com.bribemex.kisslive.net.bean.resp.RespOtherMedalList
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.presenter.PresenterMedal
import com.bribemex.kisslive.presenter.view.ViewMedal
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.adapter.MedalListAdapter
import com.bribemex.kisslive.ui.view.MedalEditView
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.CommonFilterDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.dialog.MedalDetailDialog
import com.bribemex.kisslive.ui.widget.dialog.MyOwnedMedalDialog
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import kotlinx.android.synthetic.main.activity_my_medal.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Inject

@Layout(R.layout.activity_my_medal)
class MedalActivity : DaggerBaseActivity(), ViewMedal {
    @JvmField
    @Inject
    var presenter: PresenterMedal? = null
    /**
     * True when no userId extra is given or it equals the logged-in account; it gates every
     * editing path.
     */
    private var isMySelf = false
    private var userId: String? = null
    /**
     * Worn medals in slot order: slot i draws entry i, so appending puts a medal in the next free
     * slot.
     */
    private var showMedalList: CopyOnWriteArrayList<MedalEntity>? = null
    /**
     * Every medal, and the same instance the grid adapter holds, so in-place edits show after
     * notifyDataSetChanged.
     */
    private var medalList: CopyOnWriteArrayList<MedalEntity>? = null
    private var medalListAdapter: MedalListAdapter? = null
    /**
     * Slots whose index is at or above this count are drawn locked.
     */
    private var unlockCount = 0
    private var nobilityUrl: String? = null
    private var unlockText: String? = null
    private var medalEditViews: ArrayList<MedalEditView>? = null

    override fun initData() {
        userId = intent?.getStringExtra("userId")
        isMySelf = userId.isNullOrBlank() || userId == UserAccountProvider.instance().userId
        if (isMySelf) {
            presenter?.loadMyData()
            avatar.load(UserAccountProvider.instance().headImg)
            rankingIv?.visible()
            rankingIv?.setOnClickListener {
                Navigator.nav2MedalRanking(mContext)
                behavior("勋章墙", true, "排行榜")
            }
        } else {
            presenter?.loadData(userId ?: "")
        }
        // EventBus throws if a subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun initView() {
        setupSystemBar(R.color.transparent)
        systemBar?.initHeight()
        backIv?.setOnClickListener {
            finishActivity()
        }
        // The order added here is the slot index matched against showMedalList and unlockCount.
        medalEditViews = ArrayList<MedalEditView>().apply { add(medal0) }
        medalEditViews?.add(medal1)
        medalEditViews?.add(medal2)
        medalEditViews?.add(medal3)
        medalEditViews?.add(medal4)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }


    /**
     * Only the user's own wall reloads when a medal is obtained elsewhere.
     */
    @Subscribe
    fun onEvent(event: EventMedalGet) {
        if (isMySelf) {
            presenter?.loadMyData()
        }
    }

    /**
     * Each call builds fresh lists, with null lists becoming empty, and a new adapter, so a reload
     * replaces the whole grid.
     */
    override fun bindMyData(data: RespMyMedalList) {
        showMedalList = CopyOnWriteArrayList(data.showMedalList ?: ArrayList())
        medalList = CopyOnWriteArrayList(data.medalList ?: ArrayList())
        nobilityUrl = data.nobilityUrl
        unlockCount = data.unlockCount
        unlockText = data.unlockText
        medalValueTv?.text = mContext.getString(R.string.medal_value) + "\n" + data.medalAchieveValue
        sizeTv?.text =
            mContext.getString(R.string.medal_all) + " (" + data.ownMedalCount + "/" + data.medalCount + ")"
        refreshShowMedal()
        medalRecycler?.let {
            it.layoutManager = GridLayoutManager(it.context, 3, RecyclerView.VERTICAL, false)
            val adapter = MedalListAdapter(medalList)
            adapter.setOnItemClickListener { _, _, position ->
                if (isMySelf && !TouchUtil.isFastClick()) {
                    val medalEntity = adapter.data[position]
                    showMedalDetail(medalEntity, null)
                }
            }
            medalListAdapter = adapter
            it.adapter = adapter
            ViewUtil.setNoFlash(it)
        }

    }

    /**
     * The removed medal leaves the worn list by id, and its grid entry takes the returned inUse
     * and useLevel.
     */
    override fun removeSuccess(medal: MedalEntity) {
        CoroutinesUtil.launchMain(lifecycleScope) {
            rm(showMedalList, medal.medalId)
            refreshShowMedal()
            replace(medalList, medal)
            medalListAdapter?.notifyDataSetChanged()
            hideLoading()
        }
    }

    override fun replaceSuccess(medal: MedalEntity, oldMedal: MedalEntity) {
        CoroutinesUtil.launchMain(lifecycleScope) {
            // With different ids the new medal is appended, not put in the old slot: worn [A,B,C]
            // with B replaced by D becomes [A,C,D]. Both grid entries are then updated.
            if (medal.medalId != oldMedal.medalId) {
                //不是同一个的勋章替换要先从已佩戴的替换掉
                rm(showMedalList, oldMedal.medalId)
                showMedalList?.add(medal)
                replace(medalList, medal)
                //这一步是把已经替换的勋章佩戴状态改过来
                replace(medalList, oldMedal)
            } else {
                // Same id means only the worn level changed, so both lists are updated in place.
                replace(showMedalList, medal)
                replace(medalList, medal)
            }
            refreshShowMedal()
            medalListAdapter?.notifyDataSetChanged()
            hideLoading()
        }
    }

    /**
     * Appending places the new medal in the first slot after those already worn.
     */
    override fun wearSuccess(medal: MedalEntity) {
        CoroutinesUtil.launchMain(lifecycleScope) {
            showMedalList?.add(medal)
            refreshShowMedal()
            replace(medalList, medal)
            medalListAdapter?.notifyDataSetChanged()
            hideLoading()
        }
    }

    private fun refreshShowMedal() {
        medalEditViews?.let {
            for (view in it) {
                // The views are distinct objects, so indexOf equals the loop position and gives
                // the slot number each callback captures.
                val index = it.indexOf(view)
                when {
                    index < unlockCount -> {
                        // A slot is empty when nothing is worn at that index or useLevel is
                        // outside 1..medalUrls.size-1. For example, with three URLs, useLevel 3 or
                        // 0 gives an empty slot and useLevel 2 shows medalUrls[2].
                        if (index >= (showMedalList?.size ?: 0) || showMedalList!![index].medalUrls.size <= showMedalList!![index].useLevel || showMedalList!![index].useLevel <= 0) {
                            if (isMySelf) {
                                view.showAdd()
                            } else {
                                view.showPlaceholder()
                            }
                        } else {
                            val showMedal = showMedalList!![index]
                            // Any failed lookup passes a null URL to the view.
                            val url = try {
                                showMedal.medalUrls[showMedal.useLevel]
                            } catch (e: Exception) {
                                null
                            }
                            view.show(url)
                        }
                    }
                    else -> {
                        view.showLock()
                    }
                }
                // Callbacks are attached only on the user's own wall. Each one reads showMedalList
                // at click time, using the slot index captured here.
                if (isMySelf) {
                    view.setCallback(object : MedalEditView.Callback {
                        override fun clickEdit() {
                            // The dialog offers remove and replace. A cancel selection only
                            // records a behavior event with the medal's name at its useLevel, or
                            // an empty name if that lookup fails.
                            DialogProvider.createFilterDialog(object : CommonFilterDialog.OnSelectListener {
                                override fun onSelect(what: String) {
                                    if (what == mContext.getString(R.string.medal_remove)) {
                                        showMedalList?.get(index)?.let { it1 -> presenter?.remove(it1) }
                                    } else if (what == mContext.getString(R.string.medal_replace)) {
                                        // Replace lists the owned medals, with this slot's medal
                                        // as the one to swap out.
                                        showMedalList?.get(index)?.let { it1 -> showOwnedMedalList(it1) }
                                    }else if (what == mContext.getString(R.string.cancel)){
                                        showMedalList?.get(index)?.let { it1 ->
                                            val s = try {
                                                it1.medalName[it1.useLevel]
                                            } catch (e: Exception) {
                                                ""
                                            }
                                            behavior("勋章墙", true, "已解锁勋章", "取消操作", s)
                                        }
                                    }
                                }
                            }, mContext.getString(R.string.medal_remove), mContext.getString(R.string.medal_replace))
                                .show(supportFragmentManager, "medalEdit", this@MedalActivity)
                        }

                        // A locked slot explains the unlock rule and, on confirm, opens
                        // nobilityUrl as a web page when it is not blank.
                        override fun clickLock() {
                            DialogProvider.showCommonDialog(
                                unlockText,
                                mContext.getString(R.string.nobility_open),
                                mContext.getString(R.string.cancel),
                                object : CommonDialog.ConfirmCallback {
                                    override fun onConfirm() {
                                        if (nobilityUrl != null && !nobilityUrl.isNullOrBlank()) {
                                            Navigator.navToHtml(mContext, nobilityUrl, "")
                                        }
                                    }
                                }).show(supportFragmentManager, "unlock", this@MedalActivity)
                        }

                        override fun clickAdd() {
                            // An empty slot has no medal to replace, so showMedalDetail later
                            // picks wear or replace by matching ids.
                            showOwnedMedalList(null)
                        }
                    })
                }
            }
        }
    }

    /**
     * The dialog reads the medal from NativeDataHolder under this key, so it is saved before show.
     * Without replaceMedal, a worn medal with the same id means a level change and becomes a
     * replace; otherwise it is a new wear. With replaceMedal, the chosen medal replaces it.
     */
    private fun showMedalDetail(medalEntity: MedalEntity, replaceMedal: MedalEntity?) {
        val dialog = MedalDetailDialog()
        NativeDataHolder.saveData("MedalDetailDialogData", medalEntity)
        dialog.setCallback(object : MedalDetailDialog.Callback {
            override fun wear(medal: MedalEntity, level: Int) {
                if (replaceMedal == null) {
                    val showMedal =
                        showMedalList?.findLast { medal.medalId == it.medalId }
                    if (showMedal != null) {
                        presenter?.replace(medal, level, showMedal)
                    } else {
                        presenter?.wear(medal, level)
                    }
                } else {
                    presenter?.replace(medal, level, replaceMedal)
                }
            }
        })
        dialog.show(supportFragmentManager, "medalDetail", this)
    }

    /**
     * Owned means level above zero. The filtering runs on Default, and a new list is returned.
     */
    private suspend fun getOwnedMedalList(): ArrayList<MedalEntity> {
        val result = ArrayList<MedalEntity>()
        withContext(Dispatchers.Default) {
            medalList?.let {
                for (medalEntity in it) {
                    if (medalEntity.level > 0) {
                        result.add(medalEntity)
                    }
                }
            }
        }
        return ArrayList(result.toList())
    }

    /**
     * A nobility change can alter unlockCount and the unlock text, so the user's own wall reloads.
     */
    @Subscribe
    fun onEvent(event: EventNobilityUpdate) {
        if (isMySelf) {
            presenter?.loadMyData()
        }
    }

    override fun bindOtherData(data: RespOtherMedalList) {
        // This compiles only because RespOtherMedalList is a RespMyMedalList, so the same list and
        // slot setup is reused. Ranking and the other user's avatar are added afterwards.
        bindMyData(data)
        rankingTv?.let {
            it.visible()
            it.text = it.context.getString(R.string.medal_ranking) + ":" + data.ranking
        }
        avatar.load(data.avator)
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    /**
     * Hands the activity's Lifecycle out through the ViewMedal contract.
     */
    override fun lifecycle(): Lifecycle {
        return this.lifecycle
    }

    /**
     * Copies inUse and useLevel onto every entry with the same id, mutating those objects so the
     * adapter and slots see the change. A null list or no match does nothing.
     */
    private suspend fun replace(list: CopyOnWriteArrayList<MedalEntity>?, medal: MedalEntity) {
        withContext(Dispatchers.Default) {
            list?.forEach {
                if (it.medalId == medal.medalId) {
                    it.inUse = medal.inUse
                    it.useLevel = medal.useLevel
                }
            }
        }
    }

    /**
     * Removes only the first entry with the given id, and does nothing when none matches.
     */
    private suspend fun rm(list: CopyOnWriteArrayList<MedalEntity>?, medalId: String) {
        withContext(Dispatchers.Default) {
            val medalEntity = list?.find { it.medalId == medalId }
            if (medalEntity != null) {
                list.remove(medalEntity)
            }
        }
    }

    private fun showOwnedMedalList(replaceMedal: MedalEntity?) {
        // The work switches to Main at once, so the loading dialog and MyOwnedMedalDialog are
        // shown on the main thread. Only the filtering inside getOwnedMedalList leaves it.
        CoroutinesUtil.launchIO(lifecycle.coroutineScope) {
            withContext(Dispatchers.Main) {
                showLoadingDialog()
                val ownedMedalList = getOwnedMedalList()
                // MyOwnedMedalDialog takes its list from this key, so it must be saved before the
                // dialog is shown.
                NativeDataHolder.saveData("ownedMedal", ownedMedalList)
                dismissLoadingDialog()
                val dialog = MyOwnedMedalDialog()
                dialog.setCallback(object : MyOwnedMedalDialog.Callback {
                    override fun onClick(data: MedalEntity) {
                        // The picked medal opens its detail dialog, carrying through the medal to
                        // replace, or null when adding.
                        showMedalDetail(data, replaceMedal)
                    }
                })
                dialog.show(supportFragmentManager, "ownedMedal", this@MedalActivity)
            }
        }
    }
}
