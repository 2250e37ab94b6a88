/*
 * Shows and toggles the admin permissions of the current room. initData builds a fixed list of
 * thirteen permission rows, all shown as open, wires a confirm dialog to each row click and then
 * loads the room's real settings. bindData maps the server's PermissionConfigInfo onto the rows by
 * field name, and updatePermission changes one row on the server, updating the row only after
 * success. Both network calls report their results to RoomAdminPermissionController and are tied
 * to this activity's lifecycle by AutoDispose.
 */
package com.bribemex.kisslive.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.bean.resp.RespRoomInfo
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.control.RoomAdminPermissionController
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.toastNow
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import java.lang.reflect.Field

@Layout(R.layout.activity_room_info_admin_permission_set_layout)
@SuppressLint("NonConstantResourceId")
class RoomInfoAdminPermissionSetActivity : BaseActivity() {
    /**
     * Set in initData, and read by bindData and updatePermission, so neither may run before
     * initData.
     */
    private lateinit var adapter: ItemAdapter

    /**
     * Reflection matches every declared field of PermissionConfigInfo against each row's
     * configKey. A matching Int field sets the row to open when it is 1 and to closed for any
     * other value, so 0 and 2 both give closed. Non-Int fields, and rows with no matching field,
     * keep their current state, which is the default open after initData.
     */
    fun bindData(value: RespRoomInfo) {
        val permissionConfigInfo = value.permissionConfigInfo
        val fields: Array<Field> = RespRoomInfo.PermissionConfigInfo::class.java.declaredFields
        if (fields.isNotEmpty()) {
            for (field in fields) {
                for ((pos, item) in adapter.data.withIndex()) {
                    if (item.configKey == field.name) {
                        field.isAccessible = true
                        val state = field.get(permissionConfigInfo)
                        if (state is Int) {
                            item.open = state == 1
                            adapter.notifyItemChanged(pos)
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the opposite of the row's current state: an open row sends 0 and a closed one sends 1.
     * The local flag is only flipped once the server accepts, so a failed call leaves the row and
     * its icon unchanged and just shows the error toast.
     */
    fun updatePermission(position: Int) {
        showLoadingDialog()
        // The bean is taken now, so onSuccess flips this same object when the reply arrives.
        val bean = adapter.data[position] as ItemData
        val configKey = bean.configKey
        val permissionStatus = if (bean.open) 0 else 1
        ChatRoomApi.updatePermissionConfig(RoomDataCenter.getInstance().roomId, configKey, permissionStatus)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<BaseResponseEntity>(){
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    message.toastNow()
                    dismissLoadingDialog()
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toastNow()
                    dismissLoadingDialog()
                }

                override fun onSuccess(t: BaseResponseEntity?) {
                    dismissLoadingDialog()
                    bean.open = !bean.open
                    adapter.notifyItemChanged(position)
                    // Only the changed key is pushed to the controller, unlike loadPermission,
                    // which pushes the whole config.
                    RoomAdminPermissionController.updateAdminPermission(bean.configKey)
                }
            })
    }

    /**
     * Fetches the full room info for the room id held by RoomDataCenter, refreshes the rows from
     * it and hands the whole permission config to the controller.
     */
    private fun loadPermission() {
        showLoadingDialog()
        ChatRoomApi.getChatRoomInfo(RoomDataCenter.getInstance().roomId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespRoomInfo>(){
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    message.toastNow()
                    dismissLoadingDialog()
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toastNow()
                    dismissLoadingDialog()
                }

                override fun onSuccess(t: RespRoomInfo?) {
                    if (t != null) {
                        bindData(t)
                        RoomAdminPermissionController.updateAllAdminPermissions(t.permissionConfigInfo)
                    } else {
                        // A successful call without a body is handled like a network failure: a
                        // toast is shown and the loading dialog is dismissed.
                        onNetError(null)
                    }
                    dismissLoadingDialog()
                }
            })
    }

    override fun initData() {
        // Every row starts as open until loadPermission replaces the states with the server's
        // values.
        val listOf: MutableList<ItemData> = ArrayList()
        listOf.add(ItemData(resources.getString(R.string.allow_video_playback), true))
        listOf.add(ItemData(resources.getString(R.string.allow_game_creation), true))
        listOf.add(ItemData(resources.getString(R.string.allow_early_game_termination), true))
        listOf.add(ItemData(resources.getString(R.string.allow_wallpaper_modification), true))
        listOf.add(ItemData(resources.getString(R.string.allow_theme_modification), true))
        listOf.add(ItemData(resources.getString(R.string.allow_mute_user), true))
        listOf.add(ItemData(resources.getString(R.string.allow_block_user), true))
        listOf.add(ItemData(resources.getString(R.string.allow_lock_mic), true))
        listOf.add(ItemData(resources.getString(R.string.allow_mute_mic), true))
        listOf.add(ItemData(resources.getString(R.string.allow_password_free_entry), true))
        listOf.add(ItemData(resources.getString(R.string.allow_change_apply_type), true))
        listOf.add(ItemData(resources.getString(R.string.allow_kick_off_mic), true))
        listOf.add(ItemData(resources.getString(R.string.allow_turn_on_user), true))

        findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = ItemAdapter(listOf)
        // The dialog text comes from the row's configKey and its current state. Only confirming
        // calls updatePermission; cancelling leaves the permission as it is.
        adapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position]
            if (item is ItemData) {
                val content = item.configKey.getContent(item.open)
                val commonDialog = DialogProvider.showCommonDialog(
                    resources.getString(R.string.admin_permissions),
                    content,
                    resources.getString(R.string.confirm),
                    resources.getString(R.string.cancel),
                    object : CommonDialog.ConfirmCallback {
                        override fun onConfirm() {
                            updatePermission(position)
                        }
                    },
                    object : CommonDialog.CancelCallback {
                        override fun onCancel() {
                        }
                    }
                )
                commonDialog.mCancelable = false
                commonDialog.mCanceledOnTouchOutside = false
                commonDialog.show(supportFragmentManager, "roomInfoAdminPermission")
            }
        }
        findViewById<RecyclerView>(R.id.recycler_view)?.adapter = adapter
        ViewUtil.setNoFlash(findViewById<RecyclerView>(R.id.recycler_view))
        // Called last, after the adapter is assigned, because bindData reads the lateinit adapter.
        loadPermission()
    }

    override fun initView() {
        setupSystemBar(R.color.transparent)
        setStatusBarTextWhite(true)
        findViewById<SystemBarPlaceHolder>(R.id.systemHolder)?.initHeight()
        findViewById<TouchDownImageView>(R.id.backIv)?.setOnClickListener {
            finish()
        }
    }

    companion object {
        /**
         * Starts the screen with no extras; the room id is taken from RoomDataCenter instead.
         */
        fun intent(context: Context) {
            context.startActivity(Intent(context, RoomInfoAdminPermissionSetActivity::class.java))
        }
    }

    /**
     * Binds each row's name and an open or closed icon; a row with a null holder or null data is
     * left unbound.
     */
    inner class ItemAdapter(list: List<ItemData>): BaseQuickAdapter<ItemData, BaseViewHolder>(R.layout.item_room_info_admin_permission_set_layout, list){
        override fun convert(holder: BaseViewHolder?, data: ItemData?) {
            holder?.apply {
                getTextView(R.id.permission_text).text = data?.itemName
                data?.apply {
                    holder.getImageView(R.id.state_button).setImageResource(if (open) R.mipmap.seat_list_open else R.mipmap.seat_list_close)
                }
            }
        }
    }
}
