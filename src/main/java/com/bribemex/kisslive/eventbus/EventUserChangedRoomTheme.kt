/*
 * Carries one immutable topic id string, with no other state or behavior.
 */
package com.bribemex.kisslive.eventbus

class EventUserChangedRoomTheme(val topicId: String)
