package com.bribemex.kisslive.api.request

val HttpRequestCoroutine : HttpRequestManger by lazy (LazyThreadSafetyMode.SYNCHRONIZED){
    HttpRequestManger()
}
