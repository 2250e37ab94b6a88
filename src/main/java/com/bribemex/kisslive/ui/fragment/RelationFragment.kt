/*
 * Lists relation cards in a two-column grid with currency filter chips, shows the price of the
 * selected card, and runs the flow that sends a relation invite paid in gold. setData sorts
 * entities into buckets by the currency of their first price and builds the chips. Selecting a
 * card calls handelVisibleView, which passes the first price to setPrice, and setPrice records it
 * in selectedPrice. The buy button goes to checkJump, which either launches a user picker or goes
 * straight to showGoldBuy; picker results return through the two launchers and also end in
 * showGoldBuy, which opens a dialog or, after a gold balance check, calls buy. initView must run
 * before setData, because the grid adapter it creates is null until then and setData would skip
 * the grid.
 */
package com.bribemex.kisslive.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventFirstPayConsume
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.model.DressPriceEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.RelationApi
import com.bribemex.kisslive.net.bean.resp.RelationInfos
import com.bribemex.kisslive.net.bean.resp.RespSendRelationInviteEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.ui.activity.FriendsActivity
import com.bribemex.kisslive.ui.activity.SelectRelationUserActivity
import com.bribemex.kisslive.ui.adapter.DressFilterAdapter
import com.bribemex.kisslive.ui.adapter.RelationAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.VerticalImageSpan
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.dialog.RelationExpandDialog
import com.bribemex.kisslive.ui.widget.dialog.RelationFinishDialog
import com.bribemex.kisslive.ui.widget.dialog.RelationOperateDialog
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.DressDaySelectPop
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.getDp
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.int
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.fragment_dress_up)
class RelationFragment : BaseFragment() {
    /**
     * Relation type chosen in checkJump just before FriendsActivity is launched. The friends
     * result does not carry the type, so it is read back from here; while it is blank, picker
     * results are ignored.
     */
    private var selectRelationType = ""

