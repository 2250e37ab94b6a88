/*
 * Sets up a two-team room PK and sends it to the room controller: the host picks a round length
 * and a team size, fills seats from the users now on seat, and taps start. init() takes the first
 * duration and size, then setATeamUsers and setBTeamUsers pad each team to that size and bind it
 * to its RecyclerView. Tapping an unlocked seat runs pickPkUsers, and its pop writes the chosen
 * user into the first free seat while flagging the matching RoomDataCenter seat user. Each team
 * keeps two lists that must stay aligned by index: the shown GroupUser entries, and ids holding a
 * user id, "lock" or "". Changing team size clears both teams and rebuilds them; the start button
 * joins the id lists into comma strings.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.RoomPKInfoEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.RoomPkTeamUserAdapter
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.PkPickTimePop
import com.bribemex.kisslive.ui.widget.pop.RoomPKPickUserPop
import com.bribemex.kisslive.ui.widget.pop.WarmUpChooseLanguagePop
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.visible

/**
 * The view getters below call findViewById through view? on every access, so each returns null
 * before the view exists and after it is destroyed, which is why every use goes through ?.
 */
@Layout(R.layout.dialog_pk_p2p_start)
class RoomPKP2PStartDialog : BaseBottomAnimTransparentDialog() {

    //开始按钮
    private val startButton get() = view?.findViewById<TouchDownTextView>(R.id.startButton)

    //pk时长选择入口
    private val pickTime get() = view?.findViewById<ConstraintLayout>(R.id.pickTime)

    //pk时长text
    private val pickTimeText get() = view?.findViewById<AppCompatTextView>(R.id.pickTimeText)

    //pk时长选择箭头
    private val pickTimeArrow get() = view?.findViewById<ImageView>(R.id.pickTimeArrow)

    //组队人数选择入口
    private val personNumbers get() = view?.findViewById<ConstraintLayout>(R.id.personNumbers)

    //组队人数text
    private val personNumbersText get() = view?.findViewById<AppCompatTextView>(R.id.personNumbersText)

    //组队选择箭头
    private val personNumbersArrow get() = view?.findViewById<ImageView>(R.id.personNumbersArrow)

    //时间选择pop
    private var pickTimePop: PkPickTimePop? = null

    //时间选择位置、人数选择位置
    var pickTimePos: Int = 0
    /**
     * Both positions are indexes into the option lists in CommonInfoProvider; showPickTimePop
     * hands the matching one to the pop as the highlighted row, and onDestroyView resets both to
     * 0.
     */
    var pickPersonPos: Int = 0

    //用户选择pop
    var pickUserPop : RoomPKPickUserPop? = null

    //A组userId
    val groupAUserId = arrayListOf<String>()

    //B组userId
    val groupBUserId = arrayListOf<String>()

    //时间
    var roundTimeSeconds = ""

    //选手数量
    var roundPersonNumber = ""

    //A组人员展示
    val aTeamUsers = arrayListOf<RoomPKInfoEntity.GroupUser>()
    /**
     * Index i of aTeamUsers and of groupAUserId describe the same seat. The adapter is built once
     * per view, around aTeamUsers itself, by setATeamUsers; while it is null, the next
     * setATeamUsers call builds and attaches a new one.
     */
    var aTeamUsersAdapter: RoomPkTeamUserAdapter? = null

    //B组人员展示
    val bTeamUsers = arrayListOf<RoomPKInfoEntity.GroupUser>()
    /**
     * Same layout as team A, with bTeamUsers aligned by index with groupBUserId.
     */
    var bTeamUsersAdapter: RoomPkTeamUserAdapter? = null

    /**
     * Runs at construction, so both option lists are non-empty before init() reads their first
     * entries and the start handler reads the last person option, unless other code replaces them
     * later.
     */
    init {
        // isEmpty() != false is true both for a null list (null != false) and for an empty one, so
        // only a non-empty list is kept; entries are seconds as strings, e.g. "300" is shown as 5
        // minutes.
        if (CommonInfoProvider.roomInPkTimeOperationList?.isEmpty() != false) {
            CommonInfoProvider.roomInPkTimeOperationList =
                listOf("300", "600", "900", "1800", "3600")
        }

        // The last entry ("6" by default) also sets how many fields the start button sends per
        // team, whatever size is picked.
        if (CommonInfoProvider.roomPkPersonNumbersList?.isEmpty() != false) {
            CommonInfoProvider.roomPkPersonNumbersList =
                listOf("2", "4", "6")
        }
    }

