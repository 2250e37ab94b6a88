/*
 * Shows a user's nickname in one of two child views inflated from view_name: a plain text view, or
 * a highlight text view that draws a colour gradient with a moving light. setName picks the view
 * by rank: SVIP level first, then nobility level, then a colour from the caller. It hides both
 * views before showing the chosen one, and both paths use setTextStyle for text, size, weight and
 * alignment. getText reads whichever view is visible, while setTextColor, setTextSize and clear
 * only touch the plain view. setIdentityIconState drives a separate role badge icon.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.ColorUtils
import com.bribemex.kisslive.util.SVipResProvider
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.isVisible
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.trimTextForDisplay
import com.bribemex.kisslive.util.visible
import com.flyjingfish.highlightviewlib.HighlightTextView

/**
 * 文本View 支持VIP渐变色、普通文本展示
 */
class UserNameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Levels above 5 are clamped, so 7 becomes 5 and takes the else colour; 3 maps to its own
     * colour. Zero or negative levels would also reach else, but setName only calls this when the
     * level is above 0.
     */
    private fun getNobilityColor(nobilityLevel: Int): Int {
        return when (nobilityLevel.coerceAtMost(5)) {
            1 -> Color.parseColor("#A1B9C8")
            2 -> Color.parseColor("#6874B6")
            3 -> Color.parseColor("#239FF7")
            4 -> Color.parseColor("#A550F1")
            else -> Color.parseColor("#FFB33D")
        }
    }

    /**
     * Shared by both name views; a null nickname becomes an empty string before parseNick output
     * is trimmed for display.
     */
    private fun setTextStyle(
        view: AppCompatTextView,
        text: String?,
        textSize: Float,
        bold: Boolean,
        centered: Boolean
    ) {
        view.text = (text?.parseNick() ?: "").trimTextForDisplay()
        // The size is applied in dip units.
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
        view.typeface = Typeface.defaultFromStyle(if (bold) Typeface.BOLD else Typeface.NORMAL)
        view.gravity = if (centered) Gravity.CENTER else Gravity.START
    }

    /**
     * Checks the plain view first, then the highlight view. Before any setName call both are
     * hidden, so the result is "".
     */
    fun getText(): String {
        val normalName = findViewById<AppCompatTextView>(R.id.normalName)
        if (normalName?.isVisible() == true) {
            return findViewById<AppCompatTextView>(R.id.normalName)?.text.toString()
        }
        val highlightName = findViewById<HighlightTextView>(R.id.hUserNameTV)
        if (highlightName?.isVisible() == true) {
            return findViewById<HighlightTextView>(R.id.hUserNameTV)?.text.toString()
        }
        return ""
    }

    /**
     * Inflates view_name into this layout and reads the NameView attributes.
     */
    override fun initView() {
        inflate(context, R.layout.view_name, this)
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.NameView,
            defStyleAttr,
            0
        )
        // When nameWrapContent is true, the root and both name views wrap content, so the name is
        // sized by its text.
        val isSetMaxWidth = typedArray.getBoolean(R.styleable.NameView_nameWrapContent, false)
        if (isSetMaxWidth) {
            // Each line sets layout params only if they already exist; a view without params is
            // left unchanged.
            findViewById<FrameLayout>(R.id.nameRoot)?.layoutParams?.width = LayoutParams.WRAP_CONTENT
            findViewById<FrameLayout>(R.id.nameRoot)?.layoutParams?.height = LayoutParams.WRAP_CONTENT
            findViewById<AppCompatTextView>(R.id.normalName)?.layoutParams?.width = LayoutParams.WRAP_CONTENT
            findViewById<AppCompatTextView>(R.id.normalName)?.layoutParams?.height = LayoutParams.WRAP_CONTENT
            findViewById<HighlightTextView>(R.id.hUserNameTV)?.layoutParams?.width = LayoutParams.WRAP_CONTENT
            findViewById<HighlightTextView>(R.id.hUserNameTV)?.layoutParams?.height = LayoutParams.WRAP_CONTENT
        }
        // The typed array is recycled only after every attribute read.
        typedArray.recycle()
    }
    
    
    /**
     * Creator, admin and member roles each show the icon with their own badge image. Any other
     * role hides it.
     */
    fun setIdentityIconState(role: String) {
        findViewById<AppCompatImageView>(R.id.identity_icon)?.let { iconView ->
            val isRoomCreate = role== RoomUser.RoleType.CREATOR.value
            if (isRoomCreate) {
                // findViewById on iconView finds iconView itself, since it carries that id.
                iconView.findViewById<AppCompatImageView>(R.id.identity_icon).visibility = View.VISIBLE
                iconView.setImageResource(R.mipmap.ic_room_message_creator_badge)
            } else if (role == RoomUser.RoleType.ADMIN.value) {
                iconView.findViewById<AppCompatImageView>(R.id.identity_icon).visibility = View.VISIBLE
                iconView.setImageResource(R.mipmap.ic_room_message_admin_badge)
            } else if (role == RoomUser.RoleType.MEMBER.value) {
                iconView.findViewById<AppCompatImageView>(R.id.identity_icon).visibility = View.VISIBLE
                iconView.setImageResource(R.mipmap.ic_member)
            }else {
                iconView.findViewById<AppCompatImageView>(R.id.identity_icon).visibility = View.GONE
                // In this branch the level-1 image is set for any badge level of 1 or more, while
                // the icon stays hidden.
                val badgeLevel = RoomDataCenter.getInstance().badgeLevel
                if (badgeLevel >= 1 && badgeLevel <= Int.MAX_VALUE) {
                    iconView.setImageResource(R.mipmap.ic_room_member_level_1)
                }
            }
        }
    }

    /**
     * 设置昵称
     *
     * @param nickname 昵称
     * @param svipLevel svip等级
     */
    fun setName(
        nickname: String?,
        svipLevel: Int,
        nobilityLevel: Int,
        defaultTextColor: Int,
        textSizeSp: Float = 18f,
        bold: Boolean = true,
        centered: Boolean = false
    ) {
        // Hiding both views first means that after the call at most one name view is visible,
        // which getText depends on.
        findViewById<AppCompatTextView>(R.id.normalName)?.gone()
        findViewById<HighlightTextView>(R.id.hUserNameTV)?.gone()
        // SVIP wins over nobility. For example, svip 2 with nobility 3 uses the highlight view,
        // while svip 0 with nobility 3 uses the plain view with the nobility colour.
        if (svipLevel > 0) {
            val nameColor = SVipResProvider.getUserNameColorInfo(svipLevel)
            val hightlightTV = findViewById<HighlightTextView>(R.id.hUserNameTV)
            hightlightTV?.let { view ->
                setTextStyle(view, nickname, textSizeSp, bold, centered)

                // With no colour info, an empty list is passed.
                val colorList = nameColor?.colorList ?: arrayListOf()
                view.setTextColors(colorList)

                val highlightAnimHolder = view.getHighlightAnimHolder()
                // The light colour is a decimal string converted with toInt, falling back to a
                // fixed string when absent; a non-numeric string throws NumberFormatException.
                highlightAnimHolder.setHighlightColor(ColorUtils.parseColorHex((nameColor?.flowingLightColor ?: "16777215").toInt()))
                // The light's start direction is 2 when AppUtil.isAr() is true, otherwise 1.
                view.getHighlightAnimHolder().setStartDirection(if (AppUtil.isAr()) 2 else 1)
                view.visible()
            }
        } else if (nobilityLevel > 0) {
            findViewById<AppCompatTextView>(R.id.normalName)?.let {
                setTextStyle(it, nickname, textSizeSp, bold, centered)
                it.setTextColor(getNobilityColor(nobilityLevel))
                it.visible()
            }
        } else {
            findViewById<AppCompatTextView>(R.id.normalName)?.let {
                setTextStyle(it, nickname, textSizeSp, bold, centered)
                it.setTextColor(defaultTextColor)
                it.visible()
            }
        }
    }

    /**
     * Only affects the plain view while it is visible; an SVIP name keeps its gradient.
     */
    fun setTextColor(@ColorInt color: Int) {
        if (findViewById<AppCompatTextView>(R.id.normalName)?.isVisible() == true) {
            findViewById<AppCompatTextView>(R.id.normalName)?.setTextColor(color)
        }
    }

    /**
     * Same visibility rule as setTextColor, again in dip units.
     */
    fun setTextSize(sp: Float) {
        if (findViewById<AppCompatTextView>(R.id.normalName)?.isVisible() == true) {
            findViewById<AppCompatTextView>(R.id.normalName)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sp)
        }
    }

    /**
     * 文本清空
     */
    fun clear() {
        // Only the text is emptied; visibility is unchanged, so getText then returns "" for a
        // plain name.
        findViewById<TextView>(R.id.normalName)?.text = ""
    }
}
