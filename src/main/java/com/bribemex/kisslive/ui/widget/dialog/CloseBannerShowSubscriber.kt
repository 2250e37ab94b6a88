/*
 * Subscriber for a banner-closing request whose success, API error and network error results are
 * all ignored.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber

class CloseBannerShowSubscriber : DefaultSubscriber<BaseResponseEntity>() {

    override fun onSuccess(entity: BaseResponseEntity?) {}

    override fun onApiError(code: Int, message: String?, data: Any?) {}

    override fun onNetError(message: String?) {}
}
