package com.bribemex.kisslive.im.manager

/**
 * Stages of a message send through IMManager. onMessageSend runs as soon as the send is started;
 * clearInputView asks the screen to empty its input after a blank text was refused.
 */
interface SendMessageListener {

    fun onMessageSend()

    fun onMessageSendProgress(progress: Float, uuid: String) {}

    fun onMessageSendSuccess(uuid: String)

    fun onMessageSendFailed()

    fun clearInputView()
}