    //选择PK用户
    private fun pickPkUsers(isATeam: Boolean){
        // Repeated taps within the fast-click window are ignored, so two pops are not stacked.
        if(TouchUtil.isFastClick()) return

        // Needs a context to build the pop and at least one seated user to pick from; otherwise
        // the tap does nothing.
        if (context != null && RoomDataCenter.getInstance().mOnSeatUsers.isNotEmpty()) {

            // The team flag is stored under the pop's tag before the pop is built.
            NativeDataHolder.saveData(RoomPKPickUserPop.isATeamTag, isATeam)

            // A new pop is built on each tap and the field is reassigned, so the refreshList calls
            // in removeUser reach the pop that is showing now.
            pickUserPop = RoomPKPickUserPop(context)
            pickUserPop?.setPopBg(isATeam)
            pickUserPop?.listener = (object : RoomPKPickUserPop.OnPKItemSelectedListener{
                override fun onItemSelected(entity: RoomPKInfoEntity.GroupUser) {

                    if(isATeam){
                        // A user already on team B gets pkInATeam false and nothing more happens.
                        // Otherwise the flag is true and the entity is added if absent or removed
                        // if present, so a second tap on the same user works as a toggle.
                        entity.pkInATeam = !entity.pkInBTeam
                        if(entity.pkInATeam){
                            if(!aTeamUsers.contains(entity)){
                                // Picks the first seat that is neither locked nor holding a user
                                // id; for seats [u1, locked, empty, empty] the user lands at index
                                // 2. The return is a non-local return from onItemSelected, because
                                // forEachIndexed is inline, so only one seat is filled.
                                aTeamUsers.forEachIndexed { index, groupUser ->
                                    if(!groupUser.lock && groupUser.userId.isNullOrBlank()){
                                        behavior("聊天室页面", true, "房间内PK", "发起页面", "选择用户", "A")
                                        aTeamUsers[index] = entity
                                        RoomDataCenter.getInstance().mOnSeatUsers.forEach {
                                            if(it.value.userId == entity.userId){
                                                it.value.pkInATeam = true
                                            }
                                        }
                                        // Refreshing after the flag is set on the seat users lets
                                        // the open list show the new pick at once.
                                        pickUserPop?.refreshList()
                                        groupAUserId[index] = entity.userId
                                        setATeamUsers()
                                        return
                                    }
                                }
                            }else{
                                // An already picked user is removed through the adapter's own
                                // listener, the same path as the seat's remove button, so flags,
                                // slot and id are cleared in one place.
                                aTeamUsersAdapter?.btnListener?.removeUser(entity)
                            }
                        }
                    }else{
                        // Mirror of the team A branch: a user already on team A gets pkInBTeam
                        // false and is left out.
                        entity.pkInBTeam = !entity.pkInATeam
                        if(entity.pkInBTeam){
                            if(!bTeamUsers.contains(entity)){
                                bTeamUsers.forEachIndexed {index, groupUser ->
                                    if(!groupUser.lock && groupUser.userId.isNullOrBlank()){
                                        behavior("聊天室页面", true, "房间内PK", "发起页面", "选择用户", "B")
                                        bTeamUsers[index] = entity
                                        RoomDataCenter.getInstance().mOnSeatUsers.forEach {
                                            if(it.value.userId == entity.userId){
                                                it.value.pkInBTeam = true
                                            }
                                        }
                                        pickUserPop?.refreshList()
                                        groupBUserId[index] = entity.userId
                                        setBTeamUsers()
                                        return
                                    }
                                }
                            }else{
                                bTeamUsersAdapter?.btnListener?.removeUser(entity)
                            }
                        }
                    }
                }
            })
            // With clipping off, the popup window may extend past the screen bounds instead of
            // being pushed inside them.
            pickUserPop?.popupWindow?.isClippingEnabled = false
            // The picker opens above its team's list, left-aligned for team A and right-aligned
            // for team B.
            if(isATeam){
                pickUserPop?.showBashOfAnchor(
                    requireView().findViewById<RecyclerView>(R.id.aTeamPersons),
                    CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.ALIGN_LEFT or CommonPopupWindow.LayoutGravity.TO_ABOVE), 0, 0
                )
            }else{
                pickUserPop?.showBashOfAnchor(
                    requireView().findViewById<RecyclerView>(R.id.bTeamPersons),
                    CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.ALIGN_RIGHT or CommonPopupWindow.LayoutGravity.TO_ABOVE), 0, 0
                )
            }
        }
    }

    //A组人员设置
    fun setATeamUsers(){
        // Precondition: roundPersonNumber must hold an integer string, since toInt throws on "" or
        // non-digits; init() sets it before the first call. It only pads and never shrinks: with
        // an empty team and "4", it adds four empty GroupUsers and four "" ids. Callers clear both
        // lists before lowering the size.
        if(aTeamUsers.size < roundPersonNumber.toInt()){
            for (i in aTeamUsers.size until roundPersonNumber.toInt()){
                aTeamUsers.add(RoomPKInfoEntity().GroupUser())
                groupAUserId.add("")
            }
        }
        // A size of 0 leaves nothing to bind, so the list is not shown.
        if (aTeamUsers.isNotEmpty()){
            if (aTeamUsersAdapter == null) {
                val adapter = RoomPkTeamUserAdapter(aTeamUsers)
                adapter.isATeam = true
                adapter.showName = false
                adapter.btnListener = (object : RoomPkTeamUserAdapter.BtnListener{
                    override fun lockSeat(pos: Int) {
                        behavior("聊天室页面", true, "房间内PK", "发起页面", "锁定座位", "A")
                        // The entry is changed in place. Its id becomes "lock", which is the value
                        // the start button sends for that seat.
                        aTeamUsers[pos] = aTeamUsers[pos].apply { lock = true }
                        groupAUserId[pos] = "lock"
                        requireView().findViewById<RecyclerView>(R.id.aTeamPersons)?.adapter?.notifyItemChanged(pos)
                    }

                    override fun unLockSeat(pos: Int) {
                        behavior("聊天室页面", true, "房间内PK", "发起页面", "解锁座位", "A")
                        // Unlocking sets the id back to "", so the seat counts as free again in
                        // pickPkUsers' scan.
                        aTeamUsers[pos] = aTeamUsers[pos].apply { lock = false }
                        groupAUserId[pos] = ""
                        requireView().findViewById<RecyclerView>(R.id.aTeamPersons)?.adapter?.notifyItemChanged(pos)
                    }

                    // Does nothing for an entity not on team A. Otherwise it clears pkInATeam on
                    // the seat users with the same id and refreshes any open picker. It then puts
                    // a fresh empty GroupUser at the entity's index, so the seat looks free, and
                    // clears the id kept there.
                    override fun removeUser(entity: RoomPKInfoEntity.GroupUser) {
                        if(aTeamUsers.contains(entity)){
                            val userIdTemp = entity.userId
                            RoomDataCenter.getInstance().mOnSeatUsers.forEach {
                                if(userIdTemp == it.value.userId){
                                    it.value.pkInATeam = false
                                }
                            }
                            pickUserPop?.refreshList()
                            val index = aTeamUsers.indexOf(entity)
                            aTeamUsers[index] = RoomPKInfoEntity().GroupUser()
                            requireView().findViewById<RecyclerView>(R.id.aTeamPersons)?.adapter?.notifyItemChanged(index)
                            if(groupAUserId.contains(userIdTemp)){
                                groupAUserId[index] = ""
                            }
                        }
                    }
                })
                aTeamUsersAdapter = adapter
                // Taps on locked seats are ignored; any other seat, filled or empty, opens the
                // picker for team A.
                adapter.setOnItemClickListener { _, _, position ->
                    if(!aTeamUsers[position].lock){
                        behavior("聊天室页面", true, "房间内PK", "发起页面", "点击添加", "A")
                        pickPkUsers(true)
                    }
                }
                val aTeamPersons = requireView().findViewById<RecyclerView>(R.id.aTeamPersons)
                if (aTeamPersons != null) {
                    // The list is shown only once it has an adapter and at least one seat.
                    visible(aTeamPersons)

                    // One seat uses a vertical list with no spacing; more seats use a two-column
                    // grid with the 15dp inset. The decoration is always removed first, so
                    // repeated calls never stack a second copy of it.
                    if(1 == aTeamUsers.size){//只有一个选手
                        aTeamPersons.removeItemDecoration(itemDecoration)
                        aTeamPersons.invalidateItemDecorations()
                        aTeamPersons.layoutManager = LinearLayoutManager(aTeamPersons.context, RecyclerView.VERTICAL, false)
                    }else{//多人时，两列展示
                        aTeamPersons.removeItemDecoration(itemDecoration)
                        aTeamPersons.addItemDecoration(itemDecoration)
                        aTeamPersons.layoutManager = GridLayoutManager(aTeamPersons.context, 2, RecyclerView.VERTICAL, false)
                    }


                    aTeamPersons.adapter = aTeamUsersAdapter
                }
            }else{
                // Adapter already bound: the layout is redone because the seat count may have
                // changed, and setNewData reloads the same aTeamUsers list.
                val aTeamPersons = requireView().findViewById<RecyclerView>(R.id.aTeamPersons)
                if (aTeamPersons != null) {
                    if(1 == aTeamUsers.size){//只有一个选手
                        aTeamPersons.removeItemDecoration(itemDecoration)
                        aTeamPersons.invalidateItemDecorations()
                        aTeamPersons.layoutManager = LinearLayoutManager(aTeamPersons.context, RecyclerView.VERTICAL, false)
                    }else{
                        aTeamPersons.removeItemDecoration(itemDecoration)
                        aTeamPersons.addItemDecoration(itemDecoration)
                        aTeamPersons.layoutManager = GridLayoutManager(aTeamPersons.context, 2, RecyclerView.VERTICAL, false)
                    }
                }

                aTeamUsersAdapter?.setNewData(aTeamUsers)
            }
        }
    }

    //B组人员设置
    fun setBTeamUsers(){
        // Same padding and binding as setATeamUsers, for team B with bTeamUsers and groupBUserId.
        if(bTeamUsers.size < roundPersonNumber.toInt()){
            for (i in bTeamUsers.size until roundPersonNumber.toInt()){
                bTeamUsers.add(RoomPKInfoEntity().GroupUser())
                groupBUserId.add("")
            }
        }
        if (bTeamUsers.isNotEmpty()){
            if (bTeamUsersAdapter == null) {
                val adapter = RoomPkTeamUserAdapter(bTeamUsers)
                adapter.isATeam = false
                adapter.showName = false
                adapter.btnListener = (object : RoomPkTeamUserAdapter.BtnListener{
                    override fun lockSeat(pos: Int) {
                        behavior("聊天室页面", true, "房间内PK", "发起页面", "锁定座位", "B")
                        bTeamUsers[pos] = bTeamUsers[pos].apply { lock = true }
                        // As for team A, a locked seat is sent as "lock" on start.
                        groupBUserId[pos] = "lock"
                        requireView().findViewById<RecyclerView>(R.id.bTeamPersons)?.adapter?.notifyItemChanged(pos)
                    }

                    override fun unLockSeat(pos: Int) {
                        behavior("聊天室页面", true, "房间内PK", "发起页面", "解锁座位", "B")
                        bTeamUsers[pos] = bTeamUsers[pos].apply { lock = false }
                        groupBUserId[pos] = ""
                        requireView().findViewById<RecyclerView>(R.id.bTeamPersons)?.adapter?.notifyItemChanged(pos)
                    }

                    // Clears pkInBTeam instead of pkInATeam and otherwise follows team A's
                    // removeUser step for step.
                    override fun removeUser(entity: RoomPKInfoEntity.GroupUser) {
                        if(bTeamUsers.contains(entity)){
                            val userIdTemp = entity.userId
                            RoomDataCenter.getInstance().mOnSeatUsers.forEach {
                                if(userIdTemp == it.value.userId){
                                    it.value.pkInBTeam = false
                                }
                            }
                            pickUserPop?.refreshList()
                            val index = bTeamUsers.indexOf(entity)
                            bTeamUsers[index] = RoomPKInfoEntity().GroupUser()
                            requireView().findViewById<RecyclerView>(R.id.bTeamPersons)?.adapter?.notifyItemChanged(index)
                            if(groupBUserId.contains(userIdTemp)){
                                groupBUserId[index] = ""
                            }
                        }
                    }
                })
                bTeamUsersAdapter = adapter
                // Taps on unlocked seats open the picker for team B.
                adapter.setOnItemClickListener { _, _, position ->
                    if(!bTeamUsers[position].lock){
                        behavior("聊天室页面", true, "房间内PK", "发起页面", "点击添加", "B")
                        pickPkUsers(false)
                    }
                }
                val bTeamPersons = requireView().findViewById<RecyclerView>(R.id.bTeamPersons)
                if (bTeamPersons != null) {
                    visible(bTeamPersons)

                    if(1 == bTeamUsers.size){//只有一个选手
                        bTeamPersons.removeItemDecoration(itemDecoration)
                        bTeamPersons.invalidateItemDecorations()
                        bTeamPersons.layoutManager = LinearLayoutManager(bTeamPersons.context, RecyclerView.VERTICAL, false)
                    }else{//多人时，两列展示
                        bTeamPersons.removeItemDecoration(itemDecoration)
                        bTeamPersons.addItemDecoration(itemDecoration)
                        bTeamPersons.layoutManager = GridLayoutManager(bTeamPersons.context, 2, RecyclerView.VERTICAL, false)
                    }

                    bTeamPersons.adapter = bTeamUsersAdapter
                }
            }else{
                val bTeamPersons = requireView().findViewById<RecyclerView>(R.id.bTeamPersons)
                if (bTeamPersons != null) {
                    if(1 == bTeamUsers.size){//只有一个选手
                        bTeamPersons.removeItemDecoration(itemDecoration)
                        bTeamPersons.invalidateItemDecorations()
                        bTeamPersons.layoutManager = LinearLayoutManager(bTeamPersons.context, RecyclerView.VERTICAL, false)
                    }else{
                        bTeamPersons.removeItemDecoration(itemDecoration)
                        bTeamPersons.addItemDecoration(itemDecoration)
                        bTeamPersons.layoutManager = GridLayoutManager(bTeamPersons.context, 2, RecyclerView.VERTICAL, false)
                    }
                }

                bTeamUsersAdapter?.setNewData(bTeamUsers)
            }
        }
    }

    /**
     * Gives every seat a 15dp left offset when the team size is not 1. It parses roundPersonNumber
     * on each layout pass, so the same integer precondition as setATeamUsers applies.
     */
    private val itemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            if (1 != roundPersonNumber.toInt()) {//人数不是1的时候，需要加间距
                outRect.set(getDpInt(15), 0, 0, 0)
            }
        }
    }

    //显示时间或组队人数选择pop
    private fun showPickTimePop(anchorView: View, isPickTime: Boolean){
        // Builds one option per list entry; the same pop class serves both the duration and the
        // team-size choice.
        val listData = ArrayList<WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity>()
        if(isPickTime){
            CommonInfoProvider.roomInPkTimeOperationList?.forEach {
                listData.add(WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity().apply {
                    // Seconds become minutes: "300" gives 5.0, shown as "5", and "90" gives 1.5,
                    // shown as "1.5". The value replaces the ${name} placeholder of
                    // pk_invite_duration, while language keeps the raw seconds for the selection
                    // callback.
                    val minute = it.toDouble()/60
                    val minuteStr = if(minute%1 == 0.0){
                        minute.toInt().toString()
                    }else{
                        String.format("%.1f", minute)
                    }
                    title = context?.resources?.getString(R.string.pk_invite_duration)?.replace(
                        "\${name}", minuteStr
                    )
                    language = it
                })
            }
            // The arrow switches to its closed icon while the pop is open; the dismiss listener
            // puts the open icon back.
            pickTimeArrow?.setImageResource(R.mipmap.ic_arrow_pk_close)
        }else{
            CommonInfoProvider.roomPkPersonNumbersList?.forEach {
                listData.add(WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity().apply {
                    // For team size, title and language both hold the count; the selection
                    // callback compares and stores the title.
                    title = it
                    language = it
                })
            }
            personNumbersArrow?.setImageResource(R.mipmap.ic_arrow_pk_close)
        }

        // An empty option list shows no pop.
        if(listData.isNotEmpty()){
            // The options and the highlighted index are stored under the pop's tags before the pop
            // is created.
            NativeDataHolder.saveData(PkPickTimePop.listDataTag, listData)
            NativeDataHolder.saveData(PkPickTimePop.pickLanguagePosTag, if(isPickTime) pickTimePos else pickPersonPos)

            // The pop is built on the activity from the room controller's mContext, and only when
            // AppUtil.checkActivityDestroy reports that activity is not destroyed.
            val activity = RoomDataCenter.getInstance().controller.mContext?.get()
            if(!AppUtil.checkActivityDestroy(activity)){
                pickTimePop = activity?.let {
                    PkPickTimePop(it).apply {
                        setSelectedListener(object : PkPickTimePop.OnItemSelectedListener {
                            override fun onItemSelected(entity: WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity?, selectedPosition: Int) {
                                if(isPickTime){
                                    // Choosing the duration already in use changes nothing; a new
                                    // one updates the seconds, the index and the label.
                                    if(roundTimeSeconds != (entity?.language ?: "")){
                                        behavior("聊天室页面", true, "房间内PK", "发起页面", "PK时间", entity?.title.toString())
                                        roundTimeSeconds = (entity?.language ?: "")
                                        pickTimePos = selectedPosition
                                        pickTimeText?.text = entity?.title ?: ""
                                    }
                                }else{
                                    // A new team size resets every pick: both PK flags are cleared
                                    // on all seat users, and both teams and id lists are emptied.
                                    // Then setATeamUsers and setBTeamUsers pad them to the new
                                    // size, so going from "2" to "4" leaves four empty, unlocked
                                    // seats per team. roundPersonNumber must be set before those
                                    // calls because they pad to it.
                                    if(roundPersonNumber != (entity?.title ?: "")){
                                        RoomDataCenter.getInstance().mOnSeatUsers.forEach {
                                            it.value.pkInATeam = false
                                            it.value.pkInBTeam = false
                                        }
                                        roundPersonNumber = (entity?.title ?: "")
                                        pickPersonPos = selectedPosition
                                        personNumbersText?.text = entity?.title ?: ""
                                        aTeamUsers.clear()
                                        bTeamUsers.clear()
                                        groupAUserId.clear()
                                        groupBUserId.clear()
                                        setATeamUsers()
                                        setBTeamUsers()
                                        behavior("聊天室页面", true, "房间内PK", "发起页面", "组队人数", roundPersonNumber)
                                    }
                                }
                            }
                        })
                        setDismissListener(object : PkPickTimePop.OnDismissListener {
                            override fun onDismiss() {
                                if(isPickTime){
                                    pickTimeArrow?.setImageResource(R.mipmap.ic_arrow_pk_open)
                                }else{
                                    personNumbersArrow?.setImageResource(R.mipmap.ic_arrow_pk_open)
                                }
                            }
                        })
                    }
                }
                // The time and size pop opens above its entry, right-aligned.
                if(anchorView!= null){
                    pickTimePop?.showBashOfAnchor(anchorView, CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.ALIGN_RIGHT or CommonPopupWindow.LayoutGravity.TO_ABOVE), 0, 0)
                }
            }
        }
    }

    /**
     * Order matters here: roundTimeSeconds and roundPersonNumber are set before setATeamUsers and
     * setBTeamUsers parse the team size.
     */
    override fun init() {
        behavior("聊天室页面", false, "房间内PK", "发起页面")
        //渲染选择时间
        pickTime?.apply {
            // The first duration is preselected, matching pickTimePos 0, and its label is
            // formatted as in showPickTimePop.
            if (CommonInfoProvider.roomInPkTimeOperationList.isNotEmpty()) {
                roundTimeSeconds = CommonInfoProvider.roomInPkTimeOperationList.first()
            }

            val minute = roundTimeSeconds.toDouble()/60
            val minuteStr = if(minute%1 == 0.0){
                minute.toInt().toString()
            }else{
                String.format("%.1f", minute)
            }
            pickTimeText?.text = context?.resources?.getString(R.string.pk_invite_duration)?.replace(
                "\${name}", minuteStr
            )
            setOnClickListener {
                behavior("聊天室页面", true, "房间内PK", "发起页面", "PK时间")
                showPickTimePop(this, true)
            }
        }

        //渲染组队人数
        personNumbers?.apply {
            // The first team size is preselected, matching pickPersonPos 0.
            roundPersonNumber = CommonInfoProvider.roomPkPersonNumbersList.first()
            personNumbersText?.text = roundPersonNumber
            setOnClickListener {
                behavior("聊天室页面", true, "房间内PK", "发起页面", "组队人数")
                showPickTimePop(this, false)
            }
        }

        // Builds both teams' empty seats for the chosen size and binds them.
        setATeamUsers()
        setBTeamUsers()

        //开始按钮
        startButton?.apply {
            // Sends the setup to the controller; the dialog does not dismiss itself here.
            setOnClickListener {
                behavior("聊天室页面", true, "房间内PK", "发起页面", "开始")
                //处理用户Id列表
                val userAIdTemp: ArrayList<String> = arrayListOf()
                val userBIdTemp: ArrayList<String> = arrayListOf()

                //获取用户Id最多的情况，索引超出部分不要，不够确是默认的""。该业务逻辑只处理两队人数一样的情况
                for(index in 0 until CommonInfoProvider.roomPkPersonNumbersList[
                  CommonInfoProvider.roomPkPersonNumbersList.size - 1
                ].toInt()){
                    // Both arrays get as many "" slots as the last person option (6 by default),
                    // and the team id lists are then copied over their first entries. Every
                    // request therefore has the same number of fields, with unpicked seats left
                    // empty.
                    userAIdTemp.add(index, "")
                    userBIdTemp.add(index, "")
                }

                //循环A、B组，取的userId填充到对应位置
                groupAUserId.forEachIndexed { index, userId ->
                    userAIdTemp[index] = userId
                }

                groupBUserId.forEachIndexed { index, userId ->
                    userBIdTemp[index] = userId
                }

                //通过逗号连接起来
                var groupAUserIdStr = ""
                // Each id gets a trailing comma, and the substring below drops the final one. For
                // team size "2", ids ["u1","lock"] and last option "6", the array is [u1, lock,
                // "", "", "", ""] and the string sent is "u1,lock,,,,".
                userAIdTemp.forEach {
                    groupAUserIdStr += "$it,"
                }

                var groupBUserIdStr = ""
                userBIdTemp.forEach {
                    groupBUserIdStr += "$it,"
                }

                // The room id falls back to "". The duration goes in seconds and the team size as
                // the chosen option's text.
                RoomDataCenter.getInstance().controller.startP2PPK(
                    RoomDataCenter.getInstance().roomId ?: "",
                    groupAUserIdStr.substring(0, groupAUserIdStr.length-1),
                    groupBUserIdStr.substring(0, groupBUserIdStr.length-1),
                    roundTimeSeconds,
                    roundPersonNumber
                )
            }
        }
    }

    /**
     * The selected positions go back to 0 so that a reopened dialog highlights the first options,
     * which init() also picks. The teams and their adapters are dropped so init() rebuilds them
     * on the new view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        aTeamUsers.clear()
        bTeamUsers.clear()
        groupAUserId.clear()
        groupBUserId.clear()
        aTeamUsersAdapter = null
        bTeamUsersAdapter = null
        // Only the time and size pop is dropped here; pickUserPop is kept until the next
        // pickPkUsers call replaces it.
        pickTimePop = null
        pickTimePos = 0
        pickPersonPos = 0
    }
}
