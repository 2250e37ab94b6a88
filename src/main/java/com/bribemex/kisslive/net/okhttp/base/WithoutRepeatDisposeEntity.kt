package com.bribemex.kisslive.net.okhttp.base

/**
 * 建立一个实体类来保存相应http请求来对比时间间隔，完成时数据移除。
 */
class WithoutRepeatDisposeEntity(
        var key: String,
        var time: Int,
        var currentTime:Long,
        var started: Boolean)
