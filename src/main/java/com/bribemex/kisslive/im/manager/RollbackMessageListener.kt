package com.bribemex.kisslive.im.manager

/**
 * Result of IMManager.rollbackMessage.
 */
interface RollbackMessageListener {

    fun onSuccess()

    fun onFailed(code: Int, desc: String)
}
