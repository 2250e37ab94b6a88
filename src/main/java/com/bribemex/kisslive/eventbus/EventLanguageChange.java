/*
 * Empty marker type whose explicit constructor does nothing, so only the type carries meaning.
 */
package com.bribemex.kisslive.eventbus;

/**
 * Function: 语言切换事件
 */
public class EventLanguageChange {

    public EventLanguageChange() {
    }
}
