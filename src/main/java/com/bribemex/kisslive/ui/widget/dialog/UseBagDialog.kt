/*
 * Shows a bottom dialog for one bag item: a PropEntity read from the "data" argument, with its
 * name, description and remaining days. propType picks one of four panels: plain buttons, a
 * three-column gift grid, an identity-id input, or a quantity chooser reached from the give
 * button. The use paths report through OnUseListener.onUse: the plain use button sends an empty
 * name, and the confirm dialog sends the entered id. The give paths open QueryUserActivity with
 * the prop id and a count. Entered ids are checked against regex rules parsed from the entity's
 * propDetail JSON.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.PropDetail
import com.bribemex.kisslive.model.PropEntity
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespBagGiftsList
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.activity.QueryUserActivity
import com.bribemex.kisslive.ui.adapter.UseDialogGiftsListAdapter
import com.bribemex.kisslive.ui.view.IdentityIdInputView
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.toast
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import java.util.regex.Pattern

@Layout(R.layout.dialog_bag_use)
class UseBagDialog : BaseBottomAnimTransparentDialog() {

    /**
     * Null until init reads the arguments, and every setup method returns early while it is null.
     */
    var data: PropEntity? = null
    /**
     * Quantity to give; it starts at 1 and the buttons and the text watcher keep it within
     * 1..maxNum. It is not reset when the chooser is reopened, so a count picked earlier carries
     * over.
     */
    var chooseNum = 1
    /**
     * Cleared in onDestroyView so that no callback reaches a listener after the view is gone.
     */
    private var listener: OnUseListener? = null

    fun setListener(listener: OnUseListener?) {
        this.listener = listener
    }

    /**
     * Tags passed to showUseIdentityIdDialog; they only choose which question text the confirm
     * dialog shows.
     */
    val userType = "use"
    val renewalType = "renewal"

    /**
     * setLayout runs before setClickButton, and setClickButton sets only click listeners and
     * visibility. So for propType 127, the disabled state that setIdentityIdInput gives useTv
     * stays in force until a valid id is typed.
     */
    override fun init() {
        data = arguments?.getSerializable("data") as PropEntity?

        view!!.findViewById<TextView>(R.id.nameTv)?.apply {
            text = this@UseBagDialog.data?.name ?: ""
        }

        view!!.findViewById<TextView>(R.id.descTv)?.apply {
            text = this@UseBagDialog.data?.content ?: ""
        }

        // expireDay -1 hides the whole time group; any other value, including null, shows it.
        if (data?.expireDay == -1) {
            view!!.findViewById<Group>(R.id.timeGroup)?.visibility = View.GONE
        } else {
            view!!.findViewById<Group>(R.id.timeGroup)?.visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.timeTv)?.apply {
                // For example, an expireDay of 7 reads "7 " followed by the days string; a null
                // expireDay leaves just the space and the days string.
                text = "${this@UseBagDialog.data?.expireDay ?: ""} ${this@UseBagDialog.context?.resources?.getString(R.string.days)}"
            }
        }

        setLayout(data)

        setClickButton(data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        listener = null
    }

    /**
     * A button shows only when its flag is exactly "1"; otherwise it is hidden and keeps any
     * listener set before. This method also runs again from the mismatch branch of the id input,
     * which re-registers both listeners.
     */
    private fun setClickButton(data: PropEntity?) {
        if (null == data) {
            return
        }

        view!!.findViewById<TouchDownTextView>(R.id.useTv)?.also { useTv ->
            if (!data.useType.isNullOrBlank() && data.useType == "1") {
                useTv.setOnClickListener {
                    // The plain use path passes an empty name; only the id-confirm dialog passes a
                    // real value.
                    listener?.onUse("")
                    dismissAllowingStateLoss()
                }
                useTv.visibility = View.VISIBLE
            } else {
                useTv.visibility = View.GONE
            }
        }

        view!!.findViewById<TouchDownTextView>(R.id.giveTv)?.also { giveTv ->
            if (!data.give.isNullOrBlank() && data.give == "1") {
                giveTv.setOnClickListener {
                    // Types other than 127 go through the quantity chooser; 127 skips it and sends
                    // a count of 1 straight away.
                    if (data.propType != "127") {
                        // The chooser's upper bound is the owned count. A missing or non-numeric
                        // number, such as "abc", falls back to 1.
                        val maxNum = data.number?.toIntOrNull() ?: 1
                        showChooseNumLayout(maxNum, data.propId ?: "")
                    } else {
                        val intent = Intent(activity, QueryUserActivity::class.java)
                        intent.putExtra("JUMP_FRIENDS_GIVE_PROP_ID", data.propId)
                        intent.putExtra("JUMP_FRIENDS_GIVE_NUM", 1)
                        startActivity(intent)
                        dismissAllowingStateLoss()
                    }
                }
                giveTv.visibility = View.VISIBLE
            } else {
                giveTv.visibility = View.GONE
            }
        }

    }

    /**
     * Picks the panel from propType: 121 loads the gift grid for pid, 127 shows the id input, and
     * any other non-blank value shows the plain buttons. A blank propType leaves the layout as
     * inflated.
     */
    private fun setLayout(data: PropEntity?) {
        if (null == data) {
            return
        }

        if (data.propType.isNullOrBlank()) {
            return
        }

        when (data.propType) {
            "121" -> {
                //显示礼物列表
                val pId = data.pid ?: ""
                showGiftsList(pId)
            }
            "127" -> {
                //靓号输入
                showIdentityIdInput(data)
            }
            else -> {
                showNormalButton()
            }
        }
    }

    /**
     * Shows the bottom buttons together with the input panel, so use and give stay reachable
     * beside the id field.
     */
    fun showIdentityIdInput(entity: PropEntity) {
        view!!.findViewById<ConstraintLayout>(R.id.bottomButtonLayout)?.visible()
        view!!.findViewById<ConstraintLayout>(R.id.identityIdInputLayout)?.visible()
        view!!.findViewById<ConstraintLayout>(R.id.choose_num)?.gone()
        view!!.findViewById<RecyclerView>(R.id.giftsList)?.gone()
        setIdentityIdInput(entity)
    }

    /**
     * Renewal appears only when the entered id equals the current account's identityId, and it
     * then hides useTv. A null account id becomes "", which never matches, because the caller has
     * already rejected blank input.
     */
    private fun showReneWalButton(inputId: String) {
        view!!.findViewById<TouchDownTextView>(R.id.renewalTv)?.also { rTv ->
            try {
                val userId = UserAccountProvider.instance().identityId ?: ""
                if (inputId == userId) {
                    rTv.visible()
                    rTv.setOnClickListener {
                        showUseIdentityIdDialog(inputId, renewalType)
                    }

                    view!!.findViewById<TouchDownTextView>(R.id.useTv)?.also { useTv ->
                        useTv.gone()
                    }
                } else {
                    rTv.gone()
                    // Replaces any listener set for an earlier matching id, so a hidden button
                    // cannot renew a stale value.
                    rTv.setOnClickListener { }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Each show* method makes one panel visible and hides the rest; only the chooser also hides
     * bottomButtonLayout.
     */
    fun showNormalButton() {
        view!!.findViewById<ConstraintLayout>(R.id.bottomButtonLayout)?.visible()
        view!!.findViewById<ConstraintLayout>(R.id.choose_num)?.gone()
        view!!.findViewById<ConstraintLayout>(R.id.identityIdInputLayout)?.gone()
        view!!.findViewById<RecyclerView>(R.id.giftsList)?.gone()
    }

    /**
     * The list is made visible before the request runs, so it shows empty until setGiftsList fills
     * it.
     */
    fun showGiftsList(pId: String) {
        view!!.findViewById<ConstraintLayout>(R.id.choose_num)?.gone()
        view!!.findViewById<ConstraintLayout>(R.id.identityIdInputLayout)?.gone()
        view!!.findViewById<ConstraintLayout>(R.id.bottomButtonLayout)?.visible()
        view!!.findViewById<RecyclerView>(R.id.giftsList)?.visible()
        setGiftsList(pId)
    }

    /**
     * Hides the bottom buttons so that only the chooser's cancel and enter actions remain.
     */
    fun showChooseNumLayout(maxNum: Int, propId: String) {
        view!!.findViewById<ConstraintLayout>(R.id.choose_num)?.visible()
        view!!.findViewById<ConstraintLayout>(R.id.bottomButtonLayout)?.gone()
        view!!.findViewById<ConstraintLayout>(R.id.identityIdInputLayout)?.gone()
        view!!.findViewById<RecyclerView>(R.id.giftsList)?.gone()
        setChooseNumLayoutClick(maxNum, propId)
    }

    /**
     * useTv starts disabled and is enabled only by a completed, matching input. A blank
     * propDetail, or an exception while parsing it or registering callbacks, closes the whole
     * dialog.
     */
    private fun setIdentityIdInput(data: PropEntity) {
        view!!.findViewById<TouchDownTextView>(R.id.useTv)?.apply {
            background = context?.resources?.getDrawable(R.drawable.bg_bag_cancel)
            isEnabled = false
            isClickable = false
        }

        view!!.findViewById<IdentityIdInputView>(R.id.identityIdInput)?.apply {

            try {

                if (data.propDetail.isNullOrBlank()) {
                    this@UseBagDialog.dismissAllowingStateLoss()
                    return@apply
                }

                val detailData = GsonManager.parseJson2Bean(data.propDetail, PropDetail::class.java)
                // The input length comes from the parsed detail, or 6 when the detail has no
                // length.
                this.setMaxLengthNew(detailData?.length ?: 6)
                this.setOnInputComplete {
                    // A detail that parses to null counts as a mismatch for every input.
                    val match = detailData != null && checkIdentityId(it, detailData)
                    if (match) {

                        //显示提示
                        view!!.findViewById<TextView>(R.id.identityIdInputTip)?.apply {
                            text = context?.resources?.getString(R.string.tip_input_identity_id)
                            this.setTextColor(Color.parseColor("#864669"))
                        }

                        //设置靓号按钮
                        view!!.findViewById<TouchDownTextView>(R.id.useTv)?.apply {
                            // The listener captures the id typed at this moment; a later match
                            // replaces it with the new id.
                            setOnClickListener { _ ->
                                showUseIdentityIdDialog(it, userType)
                            }
                            background = context?.resources?.getDrawable(R.drawable.shape_white_24dp)
                            isEnabled = true
                            isClickable = true
                        }

                        // Called after useTv is enabled because it may hide useTv again when the
                        // id is the user's own.
                        showReneWalButton(it)

                    } else {
                        //显示错误提示
                        view!!.findViewById<TextView>(R.id.identityIdInputTip)?.apply {
                            text = context?.resources?.getString(R.string.tip_input_identity_id_error)
                            this.setTextColor(Color.parseColor("#B5103B"))
                        }

                        //设置普通按钮
                        setClickButton(this@UseBagDialog.data)
                        //靓号按钮变灰, 不能点击
                        view!!.findViewById<TouchDownTextView>(R.id.useTv)?.apply {
                            background = context?.resources?.getDrawable(R.drawable.bg_bag_cancel)
                            isEnabled = false
                            isClickable = false
                        }

                        //不显示续费按钮
                        view!!.findViewById<TouchDownTextView>(R.id.renewalTv)?.also { rTv ->
                            rTv.gone()
                        }
                    }
                }
                // Incomplete input resets the state: neutral tip, useTv visible but disabled,
                // renewal hidden. This undoes a hide made by showReneWalButton.
                this.setOnInputNotComplete {
                    //显示提示
                    view!!.findViewById<TextView>(R.id.identityIdInputTip)?.apply {
                        text = context.resources.getString(R.string.tip_input_identity_id)
                        this.setTextColor(Color.parseColor("#864669"))
                    }
                    //显示使用按钮, button变灰, 不能点击
                    view!!.findViewById<TouchDownTextView>(R.id.useTv)?.apply {
                        visible()
                        background = context?.resources?.getDrawable(R.drawable.bg_bag_cancel)
                        isEnabled = false
                        isClickable = false
                    }
                    //不显示续费按钮
                    view!!.findViewById<TouchDownTextView>(R.id.renewalTv)?.also { rTv ->
                        rTv.gone()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                this@UseBagDialog.dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Returns without a dialog for a blank name or a destroyed activity. Both types confirm
     * through onUse(name), and the prompt cannot be dismissed by back or an outside touch.
     */
    private fun showUseIdentityIdDialog(name: String, showtype: String) {

        if (name.isBlank()) {
            return
        }

        if (AppUtil.checkActivityDestroy(this@UseBagDialog.activity)) {
            return
        }

        //弹窗询问文案

        var message = ""

        if (showtype == userType) {
            // The escaped dollar means the literal text ${name} in the string resource is replaced
            // with the id.
            message = getString(R.string.ask_use_identity_id).replace("\${name}", name)
        } else if (showtype == renewalType) {
            message = getString(R.string.ask_renewal_identity_id).replace("\${name}", name)
        }

        val dialog = DialogProvider.showCommonDialog(
            message,
            getString(R.string.confirm),
            getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    //回调结果
                    listener?.onUse(name)
                }
            })
        dialog.mCancelable = false
        dialog.mCanceledOnTouchOutside = false
        dialog.show(this@UseBagDialog.activity?.supportFragmentManager, "useIdentityIdDialog", this@UseBagDialog.activity)
    }

    /**
     * Passes when the length equals propDetail.length, at least one match pattern is found, and no
     * exclude pattern is found. An empty list counts as passing. For example, with length 6,
     * matchExp ["888"] and excludeExp ["4"], "128889" passes and "488812" fails.
     */
    fun checkIdentityId(identityId: String, propDetail: PropDetail): Boolean {

        if (identityId.isBlank() || identityId.length != propDetail.length) {
            return false
        }

        val matchRegex = ArrayList<Boolean>()
        val excludeRegex = ArrayList<Boolean>()

        if (!propDetail.matchExp.isNullOrEmpty()) {
            for (i in propDetail.matchExp.orEmpty()) {
                val pattern: Pattern = Pattern.compile(i)
                val matcher = pattern.matcher(identityId)
                // find() looks for the pattern anywhere in the id, not a match of the whole
                // string, so anchors in the pattern decide exactness.
                matchRegex.add(matcher.find())
            }
        } else {
            //如果为空, 表示不筛选, 设置true
            matchRegex.add(true)
        }

        if (!propDetail.excludeExp.isNullOrEmpty()) {
            for (i in propDetail.excludeExp.orEmpty()) {
                val pattern: Pattern = Pattern.compile(i)
                val matcher = pattern.matcher(identityId)
                excludeRegex.add(!matcher.find())
            }
        } else {
            //如果为空, 表示不筛选, 设置true
            excludeRegex.add(true)
        }


        // any over match results but all over exclude results: one match rule is enough, while
        // every exclude rule must stay unmatched.
        return matchRegex.any { it } && excludeRegex.all { it }

    }

    /**
     * 设置礼物列表 获取接口 并加载
     */

    fun setGiftsList(pId: String) {

        // Skips the request for a blank pid. The AutoDispose binding ties the subscription to this
        // fragment's lifecycle, so a late response is dropped after the matching end event.
        if (pId.isBlank()) {
            return
        }

        UserApi.getBagGiftsList(pId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespBagGiftsList>() {
                override fun onSuccess(data: RespBagGiftsList?) {
                    data?.also {
                        // Null or empty content leaves the grid without an adapter, which shows as
                        // an empty area.
                        if (!data.content.isNullOrEmpty()) {
                            view!!.findViewById<RecyclerView>(R.id.giftsList)?.apply {

                                // Three columns, scrolling vertically, not reversed.
                                val layoutManager = GridLayoutManager(
                                    this.context,
                                    3,
                                    RecyclerView.VERTICAL,
                                    false
                                )

                                this.layoutManager = layoutManager

                                adapter = UseDialogGiftsListAdapter(data.content ?: ArrayList())
                            }
                        }
                    }
                }

                // Shows the server's message; a null msg is passed to the toast helper as is.
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    msg.toast()
                }

                // Network failures show a fixed string instead of the raw message.
                override fun onNetError(msg: String?) {
                    R.string.net_error.toast()
                }
            })

    }

    /**
     * 设置选择数量视图控件
     */

    fun setChooseNumLayoutClick(maxNum: Int, propId: String) {

        // Decreasing stops at 1, and increasing stops at maxNum. Both write through setEditNum so
        // the field and chooseNum stay equal.
        view!!.findViewById<TouchDownImageView>(R.id.click_num_reduce)?.also {
            it.setOnClickListener { _ ->
                if (chooseNum > 1) {
                    chooseNum--
                    setEditNum(chooseNum)
                }
            }
        }

        view!!.findViewById<TouchDownImageView>(R.id.click_num_increase)?.also {
            it.setOnClickListener { _ ->
                if (chooseNum < maxNum) {
                    chooseNum++
                    setEditNum(chooseNum)
                }
            }
        }

        // Writes the current count into the field before this call adds its watcher.
        setEditNum(chooseNum)

        view!!.findViewById<AppCompatEditText>(R.id.num_edit)?.also {
            // A new watcher is added each time the chooser opens, and each one clamps with the
            // maxNum it captured.
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {

                }

                override fun onTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {

                }

                // Clamps the typed text. With maxNum 5: "" gives 1, "9" gives 5, "0" gives 1 and
                // "3" gives 3. Text that is not an Int, including overflow like "99999999999",
                // parses as 0 and becomes 1.
                override fun afterTextChanged(p0: Editable?) {
                    val editText = view!!.findViewById<AppCompatEditText>(R.id.num_edit)
                    // The watcher detaches itself so that setEditNum's setText does not call it
                    // again in a loop; it is re-added at the end.
                    editText?.removeTextChangedListener(this)
                    //判断是空, 如果是空 , 设置1, 如果小于1, 设置1, 如果大于最大值, 设置最大值
                    val num = when {
                        p0.isNullOrBlank() -> {
                            1
                        }
                        (p0.toString().toIntOrNull() ?: 0) > maxNum -> {
                            maxNum
                        }
                        (p0.toString().toIntOrNull() ?: 0) < 1 -> {
                            1
                        }
                        else -> {
                            p0.toString().toIntOrNull() ?: 0
                        }
                    }

                    setEditNum(num)
                    // setText moves the cursor to the start, so it is put back at the end for
                    // continued typing.
                    editText?.setSelection(editText.text?.length ?: 0)
                    view!!.findViewById<AppCompatEditText>(R.id.num_edit)?.addTextChangedListener(this)
                }
            })
        }

        // Returns to the plain buttons and keeps chooseNum for the next opening.
        view!!.findViewById<TouchDownTextView>(R.id.cancel_button)?.also {
            it.setOnClickListener { _ ->
                //回到正常按钮layout
                showNormalButton()
            }
        }

        // The count is checked again before opening QueryUserActivity, and nothing happens once
        // the activity is destroyed. The dialog closes after the activity starts.
        view!!.findViewById<TouchDownTextView>(R.id.enter_button)?.also {
            it.setOnClickListener { _ ->
                //选择数量超过最大值时不能跳转
                if (chooseNum > maxNum) {
                    return@setOnClickListener
                }
                if (!AppUtil.checkActivityDestroy(this@UseBagDialog.activity)) {
                    val intent = Intent(activity, QueryUserActivity::class.java)
                    intent.putExtra("JUMP_FRIENDS_GIVE_PROP_ID", propId)
                    intent.putExtra("JUMP_FRIENDS_GIVE_NUM", chooseNum)
                    startActivity(intent)
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    /**
     * Sets the field first, then the text. The text change triggers any attached watcher, which
     * may clamp and call back here with the corrected value.
     */
    fun setEditNum(chooseNum: Int) {
        this.chooseNum = chooseNum
        view!!.findViewById<AppCompatEditText>(R.id.num_edit)?.apply {
            setText(chooseNum.toString())
        }
    }

    /**
     * onUse receives "" from the plain use button and the confirmed id from
     * showUseIdentityIdDialog.
     */
    interface OnUseListener {
        fun onUse(name: String)
        fun give(num: Int)
        fun renewal()
    }
}
