package com.bribemex.kisslive.ui.view.captcha

/**
 * A slider captcha: shows a puzzle (background and piece images in Base64, the piece's height)
 * and reports to the callback.
 */
interface Captcha {
    fun reset(imgUrl: String, patchUrl: String, patchY: Float, verify: Boolean, callBack: CaptchaCallBack)
}
