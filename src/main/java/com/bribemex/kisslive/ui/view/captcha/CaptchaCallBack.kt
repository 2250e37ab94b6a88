package com.bribemex.kisslive.ui.view.captcha

/**
 * Told by the slider captcha when the user lets go of the slider (its position as a fraction of
 * the track) and when a new puzzle is wanted.
 */
interface CaptchaCallBack {
    fun commit(x: Float)

    fun refresh()
}
