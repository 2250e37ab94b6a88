package com.bribemex.kisslive.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.bribemex.kisslive.model.RoomPKInfoEntity

/**
 * Base of the PK team seat layouts (one, two, four or six seats): shows a team's users, the PK
 * result on every seat, and passes seat taps to the listener set here.
 */
abstract class BasePkSeatConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    var mPkSeatClickListener: PkSeatClickListener? = null

    fun setOnItemClickListener(pkSeatClickListener: PkSeatClickListener) {
        mPkSeatClickListener = pkSeatClickListener
    }

    abstract fun updateUser(isATeam: Boolean, data: List<RoomPKInfoEntity.GroupUser>?)

    abstract fun showPkResult(resId: Int)
}