    /**
     * Result of SelectRelationUserActivity (the dismissCard path). Unlike the friends result, the
     * relation type arrives inside the returned RelationInfos, and showGoldBuy is called with
     * isFinish = true, which suppresses its behavior uploads.
     */
    private val startCPsActivityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data?.getSerializableExtra("data")
                if (data is RelationInfos) {
                    // All three of type, nickname and user id are required; the head image may be
                    // missing and becomes an empty string below.
                    if (data.relationType.isNullOrBlank() || data.nickName.isNullOrBlank() || data.userId.isNullOrBlank()) {
                        return@registerForActivityResult
                    }

                    // The dialog opens only while the current price has a positive gold discount
                    // price. With a null or non-gold price, the picked user is dropped without any
                    // message.
                    selectedPrice?.let {
                        if (it.discountGoldPrice > 0) {
                            showGoldBuy(data.relationType ?: "", it.priceId ?: "", data.nickName ?: "", data.userId ?: "", data.headImg ?: "", true)
                        }
                    }
                }
            }
        }

    /**
     * Result of FriendsActivity for friend, cp, brother and sisters cards. The chosen user comes
     * back as three string extras, and the relation type comes from selectRelationType.
     */
    private val startFriendsActivityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                val userId = data?.getStringExtra("userId") ?: ""
                val userName = data?.getStringExtra("userName") ?: ""
                val userHead = data?.getStringExtra("userHead") ?: ""

                // The head image may be blank, so it is not checked here.
                if (selectRelationType.isBlank() || userId.isBlank() || userName.isBlank()) {
                    return@registerForActivityResult
                }

                selectedPrice?.let {
                    if (it.discountGoldPrice > 0) {
                        showGoldBuy(selectRelationType, it.priceId ?: "", userName, userId, userHead, false)
                    }
                }
            }
        }

    /**
     * Sends the invite for one price option and user. It returns without a request when priceId is
     * blank or the fragment has no activity, and a null userId is sent as an empty string. The
     * loading dialog opened here is dismissed in each of the three callbacks, so every outcome
     * closes it.
     */
    internal fun buy(priceId: String?, userId: String?) {
        if (priceId.isNullOrBlank()) { return }
        if(activity == null) return
        showLoadingDialog()
        // AutoDispose ties the subscription to the host activity's lifecycle, so the callbacks
        // stop arriving once that scope ends.
        RelationApi
            .sendRelationInvite(priceId, userId ?: "")
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
            .subscribe(object : DefaultSubscriber<RespSendRelationInviteEntity>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    message.toastNow()
                    dismissLoadingDialog()
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toast()
                    dismissLoadingDialog()
                }

                override fun onSuccess(entity: RespSendRelationInviteEntity?) {
                    R.string.successfully.toast()
                    dismissLoadingDialog()
                }
            })
    }

    /**
     * Handles a buy click according to the card's relation type. Picker types set
     * selectRelationType and launch a chooser, dismissCard launches the relation-user chooser,
     * friendExtendCard skips choosing, and any other type does nothing. A null type, or a
     * destroyed or detached host, also returns at once.
     */
    private fun checkJump(relationType: String?, priceId: String?) {
        if (AppUtil.checkActivityDestroy(context) || !isAdded || relationType == null) return
        val relationIntent = Intent(context, FriendsActivity::class.java)
        // The same "1" flag goes with every FriendsActivity launch in this method; the dismissCard
        // launch uses a different activity and carries no extras.
        relationIntent.putExtra("JUMP_FRIENDS_CHOOSE", "1")
        when (relationType) {
            "friendCard" -> {
                // 朋友
                CommonInfoProvider.relationInfo?.multiRelationList?.let { // 朋友列表
                    CommonInfoProvider.relationInfo?.friendRelationInfo?.let { // 朋友信息
                        if (it.isNotEmpty()) { // 朋友非空
                            // 朋友固定位置数
                            val realSize = it.size
                            // Capacity check: the friend slots are full when friendCellSize equals
                            // the number of existing friend relations. For example, 3 cells with 3
                            // friends shows friend_number_reached and stops, while 3 cells with 2
                            // friends goes on to the picker. A null friendCellSize never matches,
                            // and the check is skipped entirely when multiRelationList is null.
                            if (CommonInfoProvider.relationInfo?.friendCellSize == realSize) {
                                val tips =
                                    context?.resources?.getString(R.string.friend_number_reached)
                                tips.toast()
                                return
                            }
                        }
                    }
                }
                // Must be set before launch, because the friends result handler reads it instead
                // of a returned extra.
                selectRelationType = relationType
                startFriendsActivityLauncher.launch(relationIntent)
            }

            "dismissCard" -> {
                // selectRelationType is not updated here, since the chosen relation's type comes
                // back in the result.
                startCPsActivityLauncher.launch(Intent(context, SelectRelationUserActivity::class.java))
            }

            "cpCard" -> {
                CommonInfoProvider.relationInfo?.cpRelationInfo?.let { // cp信息
                    // Only one CP is allowed: any existing cp relation blocks the picker.
                    if (it.isNotEmpty()) { // cp非空
                        val tips = context?.resources?.getString(R.string.cp_number_reached)
                        tips.toast()
                        return
                    }
                }
                selectRelationType = relationType
                startFriendsActivityLauncher.launch(relationIntent)
            }

            "friendExtendCard" -> {
                selectedPrice?.let {
                    if (it.discountGoldPrice > 0) {
                        // No user is picked for an extension, so empty name, id and head are
                        // passed. An empty id also means showGoldBuy uploads no behavior event.
                        showGoldBuy("friendExtendCard", priceId, "", "", "",false)
                    }
                }
            }

            "brotherCard", "sistersCard" -> {
                // 兄弟/姐妹
                CommonInfoProvider.relationInfo?.multiRelationList?.let { // 朋友列表
                    CommonInfoProvider.relationInfo?.friendRelationInfo?.let { // 朋友信息
                        if (it.isNotEmpty()) { // 朋友非空
                            // 朋友固定位置数
                            val realSize = it.size
                            // Brother and sister cards share the friend slot count, so this is the
                            // same capacity rule as friendCard.
                            if (CommonInfoProvider.relationInfo?.friendCellSize == realSize) {
                                val tips =
                                    context?.resources?.getString(R.string.friend_number_reached)
                                tips.toast()
                                return
                            }
                        }
                    }
                }
                selectRelationType = relationType
                startFriendsActivityLauncher.launch(relationIntent)
            }
        }
    }

    /**
     * Builds the confirm text for a relation type from a string resource and fills in the
     * nickname. It returns an empty string when the host activity is destroyed, the type is null,
     * or the type is not one of the five listed.
     */
    private fun getDialogString(relationType: String?, nickName: String?): String {
        if (AppUtil.checkActivityDestroy(context)) return ""
        var string = ""
        relationType?.let {
            when (it) {
                "friendCard" -> {
                    string =
                        context?.getString(R.string.common_dialog_relation_operate_friend) ?: ""
                }

                "cpCard" -> {
                    string = context?.getString(R.string.common_dialog_relation_operate_cp) ?: ""
                }

                "CP" -> {
                    string = context?.getString(R.string.common_dialog_relation_operate_cp_cancel)
                        ?: ""
                }

                "friendExtendCard" -> {
                    string =
                        context?.getString(R.string.common_dialog_relation_operate_friend_expansion)
                            ?: ""
                }

                "FRIEND" -> {
                    string =
                        context?.getString(R.string.common_dialog_relation_operate_friend_cancel)
                            ?: ""
                }
            }
        }

        // The backslash stops Kotlin templating, so the literal text ${name} in the resource is
        // replaced. For example, a template "Invite ${name}?" with nickname "abc" becomes "Invite
        // abc?", and a null nickname removes the placeholder.
        return string.replace("\${name}", nickName ?: "")
    }

    /**
     * Renders one price option and makes it the current selection; later buy steps read
     * selectedPrice. The list holds all options for the card and is kept so the day popup can
     * offer them and call back into this method. It uses requireView, so it must only run while
     * the fragment's view exists.
     */
    @SuppressLint("UseRequireInsteadOfGet")
    internal fun setPrice(entity: DressPriceEntity, list: List<DressPriceEntity>) {
        selectedPrice = entity
        val day = entity.day
        // A currency applies only when both its list price and its discounted price are positive.
        // For example, price 100 with discountPrice 0 does not count as diamond.
        val isDiamond = entity.price > 0 && entity.discountPrice > 0
        val isCrystal = entity.crystalPrice > 0 && entity.discountCrystalPrice > 0
        val isGold = entity.goldPrice > 0 && entity.discountGoldPrice > 0
        // With a single option the day selector is disabled below.
        val isSingle = list.size == 1
        val priceBuilder = SpannableStringBuilder()

        // Crystal wins over diamond, and diamond over gold. For example, discountCrystalPrice 0
        // with price 100 and discountPrice 80 shows 80; when nothing applies, 0 is shown.
        var priceValue =
            if (isCrystal) entity.discountCrystalPrice else if (isDiamond) entity.discountPrice else if (isGold) entity.discountGoldPrice else 0.0
        priceBuilder.append(StringUtil.subZeroAndDot(priceValue).toString())
        // The icon follows the same order: crystal, then diamond, then gold, and diamond as the
        // fallback when no currency applies. getIdentifier returns 0 when the name is missing,
        // and then no icon span is built.
        val drawable = resources.getIdentifier(
            if (isCrystal) "ic_crystal" else if (isGold && !isDiamond) "ic_room_gold" else "ic_room_diamond",
            "mipmap",
            "com.bribemex.kisslive"
        )
        // The icon is drawn at 22dp next to the main price and at 16dp next to the original price
        // below.
        val drawableSpan = if (drawable != 0) {
            VerticalImageSpan(context, drawable).apply {
                setImageSize(22.getDpInt(), 22.getDpInt())
            }
        } else null
        if (drawableSpan != null) {
            // A placeholder space is inserted at index 0 and covered by the image span over [0,1).
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from spreading onto text inserted at its
            // edges.
            priceBuilder.insert(0, " ")
            priceBuilder.setSpan(drawableSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        requireView().findViewById<AppCompatTextView>(R.id.priceTv)?.text = priceBuilder

        //原价
        if (isDiamond && entity.price > entity.discountPrice) {
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.paint?.flags =
                Paint.STRIKE_THRU_TEXT_FLAG
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.visible()
            val priceBuilder = SpannableStringBuilder()
            val priceValue =
                StringUtil.subZeroAndDot(if (isCrystal) entity.crystalPrice else entity.price)
            priceBuilder.append(priceValue.toString())
            val drawableSpan = if (drawable != 0) {
                VerticalImageSpan(context, drawable).apply {
                    setImageSize(16.getDpInt(), 16.getDpInt())
                }
            } else null
            if (drawableSpan != null) {
                priceBuilder.insert(0, " ")
                priceBuilder.setSpan(drawableSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)
                ?.setText(priceBuilder)
        } else if (isGold && entity.goldPrice > entity.discountGoldPrice) {
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.paint?.flags =
                Paint.STRIKE_THRU_TEXT_FLAG
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.visible()
            val priceBuilder = SpannableStringBuilder()
            val priceValue =
                StringUtil.subZeroAndDot(entity.goldPrice)
            priceBuilder.append(priceValue.toString())
            val drawableSpan = if (drawable != 0) {
                VerticalImageSpan(context, drawable).apply {
                    setImageSize(16.getDpInt(), 16.getDpInt())
                }
            } else null
            if (drawableSpan != null) {
                priceBuilder.insert(0, " ")
                priceBuilder.setSpan(drawableSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)
                ?.setText(priceBuilder)
        } else {
            // Hiding it here clears any original price left over from a previously selected
            // option.
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.gone()
        }

        // When crystal applies together with diamond or gold and the diamond list price exceeds
        // its discount, the original price view is struck through and made visible again,
        // whichever branch above ran.
        if (isCrystal && (isDiamond || isGold)) {
            if (entity.price > entity.discountPrice) {
                requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.paint?.flags =
                    Paint.STRIKE_THRU_TEXT_FLAG
                requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.visible()
            }
        }

        // Shows the option's day count followed by the localized day unit.
        requireView().findViewById<AppCompatTextView>(R.id.dayTv)?.text =
            "$day${context?.getString(R.string.day)}"
        // With several options, tapping the day row opens DressDaySelectPop above it. Picking an
        // item calls setPrice again with the same list, which also installs a fresh listener here.
        if (!isSingle) {
            requireView().findViewById<TouchDownImageView>(R.id.dayArrowIv)?.visible()
            requireView().findViewById<ConstraintLayout>(R.id.dayGroup)
                ?.setOnClickListener {
                    // TouchUtil.isFastClick debounces repeated taps.
                    if (TouchUtil.isFastClick()) return@setOnClickListener
                    if ((context == null) || CollectionUtil.isEmpty(list)) {
                        return@setOnClickListener
                    }
                    // The popup is given the option list and the current priceId through
                    // NativeDataHolder, so both are saved before it is created.
                    NativeDataHolder.saveData("dress_price_list", list)
                    NativeDataHolder.saveData(
                        "dress_price_default",
                        entity.priceId
                    )
                    DressDaySelectPop(requireActivity()).apply {
                        setListener(object : DressDaySelectPop.OnItemSelectedListener {
                            override fun onItemSelected(entity: DressPriceEntity) {
                                setPrice(entity, list)
                            }
                        })
                        popupWindow.isFocusable = true
                        // The arrow turns to 180 degrees while the popup is open, and the dismiss
                        // listener turns it back.
                        popupWindow.setOnDismissListener {
                            requireView().findViewById<TouchDownImageView>(R.id.dayArrowIv)
                                ?.setRotation(0.0f)
                        }
                        requireView().findViewById<TouchDownImageView>(R.id.dayArrowIv)
                            ?.setRotation(180.0f)
                    }.showBashOfAnchor(
                        requireView().findViewById<ConstraintLayout>(R.id.dayGroup),
                        CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_ABOVE),
                        0,
                        -3.getDp().int()
                    )
                }
        } else {
            // Removing the listener keeps a single-option card from reopening the popup set up for
            // a previous multi-option card.
            requireView().findViewById<TouchDownImageView>(R.id.dayArrowIv)?.gone()
            requireView().findViewById<ConstraintLayout>(R.id.dayGroup)
                ?.setOnClickListener(null)
        }
    }

    /**
     * Shows the confirmation step for a relation type and price. Lowercase card types open the
     * invite dialog, friendExtendCard opens the expand dialog, and uppercase existing-relation
     * types open the finish dialog. Any other type gets a confirm dialog that checks the gold
     * balance and calls buy. Behavior is uploaded only when a user id is present and isFinish is
     * false.
     */
    private fun showGoldBuy(relationType: String?, priceId: String?, nickName: String, userId: String, headImg: String, isFinish : Boolean){
        if (relationType.isNullOrBlank() || priceId.isNullOrBlank()) return
        if (!userId.isNullOrBlank() && !isFinish) {
            AppApi.uploadBehavior(
                "个性装扮页面", null, "浏览",
                "关系卡", "二次确认是否发送邀请",
                relationType, userId
            )
        }

        when (relationType) {
            "friendCard", "cpCard", "brotherCard", "sistersCard" -> {
                showRelationOperateDialog(relationType, userId, nickName, headImg)
            }

            "friendExtendCard" -> {
                showRelationExpandDialog()
            }

            "FRIEND", "CP", "BROTHER", "SISTERS" -> {
                showRelationFinishDialog(relationType, userId, headImg)
            }

            else -> {
                if (!AppUtil.checkActivityDestroy(context) && isAdded) {
                    val dialogString = getDialogString(relationType, nickName.parseNick())
                    val gold = DialogProvider.showCommonDialog(
                        dialogString,
                        context?.getString(R.string.confirm),
                        context?.getString(R.string.cancel),
                        object : CommonDialog.ConfirmCallback {
                            override fun onConfirm() {
                                if (!userId.isNullOrBlank() && !isFinish) {
                                    AppApi.uploadBehavior(
                                        "个性装扮页面", null, "点击",
                                        "关系卡", "确认发送",
                                        relationType, userId
                                    )
                                }
                                // A null selectedPrice counts as 0 and goes straight to buy.
                                // Otherwise, for example, a discountGoldPrice of 300 against a
                                // balance of 200 shows the insufficient-gold dialog and sends
                                // nothing.
                                if ((selectedPrice?.discountGoldPrice
                                        ?: 0.0) > UserAccountProvider.instance().gold
                                ) {
                                    DialogProvider.showInsufficientGold(context)
                                } else {
                                    buy(priceId, userId)
                                }
                            }
                        }, object : CommonDialog.CancelCallback {
                            override fun onCancel() {
                                if (!userId.isNullOrBlank() && !isFinish) {
                                    AppApi.uploadBehavior(
                                        "个性装扮页面", null, "点击",
                                        "关系卡", "取消发送",
                                        relationType, userId
                                    )
                                }
                            }
                        }
                    )
                    gold.mCancelable = false
                    gold.mCanceledOnTouchOutside = false
                    // Shown on the child fragment manager under the tag "goldBuy".
                    gold.show(childFragmentManager, "goldBuy", activity)
                }
            }
        }
    }

    /**
     * The expand dialog is shown with no arguments and no user.
     */
    private fun showRelationExpandDialog() {
        RelationExpandDialog().show(childFragmentManager, "RelationExpandDialog", activity)
    }

    private fun showRelationFinishDialog(relationType: String, userId: String?, headImg: String?) {
        // The finish dialog reads its arguments from NativeDataHolder under relationFinish, so
        // they are stored before it is shown. Without a user id nothing is shown; the head image
        // may be empty.
        if (userId.isNullOrBlank()) return
        NativeDataHolder.saveData(
            RelationFinishDialog.relationFinish,
            RelationFinishDialog.RelationFinish(relationType, userId, headImg ?: "")
        )
        RelationFinishDialog().show(childFragmentManager, "RelationFinishDialog", activity)
    }

    private fun showRelationOperateDialog(relationType: String, userId: String?, nickName: String?, headImg: String?) {
        // The invite dialog needs a user id and nickname, while the head image may be empty. Its
        // data is passed through NativeDataHolder under relationInvite before show.
        if (userId.isNullOrBlank() || nickName.isNullOrBlank()) return
        NativeDataHolder.saveData(
            RelationOperateDialog.relationInvite,
            RelationOperateDialog.RelationInvite(relationType, true, userId, nickName, headImg ?: "")
        )
        RelationOperateDialog().show(childFragmentManager, "RelationOperateDialog", activity)
    }

    private var selectedName: String = ""
    /**
     * Grid adapter created in initView. It stays null until then, so setData and resetFilterData
     * silently skip grid updates when called earlier.
     */
    internal var adapter: RelationAdapter? = null
    /**
     * Price option currently shown. It is written only by setPrice and read by the buy button,
     * checkJump, both picker results and the gold balance check.
     */
    internal var selectedPrice : DressPriceEntity? = null
    /**
     * Full unfiltered list from setData, used again by the "whole" filter chip.
     */
    private var data: List<DressEntity>? = null
    /**
     * Currency buckets filled by setData from each entity's first price; each entity lands in at
     * most one bucket.
     */
    private var diamondData = arrayListOf<DressEntity>() //钻石
    private var goldData = arrayListOf<DressEntity>() //金币
    private var crystalData = arrayListOf<DressEntity>() //水晶

    /**
     * Sets up the card grid and the selection panel. Registering with EventBus is guarded because
     * registering the same subscriber twice throws; onDetach unregisters it.
     */
    override fun initView(view: View?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        adapter = RelationAdapter(arrayListOf())
        // A tap only updates the adapter's selection; the onSelect and onUnSelect callbacks below
        // are the adapter's listener and drive the bottom panel.
        adapter?.setOnItemClickListener { _, _, position ->
            adapter?.notifySingle(position)
        }
        adapter?.listener = object : RelationAdapter.OnSelectListener {
            override fun onSelect(entity: DressEntity) {
                AppApi.uploadBehavior(
                    "个性装扮页面", null, "点击",
                    "关系卡", "购买选择", entity.relationType ?: ""
                )

                // Type "1" cards are obtained through an activity page or a room instead of being
                // bought. The four card types and "2" use the price panel, and other types leave
                // the panel as it was.
                when (entity.dressType) {
                    "1" -> {
                        // An activity URL wins over a room id. fullScreen "1" opens the page full
                        // screen, and any other value opens a normal page.
                        if (!entity.activityUrl.isNullOrBlank()) {
                            requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.visibility = View.VISIBLE
                            requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.setOnClickListener {
                                if (entity.fullScreen != "1") { // 非全屏
                                    Navigator.navToHtml(context, entity.activityUrl, null)
                                } else { // 全屏
                                    Navigator.navToHtmlFullScreen(context, entity.activityUrl, null)
                                }
                            }

                            requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
                            requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                            return
                        }

                        if (!entity.roomId.isNullOrBlank()) {
                            requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.visibility = View.VISIBLE
                            requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.setOnClickListener {
                                // Joining the room is left to whichever subscriber handles
                                // EventJoinRoom; this fragment only posts the event.
                                EventBus.getDefault().post(EventJoinRoom(entity.roomId, ""))
                            }
                            requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
                            requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                            return
                        }

                        // Neither a URL nor a room: the acquire button, price panel and shadow are
                        // all hidden.
                        requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.gone()
                        requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
                        requireView().findViewById<ImageView>(R.id.priceShadowIv)?.gone()
                        return
                    }

                    "friendCard", "dismissCard", "cpCard", "2", "friendExtendCard" -> {
                        handelVisibleView(entity)
                    }
                }
            }

            override fun onUnSelect() {
                requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.gone()
                requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
                requireView().findViewById<ImageView>(R.id.priceShadowIv)?.gone()
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        // Spacing for the two-column grid with padding p = 8dp. Even positions (left column) get p
        // on both sides, and odd positions get only a right inset, so both outer edges and the gap
        // between columns measure p. p/2 above and below each item makes rows p apart.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(
            object : RecyclerView.ItemDecoration() {
                val padding = ViewUtil.convertDIP2PX(context, 8)
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // getChildAdapterPosition can be -1 for a view without a position; -1 % 2 is
                    // -1, so such a view takes the right-column branch.
                    val position = parent.getChildAdapterPosition(view)
                    if ((position % 2) == 0) {
                        outRect.set(
                            padding,
                            padding / 2,
                            padding,
                            if (position == (adapter?.data?.size ?: 0) - 1) 88.getDp().int() else padding / 2
                        )
                    } else {
                        outRect.set(
                            0,
                            padding / 2,
                            padding,
                            if (position == (adapter?.data?.size ?: 0) - 1) 88.getDp().int() else padding / 2
                        )
                    }
                }
            })

        ViewUtil.setNoFlash(requireView().findViewById<RecyclerView>(R.id.recyclerView))
    }

    /**
     * 处理显示状态
     */
    private fun handelVisibleView(entity: DressEntity) {
        // A card with price options shows the operate panel and shadow and hides the acquire and
        // give buttons. Without options everything is hidden and no buy listener is installed.
        if (!entity.priceList.isNullOrEmpty()) {
            requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.gone()
            requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.visible()
            requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
            requireView().findViewById<TouchDownTextView>(R.id.giveTv)?.gone()
        } else {
            requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.gone()
            requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
            requireView().findViewById<ImageView>(R.id.priceShadowIv)?.gone()
            return
        }
        // The first option is the default. Any exception from setPrice is ignored, and the buy
        // listener below is installed anyway, acting on whatever selectedPrice then holds.
        try {
            selectedName = entity.name
            setPrice(entity.priceList[0], entity.priceList)
        } catch (_: java.lang.Exception) {
        }

        // Replaced on each selection so the click uses this entity's relation type. The priceId
        // comes from selectedPrice at click time, which the day popup may have changed since.
        requireView().findViewById<AppCompatTextView>(R.id.buyTv)?.setOnClickListener {
            if (TouchUtil.isFastClick()) return@setOnClickListener
            if (selectedPrice != null) {
                checkJump(entity.relationType, selectedPrice?.priceId ?: "")
                AppApi.uploadBehavior(
                    "个性装扮页面", null, "点击",
                    "关系卡", "获取按钮", entity.relationType ?: ""
                )
            }
        }
    }

    @Subscribe
    public fun onEvent(event: EventFirstPayConsume) {
        // A first-pay consume event hides the acquire button.
        requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.visibility = View.GONE
    }

    public override fun onDetach() {
        super.onDetach()
        // Pairs with the guarded register in initView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun initData() {
    }

    /**
     * Replaces the card list and rebuilds the filter chips. Each entity is bucketed by its first
     * price: diamond first, then gold, then crystal. For example, discountPrice 0 with
     * discountGoldPrice 50 goes to gold. Entities with no price list or no positive discount price
     * join no bucket but still appear under "whole".
     */
    fun setData(data: List<DressEntity>) {
        this.data = data
        diamondData.clear()
        goldData.clear()
        crystalData.clear()
        adapter?.resetNewData(data)
        this.data?.let { list ->
            list.forEach { entity ->
                entity.priceList?.firstOrNull()?.let { price ->
                    when {
                        price.discountPrice > 0 -> {
                            diamondData.add(entity)
                        }

                        price.discountGoldPrice > 0 -> {
                            goldData.add(entity)
                        }

                        price.discountCrystalPrice > 0 -> {
                            crystalData.add(entity)
                        }
                    }
                }
            }
        }
        // The "whole" chip is always included, and a currency chip only when its bucket has
        // entries. filterNotNull drops the rest, and also drops "whole" when context is null.
        val filterData = mutableListOf(
            context?.getString(R.string.whole),
            if (diamondData.isNotEmpty()) context?.getString(R.string.diamond) else null,
            if (goldData.isNotEmpty()) context?.getString(R.string.gold) else null,
            if (crystalData.isNotEmpty()) context?.getString(R.string.crystal) else null,
        ).filterNotNull()

        requireView().findViewById<RecyclerView>(R.id.filterRecycler)?.let { view ->
            view.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
            // A new filter adapter is built on every setData call. Inside this block the name
            // adapter refers to this local filter adapter, not the grid adapter field.
            val adapter = DressFilterAdapter(filterData)
            adapter.setOnItemClickListener { _, _, position ->
                val item = filterData[position]
                // Chips are matched by their localized label, so each label must resolve to the
                // same resource string used when the list was built.
                when (item) {
                    view.context?.getString(R.string.whole) -> {
                        this.data?.let { resetFilterData(it) }
                        behavior("个性装扮页面", true, "道具", "全部")
                    }

                    view.context?.getString(R.string.diamond) -> {
                        resetFilterData(diamondData)
                        behavior("个性装扮页面", true, "道具", "钻石")
                    }

                    view.context?.getString(R.string.gold) -> {
                        resetFilterData(goldData)
                        behavior("个性装扮页面", true, "道具", "金币")
                    }

                    view.context?.getString(R.string.crystal) -> {
                        resetFilterData(crystalData)
                        behavior("个性装扮页面", true, "道具", "水晶")
                    }
                }
                // Marks the tapped chip; the grid has already been switched to that chip's list.
                adapter.select(position)
            }
            view.adapter = adapter

        }
    }

    /**
     * Shows a subset of cards. notifySingle(-1) clears the grid selection first, and the operate
     * panel is hidden so a price panel for a card no longer selected does not stay on screen.
     */
    fun resetFilterData(headList: List<DressEntity>) {
        adapter?.notifySingle(-1)
        adapter?.resetNewData(headList)
        requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
    }
}
