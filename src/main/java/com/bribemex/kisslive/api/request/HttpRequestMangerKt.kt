package com.bribemex.kisslive.api.request

val httpRequestCoroutine : HttpRequestManger by lazy (LazyThreadSafetyMode.SYNCHRONIZED){
    HttpRequestManger()
}
