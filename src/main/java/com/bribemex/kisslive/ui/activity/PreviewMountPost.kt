/*
 * Posts the given dress, which may be null, on the default EventBus as an EventPreviewMount.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.eventbus.EventPreviewMount
import com.bribemex.kisslive.model.DressEntity
import org.greenrobot.eventbus.EventBus

internal fun postPreviewMount(dress: DressEntity?) {
    EventBus.getDefault().post(EventPreviewMount(dress))
}
