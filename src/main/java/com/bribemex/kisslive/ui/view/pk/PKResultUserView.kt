/*
 * Fills one entry of a PK result display with a user's avatar, nickname, score and a rank-based
 * background frame. setData is the single entry point. A null user leaves the avatar, name and
 * score as they were, but the background for the rank is still applied.
 */
package com.bribemex.kisslive.ui.view.pk

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.RoomPKInfoEntity
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.parseNick
import com.google.android.material.imageview.ShapeableImageView

class PKResultUserView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : BaseConstraintLayout(context, attrs, defStyleAttr) {
    override fun initView() {
        inflate(context, R.layout.view_pk_result_user, this)
    }

    /**
     * The rank is zero-based, so 0 is first place.
     */
    fun setData(user: RoomPKInfoEntity.GroupUser?, rank: Int) {
        if (user != null) {
            // An empty suffix is passed, unlike the sized suffix that PKMinView uses for avatars.
            Loader.load(
                StringUtil.getImageUrl(user.headImg, ""), findViewById<ShapeableImageView>(R.id.userA1Iv)
            )
            // The safe calls skip text views that are not found, while the avatar and background
            // lookups have no such guard.
            findViewById<TextView>(R.id.nameTv)?.let {
                it.text = parseNick(user.nickName)
            }
            findViewById<TextView>(R.id.scoreTv)?.let {
                // The score is widened to Double, so StringUtil.convertNumber gets its numeric
                // form for display.
                it.text = StringUtil.convertNumber(user.score.toDouble())
            }
        }
        // Background frame depends on the user's place in the result
        when (rank) {
            0 -> {
                findViewById<ImageView>(R.id.userA1BgIv).background = resources.getDrawable(R.mipmap.pk_result_userbg1)
            }
            1 -> {
                findViewById<ImageView>(R.id.userA1BgIv).background = resources.getDrawable(R.mipmap.pk_result_userbg2)
            }
            2 -> {
                findViewById<ImageView>(R.id.userA1BgIv).background = resources.getDrawable(R.mipmap.pk_result_userbg3)
            }
        }
    }
}
