/*
 * An event that carries a V2TIMMessage from the Tencent IM SDK for revoke handling.
 */
package com.bribemex.kisslive.eventbus

import com.tencent.imsdk.v2.V2TIMMessage

class EventIMP2PRevokeMessage(val revokeMsg: V2TIMMessage)
