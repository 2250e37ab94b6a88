/*
 * Exposes one shared LudoService, built on first use by NetworkApi for the server that
 * BaseApi.getApiServer returns for an empty argument.
 */
@file:JvmName("NetworkApiKt")

package com.bribemex.kisslive.api.network

import com.bribemex.kisslive.api.network.service.LudoService
import com.bribemex.kisslive.net.apis.BaseApi

val ludoApi: LudoService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    NetworkApi.INSTANCE.getApi(LudoService::class.java, BaseApi.getApiServer(""))
}
