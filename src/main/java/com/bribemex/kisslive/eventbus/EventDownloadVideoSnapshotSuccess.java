/*
 * Wraps a V2TIMMessage in a public field, kept by reference from the constructor.
 */
package com.bribemex.kisslive.eventbus;

import com.tencent.imsdk.v2.V2TIMMessage;

public class EventDownloadVideoSnapshotSuccess {
    public V2TIMMessage v2TIMMessage;
    public EventDownloadVideoSnapshotSuccess(V2TIMMessage v2TIMMessage) {
        this.v2TIMMessage = v2TIMMessage;
    }
}
