/*
 * Carries a List of DownloadEntity by reference; the list is not copied, so later changes by the
 * sender are visible to receivers.
 */
package com.bribemex.kisslive.eventbus;

import com.bribemex.kisslive.model.DownloadEntity;

import java.util.List;

public class EventAnimationDownloadAdd {
    public List<DownloadEntity> downloadList;

    public EventAnimationDownloadAdd(List<DownloadEntity> downloadList) {
        this.downloadList = downloadList;
    }
}
