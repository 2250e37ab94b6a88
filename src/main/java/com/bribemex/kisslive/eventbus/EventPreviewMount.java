/*
 * Wraps a single DressEntity, passed to the constructor and kept in a public field.
 */
package com.bribemex.kisslive.eventbus;

import com.bribemex.kisslive.model.DressEntity;

public class EventPreviewMount {

    public DressEntity entity;

    public EventPreviewMount(DressEntity entity) {
        this.entity = entity;
    }
}
