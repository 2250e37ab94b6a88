/*
 * Turns message text containing [img ...] tokens into a spannable with inline images. Each loop
 * pass appends the text before the first token, then a single space carrying a VerticalImageSpan
 * for the token's url, and then cuts msg down to what follows. Images shrink from 27dp for the
 * first, to 22dp for the second, to 18dp for the third and later ones. Any remaining text is
 * appended as it is, or, if it contains " × ", its count is drawn as digit images.
 */
package com.bribemex.kisslive.room.ui.adapter

import android.text.SpannableStringBuilder
import android.view.View
import com.bribemex.kisslive.ui.view.VerticalImageSpan
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.logWTF
import java.lang.ref.WeakReference

internal fun RoomMessageAdapter.parseImageMixedInto(
    text: String,
    spannableStringBuilder: SpannableStringBuilder,
    view: View
) {
    var msg: String = text
    var where = 0
    try {
        while (msg.contains("[img", ignoreCase = true)) {
            val substring: String =
                msg.substring(msg.indexOf("[img"), msg.indexOf("]") + 1)
            val indexOfImgStart = msg.indexOf(substring)
            if (indexOfImgStart != 0) {
                val header = msg.substring(0, indexOfImgStart)
                spannableStringBuilder.append(header)
            }
            // The url is the text after url= up to the token's first ';' or, if it has none, its
            // closing bracket: [img url=a.png] gives a.png.
            val url = substring.substring(
                substring.indexOf("url=") + 4,
                if (substring.contains(";")) substring.indexOf(";") else substring.indexOf("]")
            )
            val verticalImageSpan = when (where) {
                0 -> {
                    VerticalImageSpan(mContext, url, WeakReference(view)).apply {
                        setImageSize(
                            getDpInt(27),
                            getDpInt(27)
                        )
                    }
                }

                1 -> {
                    VerticalImageSpan(mContext, url, WeakReference(view)).apply {
                        setImageSize(
                            getDpInt(22),
                            getDpInt(22)
                        )
                    }
                }

                else -> {
                    VerticalImageSpan(mContext, url, WeakReference(view)).apply {
                        setImageSize(
                            getDpInt(18),
                            getDpInt(18)
                        )
                    }
                }
            }
            ++where
            spannableStringBuilder.append(" ")
            val length = spannableStringBuilder.length
            // The span covers exactly the space just appended, from length - 1 to length.
            spannableStringBuilder.setSpan(
                verticalImageSpan,
                length - " ".length,
                length,
                33
            )
            msg = msg.substring(indexOfImgStart + substring.length, msg.length)
        }
    } catch (e: Exception) {
        // If an exception stops the loop, msg still holds the unparsed rest, including the token
        // that failed, and the tail step below appends it as plain text or digits.
        logWTF(e.message)
    }
    if (msg.isNotBlank()) {
        if (msg.contains(" × ", ignoreCase = true)) {
            // Only the segment after the first " × " is kept (up to a second one, if any), and the
            // text before the sign is not appended. For " × 12", num is 12.
            val num = msg.split(" × ", ignoreCase = true)[1]
            spannableStringBuilder.append(" × ")
            val numCharArray = num.toCharArray()
            // In RTL the characters are reversed, so 12 is placed as the image for 2 followed by
            // the image for 1.
            if (ViewUtil.isRtl()) {
                numCharArray.reverse()
            }
            for (it in numCharArray) {
                // Each character is looked up as a mipmap named num_ plus that character, and
                // getIdentifier returns 0 when no such resource exists.
                val resourceId =
                    mContext.resources.getIdentifier("num_${it}", "mipmap",  mContext.packageName)
                val verticalImageSpan1 =
                    VerticalImageSpan(mContext, resourceId)
                        .apply { setImageSize(getDpInt(13),getDpInt(17), ) }
                spannableStringBuilder.append(" ")
                val length = spannableStringBuilder.length
                spannableStringBuilder.setSpan(
                    verticalImageSpan1,
                    length - " ".length,
                    length,
                    33
                )
            }
        } else {
            spannableStringBuilder.append(msg)
        }
    }
}
