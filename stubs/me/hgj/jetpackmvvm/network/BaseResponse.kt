// Stand-in for JetpackMvvm's BaseResponse: the envelope every API answer is read through (Kotlin, for its covariant T).
package me.hgj.jetpackmvvm.network

abstract class BaseResponse<out T> {
    abstract fun isSucces(): Boolean

    abstract fun getResponseCode(): Int

    abstract fun getResponseData(): T

    abstract fun getResponseMsg(): String
}
