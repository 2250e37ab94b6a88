/*
 * Receives the team A join response. On success it passes the response flag, or 0 when absent, to
 * the view with true marking side A. API and network errors only show a toast.
 */
package com.bribemex.kisslive.ui.view.pk

import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.RespJoinPkEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.util.toast

class ATeamJoinSubscriber internal constructor(
    private val view: RoomPKP2PView,
    private val userId: String
) : DefaultSubscriber<RespJoinPkEntity>() {

    override fun onSuccess(entity: RespJoinPkEntity?) {
        view.joinPkSuccess(entity?.content?.flag ?: 0, userId, true)
    }

    override fun onApiError(code: Int, message: String?, data: Any?) {
        toast(message)
    }

    override fun onNetError(message: String?) {
        toast(R.string.net_error)
    }
}
