/*
 * Binds each saved login account into a row showing avatar, nickname and an "Id: " line. Each bind
 * checks whether the row's accountUserId is the current user's id from UserAccountProvider. The
 * matching row shows the current-login marker and has no click handlers. Every other row shows the
 * unbind icon and hands taps to the two constructor callbacks. Both branches set or clear the same
 * listeners because row views are reused: a holder last bound to another account would otherwise
 * keep that account's handlers.
 */
package com.bribemex.kisslive.ui.adapter

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.model.LoginEntity
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.loadUrlWithSize
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.visible

class AccountListAdapter(
    data: List<LoginEntity>,
    private val onItemClick: ((String, Long) -> Unit),
    private val onUnBindAccountClick: ((String) -> Unit),
) : BaseQuickAdapter<LoginEntity, BaseViewHolder>(
    R.layout.item_account_list,
    data
) {

    /**
     * Both holder and entity must be non-null, or nothing in the row is rebound.
     */
    override fun convert(holder: BaseViewHolder?, entity: LoginEntity?) {
        holder?.let { h ->
            entity?.let { e ->
                h.getImageView(R.id.accountAvatar)?.apply {
                    // A null or blank avatar skips the image load altogether.
                    if (!e.avatar.isNullOrBlank()) {
                        loadUrlWithSize(e.avatar, "_200x200_100_100")
                    }
                }
                h.getTextView(R.id.accountName)?.apply {
                    text = parseNick(e.nickName)
                }
                h.getTextView(R.id.accountId)?.apply {
                    // An accountId of 12345 shows as "Id: 12345".
                    text = "Id: ${e.accountId}"
                }
                if (UserAccountProvider.instance().userId.equals(e.accountUserId)) {
                    h.getView<LinearLayoutCompat>(R.id.currentLogin)?.apply {
                        visible()
                    }
                    h.getView<TouchDownImageView>(R.id.unBindAccountImg)?.apply {
                        gone()
                        setOnClickListener(null)
                    }
                    h.getView<ConstraintLayout>(R.id.clAccountInfo)?.apply {
                        setOnClickListener(null)
                    }
                } else {
                    h.getView<LinearLayoutCompat>(R.id.currentLogin)?.apply {
                        gone()
                    }
                    h.getView<TouchDownImageView>(R.id.unBindAccountImg)?.apply {
                        visible()
                        // The captured entity fixes which accountUserId is sent, so the tap
                        // reports the account this row was last bound to.
                        setOnClickListener {
                            onUnBindAccountClick.invoke(e.accountUserId)
                        }
                    }
                    h.getView<ConstraintLayout>(R.id.clAccountInfo)?.apply {
                        setOnClickListener {
                            // The item callback gets both the account's user id and its
                            // accountLoginTime.
                            onItemClick.invoke(e.accountUserId, e.accountLoginTime)
                        }
                    }
                }
            }
        }
    }

}
