package com.bribemex.kisslive.eventbus

import com.bribemex.kisslive.model.BannerEntity

/**
 * @param:	全局的紧急弹窗触发事件
 */
data class EventGlobalEmergencyPopUpWindow(val data: BannerEntity)
