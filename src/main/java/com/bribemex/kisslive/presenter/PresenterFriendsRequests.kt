/*
 * Lists incoming friend requests page by page, answers or deletes them through UserApi, and passes
 * results to a ViewFriendsRequests view. refreshData resets rowStart and takes a new timestamp,
 * and each successful loadData moves rowStart forward. These subscriptions are not tied to any
 * lifecycle, so onDestroy nulls the view and later callbacks become no-ops.
 */
package com.bribemex.kisslive.presenter

import com.bribemex.kisslive.R
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespFriendsRequests
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewFriendsRequests
import com.bribemex.kisslive.util.toast
import javax.inject.Inject

class PresenterFriendsRequests @Inject constructor(private var mView: ViewFriendsRequests?) {
    val rows: Int = 20
    var rowStart = 0
    private var currentTimeMills: Long = 0

    /**
     * position is passed back unchanged so the view can update that row; loading is hidden on
     * success and on both error paths.
     */
    fun reply(applyId: String, agree: Boolean, position: Int) {
        mView?.showLoading()
        UserApi.replyFriendApply(applyId, agree).subscribe(object : DefaultSubscriber<Any>() {
            override fun onSuccess(data: Any?) {
                mView?.hideLoading()
                mView?.replySuccess(position, agree)
            }

            override fun onApiError(code: Int, msg: String?, data: Any?) {
                mView?.hideLoading()
                toast(msg)
            }

            override fun onNetError(msg: String?) {
                mView?.hideLoading()
                toast(R.string.net_error)
            }
        })
    }

    fun loadData() {
        UserApi.getFriendsApplyList(rowStart, rows, currentTimeMills)
            .subscribe(object : DefaultSubscriber<RespFriendsRequests>() {

                override fun onSuccess(data: RespFriendsRequests?) {
                    //获取好友申请列表成功
                    mView?.bindData(data, rowStart == 0)
                    // With a page size of 20, two full pages leave rowStart at 40; a null body
                    // adds nothing.
                    rowStart += data?.applyList?.size ?: 0
                }

                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    mView?.loadError()
                    toast(msg)
                }

                override fun onNetError(msg: String?) {
                    mView?.loadError()
                    toast(R.string.net_error)
                }
            })
    }

    fun refreshData() {
        currentTimeMills = System.currentTimeMillis()
        rowStart = 0
        loadData()
    }

    fun delete(applyId: String) {
        // The value "all" also clears local C2C message history for one fixed conversation, before
        // the server call is made.
        if (applyId == "all") {
            IMManager.clearC2CHistoryMessage("10009905")
        }
        // The outcome is ignored in every case; the view is not updated here.
        UserApi.delFriendsApplyItem(applyId).subscribe(object : DefaultSubscriber<Any>() {
            override fun onApiError(code: Int, msg: String?, data: Any?) {
            }

            override fun onNetError(msg: String?) {
            }

            override fun onSuccess(data: Any?) {

            }
        })
    }

    fun onDestroy() {
        mView = null
    }
}
