/*
 * Wraps five svip POST endpoints as RxJava Observables. Three queries post a bare BaseReqEntity,
 * while the details query and the privilege switch fill typed options with integer values. Every
 * method creates an SVipService proxy from getDefaultRetrofit and composes
 * RxSchedulersHelper.threadOnIOMain. The object holds no state, so the methods can be called in
 * any order.
 */
package com.bribemex.kisslive.net.apis

import com.bribemex.kisslive.net.bean.req.BaseReqEntity
import com.bribemex.kisslive.net.bean.req.ReqSVipDetailsList
import com.bribemex.kisslive.net.bean.req.ReqUpdateSVipPrivilege
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.bean.resp.RespSVipDetailsList
import com.bribemex.kisslive.net.bean.resp.RespSVipList
import com.bribemex.kisslive.net.bean.resp.RespSVipRankingList
import com.bribemex.kisslive.net.bean.resp.RespSVipResList
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

object SVipApi : BaseApi() {
    /**
     * Each path starts with a slash and resolves against the host of the base URL. The three
     * parameterless queries differ only in path and response type.
     */
    interface SVipService {
        @POST("/api/svip/listSvipInfo")
        fun querySVipList(@Body reqEntity: BaseReqEntity): Observable<RespSVipList>

        @POST("/api/svip/listPrivilegesDetail")
        fun querySVipDetailsList(@Body reqEntity: ReqSVipDetailsList): Observable<RespSVipDetailsList>

        @POST("/api/svip/listSvipRanking")
        fun querySVipRankingList(@Body reqEntity: BaseReqEntity): Observable<RespSVipRankingList>

        @POST("/api/svip/getSvipResourceFile")
        fun querySVipResList(@Body reqEntity: BaseReqEntity): Observable<RespSVipResList>

        @POST("/api/svip/privilegesSwitch")
        fun updateSVipPrivilege(@Body reqEntity: ReqUpdateSVipPrivilege): Observable<BaseResponseEntity>
    }

    /**
     * 查询 VIP 详情列表
     */
    fun querySVipDetailsList(svipId: Int): Observable<RespSVipDetailsList> {
        // svipId is the only option set, so the details returned depend on that id alone.
        return getDefaultRetrofit().create(SVipService::class.java)
            .querySVipDetailsList(ReqSVipDetailsList().apply { options.svipId = svipId })
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 查询 VIP 列表
     */
    fun querySVipList(): Observable<RespSVipList> {
        // No options are needed, so the base entity is posted as is. querySVipRankingList and
        // querySVipResList do the same.
        return getDefaultRetrofit().create(SVipService::class.java)
            .querySVipList(BaseReqEntity())
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 查询 VIP 排行榜列表
     */
    fun querySVipRankingList(): Observable<RespSVipRankingList> {
        return getDefaultRetrofit().create(SVipService::class.java)
            .querySVipRankingList(BaseReqEntity())
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 查询 VIP 资源表
     */
    fun querySVipResList(): Observable<RespSVipResList> {
        return getDefaultRetrofit().create(SVipService::class.java)
            .querySVipResList(BaseReqEntity())
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 修改特权开关状态
     */
    fun updateSVipPrivilege(
        privilegesId: Int,
        status: Int
    ): Observable<BaseResponseEntity> {
        return getDefaultRetrofit().create(SVipService::class.java)
            .updateSVipPrivilege(ReqUpdateSVipPrivilege().apply {
                // Both values are Int and are copied unchecked into options, so the caller must
                // pass ids and status codes the server recognises.
                options.privilegesId = privilegesId
                options.status = status
            })
            .compose(RxSchedulersHelper.threadOnIOMain())
    }
}
