/*
 * Renders each reply as one styled line in the content_text TextView. The line holds the
 * commenter's name and a colon, then an optional localized reply-to phrase naming the target user,
 * then the reply text in bold. Each span is set right after its segment is appended, starting at
 * the builder length taken before that append.
 */
package com.bribemex.kisslive.ui.activity

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.ReplyDetail

class ReplyAdapter(list: List<ReplyDetail>) : BaseQuickAdapter<ReplyDetail, BaseViewHolder>(
    R.layout.reply_item_layout,
    list
) {
    override fun convert(baseViewHolder: BaseViewHolder?, replyDetails: ReplyDetail?) {
        // Binds nothing when either the holder or the item is null.
        baseViewHolder?.let { holder ->
            replyDetails?.let {
                val builder = SpannableStringBuilder()
                builder.append(replyDetails.userInfo?.nickName + ": ")
                // EXCLUSIVE_EXCLUSIVE keeps this color and size from spreading onto text appended
                // later, so each segment keeps its own style.
                builder.setSpan(
                    ForegroundColorSpan(Color.parseColor("#6F7FD1")),
                    0,
                    builder.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                builder.setSpan(
                    AbsoluteSizeSpan(13, true),
                    0,
                    builder.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                //{评论人名}回复{被回复人名}:评论内容
                if (replyDetails.toUserInfo != null && !replyDetails.toUserInfo?.nickName.isNullOrBlank()) {
                    // The reply-to segment is added only when the target nickname is non-blank.
                    // Otherwise the line goes straight from the commenter's name to the reply
                    // text.
                    replyDetails.toUserInfo?.nickName?.let { replyNickName ->
                        val length = builder.length
                        val text =
                            mContext.getString(R.string.dynamic_reply_to, replyNickName)
                        builder.append(text)
                        // The whole formatted phrase is first made black, and the nickname inside
                        // it is then recolored to match the commenter's name.
                        builder.setSpan(
                            ForegroundColorSpan(Color.parseColor("#000000")),
                            length,
                            builder.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        builder.setSpan(
                            AbsoluteSizeSpan(13, true),
                            length,
                            builder.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        // search only in the appended reply text, not in the commenter's name
                        val start = builder.indexOf(replyNickName, length)
                        // For example, commenter "Bob" gives "Bob: " with length 5. For target
                        // "Bo" the search starts at 5, so it finds the name in the phrase rather
                        // than at index 0 inside "Bob".
                        val end = start + replyNickName.length
                        builder.setSpan(
                            ForegroundColorSpan(Color.parseColor("#6F7FD1")),
                            start,
                            end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        builder.setSpan(
                            AbsoluteSizeSpan(13, true),
                            length,
                            builder.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
                // Start offset of the reply text. The trailing space appended with it falls inside
                // the same color, size and bold spans.
                val length = builder.length
                builder.append("${replyDetails.textContent} ")
                builder.setSpan(
                    ForegroundColorSpan(Color.parseColor("#292929")),
                    length,
                    builder.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                builder.setSpan(
                    AbsoluteSizeSpan(13, true),
                    length,
                    builder.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                builder.setSpan(
                    StyleSpan(Typeface.BOLD),
                    length,
                    builder.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                holder.getView<TextView>(R.id.content_text)?.text = builder
            }
        }
    }
}
