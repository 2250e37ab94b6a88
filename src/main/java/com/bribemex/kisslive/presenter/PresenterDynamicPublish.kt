/*
 * Prepares and submits a new post: loadHint fetches hint text for the compose screen, and send
 * checks the text before publishing. Text flagged by the sensitive-word filter is rejected with a
 * toast and never sent; otherwise the request is published behind a loading indicator, and the
 * view receives the created post detail on success.
 */
package com.bribemex.kisslive.presenter

import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.SensitiveFilter
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.DynamicApi
import com.bribemex.kisslive.net.bean.req.ReqPublishDynamic
import com.bribemex.kisslive.net.bean.resp.RespAppHint
import com.bribemex.kisslive.net.bean.resp.RespDynamicDetail
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewDynamicPublish
import com.bribemex.kisslive.util.toastNow
import javax.inject.Inject

class PresenterDynamicPublish @Inject constructor(

    private var view: ViewDynamicPublish?
) {

    fun loadHint() {

        AppApi.getAppHint().subscribe(object : DefaultSubscriber<RespAppHint>() {

            // When data is null the view receives a null hint; on either error path bindHint is
            // not called, so the hint stays as it was.
            override fun onSuccess(data: RespAppHint?) {
                view?.bindHint(data?.dynamicPublishHint)
            }

            override fun onApiError(code: Int, message: String?, data: Any?) {

            }

            override fun onNetError(message: String?) {
            }
        })
    }

    fun send(req: ReqPublishDynamic) {

        // Only the text content is checked, and the check runs before any loading indicator, so a
        // rejected post makes no network call.
        if (SensitiveFilter.getInstance().isContainSensitiveWord(req.options.textContent, "3")) {

            toastNow(R.string.dynamic_publish_content_violation)
        } else {

            view?.showLoading()
            DynamicApi.publish(req).subscribe(object : DefaultSubscriber<RespDynamicDetail>() {

                override fun onSuccess(data: RespDynamicDetail?) {

                    view?.hideLoading()
                    view?.sendSuccess(data)
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {

                    toastNow(message)
                    view?.hideLoading()
                }

                override fun onNetError(message: String?) {

                    toastNow(R.string.net_error)
                    view?.hideLoading()
                }
            })
        }
    }
}
