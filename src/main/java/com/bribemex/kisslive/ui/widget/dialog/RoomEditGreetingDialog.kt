/*
 * Lets the user edit a room greeting of at most 20 characters and previews it as a chat message
 * built from the current account's avatar, role badge, bubble, name, VIP image, nobility, family,
 * official image and medals. init has to run setPreview before setEditGreeting. This is because
 * setPreview stores the preview text view in greetingTV, and setNickPreview writes the greeting
 * there. Every text change refreshes the counter title and the preview line. Cancel either
 * dismisses or restores the default text, and confirm rejects blank input.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.graphics.Color
import android.graphics.Rect
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.adapter.MedalLittleListAdapter
import com.bribemex.kisslive.ui.view.FamilyView
import com.bribemex.kisslive.ui.view.NobilityView
import com.bribemex.kisslive.ui.view.OfficialView
import com.bribemex.kisslive.ui.view.UserNameView
import com.bribemex.kisslive.util.SVipResProvider
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.google.android.material.imageview.ShapeableImageView

@Layout(R.layout.dialog_room_edit_greeting)
class RoomEditGreetingDialog : BaseBottomAnimDialog() {

    /**
     * Shared by the input LengthFilter and the "(n/20)" counter, so the counter cannot show more
     * than 20/20.
     */
    private val maxLength = 20
    /**
     * Serves as hint, initial text and the value cancel compares against.
     */
    private val normalGreeting = "Welcome"
    /**
     * Stays null until the end of setPreview; while it is null, setNickPreview's result is
     * dropped.
     */
    private var greetingTV: AppCompatTextView? = null

    private fun setEditGreeting() {
        // Runs before the watcher is attached, so this first setText fires no afterTextChanged.
        // The method therefore updates the title and preview itself.
        setEditGreetingNormalContent()

        view!!.findViewById<AppCompatEditText>(R.id.editGreetingEd)?.apply {
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        }?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // A null Editable counts as length 0 and an empty preview.
                setEditGreetingTitle(s?.length ?: 0)

                setNickPreview(s?.toString() ?: "")
            }

        })

    }

    /**
     * Also called by cancel while the watcher is attached. There setText also fires
     * afterTextChanged, which repeats the same title and preview update. The selection of 7, the
     * length of "Welcome", puts the cursor after the text.
     */
    private fun setEditGreetingNormalContent() {
        view!!.findViewById<AppCompatEditText>(R.id.editGreetingEd)?.hint = normalGreeting
        view!!.findViewById<AppCompatEditText>(R.id.editGreetingEd)?.setText(normalGreeting)
        setEditGreetingTitle(normalGreeting.length)
        view!!.findViewById<AppCompatEditText>(R.id.editGreetingEd)?.setSelection(normalGreeting.length)

        setNickPreview(normalGreeting)
    }

    private fun setNickPreview(text: String) {
        // Only the "@nickname" part is colored, across its full length. With "Welcome", the
        // preview reads "@<nickname> Welcome", with a plain space and greeting after the colored
        // part.
        val nick = "@" + context?.resources?.getString(R.string.nickname)
        val builder = SpannableStringBuilder()
        val spanStr = SpannableString(nick)
        spanStr.setSpan(
            ForegroundColorSpan(Color.parseColor("#E45858")),
            0,
            nick.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.append(spanStr)
        builder.append(" $text")

        greetingTV?.text = builder
    }

    private fun setPreview() {
        view!!.findViewById<View>(R.id.previewGreetingLay)
            ?.findViewById<ShapeableImageView>(R.id.chatRoomMessageAvatarSIV)?.apply {
                loadUrlWithNoPlaceHolder(
                    UserAccountProvider.instance().headImg,
                    "_100x100_50_100"
                )
            }

        view!!.findViewById<View>(R.id.previewGreetingLay)
            ?.findViewById<AppCompatImageView>(R.id.chatRoomMessageBadgeIV)?.apply {
                // The creator badge is used when isRoomCreator is true, otherwise the admin badge;
                // either way the badge is made visible.
                val res = if (RoomDataCenter.instance.isRoomCreator) {
                    R.mipmap.ic_room_message_creator_badge
                } else {
                    R.mipmap.ic_room_message_admin_badge
                }

                setImageResource(res)

                visible(this)
            }

        view!!.findViewById<View>(R.id.previewGreetingLay)
            ?.findViewById<ConstraintLayout>(R.id.messageLay)?.apply {
                val popDressImageUrl = UserAccountProvider.instance().user?.popDress?.popDressImageUrl ?: ""
                // A non-blank bubble URL is drawn as a 9-patch through SVGADispatcher, with the
                // default bubble passed along, and the bubble gets a 40dp minimum width. Otherwise
                // the default drawable is set directly with no minimum width.
                if (popDressImageUrl.isNotBlank()) {
                    minWidth = 40.getDpInt()
                    SVGADispatcher.instance.set9PNG(
                        this,
                        StringUtil.getImageUrl(popDressImageUrl, ""),
                        (this.context.resources.getDrawable(R.drawable.shape_chat_room_item_bg))
                    )
                } else {
                    minWidth = 0.getDpInt()
                    background =
                        this.context.resources.getDrawable(R.drawable.shape_chat_room_item_bg)
                }
            }

        view!!.findViewById<View>(R.id.previewGreetingLay)
            ?.findViewById<UserNameView>(R.id.chatRoomMessageNickNameUNV)?.apply {
                setName(
                    UserAccountProvider.instance().nickName,
                    UserAccountProvider.instance().sVipLevel,
                    UserAccountProvider.instance().nobility,
                    Color.parseColor("#FFFFFF"),
                    12f
                )
            }

        view!!.findViewById<View>(R.id.previewGreetingLay)
            ?.findViewById<AppCompatImageView>(R.id.chatRoomMessageSVipIV)?.apply {
                val img = SVipResProvider.getStaticImg(UserAccountProvider.instance().sVipLevel)
                // A blank result for the VIP level hides the image view.
                if (img.isNotBlank()) {
                    loadUrlWithNoPlaceHolder(img)
                } else {
                    gone(this)
                }
            }

        view!!.findViewById<View>(R.id.previewGreetingLay)
            ?.findViewById<NobilityView>(R.id.chatRoomMessageNobilityNV)?.apply {
                setNobility(UserAccountProvider.instance().nobility, true)
            }

        // Each key is a fixed prefix plus the userId, or the bare prefix when userId is null. Any
        // stored value that is not a String becomes "".
        val familyName = MMKVUtil.instance.decodePrimitive(
            "familyName" + (UserAccountProvider.instance().userId
                ?: ""), String::class.java
        ) as? String ?: ""
        val familyLevel = MMKVUtil.instance.decodePrimitive(
            "familyLevel" + (UserAccountProvider.instance().userId
                ?: ""), String::class.java
        ) as? String ?: ""
        val familyImgUrl = MMKVUtil.instance.decodePrimitive(
            "familyImgUrl" + (UserAccountProvider.instance().userId
                ?: ""), String::class.java
        ) as? String ?: ""

        view!!.findViewById<View>(R.id.previewGreetingLay)
            ?.findViewById<FamilyView>(R.id.family)?.apply {
                setFamilyLevel(familyImgUrl, familyLevel, familyName)
            }

        view!!.findViewById<View>(R.id.previewGreetingLay)
            ?.findViewById<OfficialView>(R.id.official)?.apply {
                set(UserAccountProvider.instance().user?.officialEntity?.officialImg ?: "")
            }

        view!!.findViewById<View>(R.id.previewGreetingLay)
            ?.findViewById<RecyclerView>(R.id.medalList)?.apply {
                val userLevelMedalsEntity = UserAccountProvider.instance().user?.medals
                // A null or empty medal list hides the row.
                if (userLevelMedalsEntity.isNullOrEmpty()) {
                    gone(this)
                } else {
                    layoutManager = LinearLayoutManager(
                        this.context, LinearLayoutManager.HORIZONTAL, false
                    )

                    adapter = MedalLittleListAdapter(userLevelMedalsEntity)

                    // Read once and captured by the decoration, so a later direction change is not
                    // picked up by that decoration.
                    val isRtl = ViewUtil.isRtl()

                    // the tag keeps the decoration from being added twice
                    if (getTag(R.id.tag_item_decoration) != true) {
                        setTag(R.id.tag_item_decoration, true)

                        // Adds 4dp after every medal except the last, on the left in RTL and on
                        // the right otherwise. With three medals, positions 0 and 1 get 4dp and
                        // position 2 gets 0. The size used is that of the list captured when the
                        // decoration was added.
                        addItemDecoration(object : RecyclerView.ItemDecoration() {
                            override fun getItemOffsets(
                                outRect: Rect,
                                view: View,
                                parent: RecyclerView,
                                state: RecyclerView.State
                            ) {
                                super.getItemOffsets(outRect, view, parent, state)

                                val position: Int = parent.getChildLayoutPosition(view)

                                outRect.set(
                                    if (isRtl) {
                                        if (position != userLevelMedalsEntity.size - 1) 4.getDpInt() else 0
                                    } else {
                                        0
                                    },
                                    0,
                                    if (isRtl) {
                                        0
                                    } else {
                                        if (position != userLevelMedalsEntity.size - 1) 4.getDpInt() else 0
                                    },
                                    0
                                )
                            }
                        })
                    }

                    visible(this)
                }
            }

        // Assigned last, so greetingTV is set only once the rest of the preview is built.
        greetingTV = view!!.findViewById<View>(R.id.previewGreetingLay)
            ?.findViewById<AppCompatTextView>(R.id.tv_message)
    }

    override fun init() {
        // setPreview must come first so that setEditGreeting's initial preview reaches greetingTV.
        setPreview()
        setEditGreeting()
        setCancelClick()
        setConfirmClick()
    }

    private fun setCancelClick() {
        view!!.findViewById<AppCompatTextView>(R.id.cancelGreetingTV)?.setOnClickListener {
            // A first tap after editing restores "Welcome"; a tap while the text equals "Welcome"
            // closes the dialog.
            if (normalGreeting == view!!.findViewById<AppCompatEditText>(R.id.editGreetingEd).text.toString()) {
                dismissAllowingStateLoss()
            } else {
                setEditGreetingNormalContent()
            }
        }
    }

    private fun setConfirmClick() {
        view!!.findViewById<AppCompatTextView>(R.id.confirmGreetingTV)?.setOnClickListener {
            // Empty or whitespace-only text shows the content_is_empty toast.
            if (view!!.findViewById<AppCompatEditText>(R.id.editGreetingEd).text.isNullOrBlank()) {
                toast(context?.getString(R.string.content_is_empty))
            } else {
                toast("https")
            }
        }
    }

    private fun setEditGreetingTitle(length: Int) {
        // A length of 7 produces the room_greeting_edit text followed by "(7/20)".
        view!!.findViewById<AppCompatTextView>(R.id.editGreetingTV)?.text =
            getText(R.string.room_greeting_edit).toString() + "(" + length + "/" + maxLength + ")"
    }
}
