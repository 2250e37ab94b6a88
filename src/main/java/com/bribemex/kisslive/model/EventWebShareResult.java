/*
 * Wraps a single integer share result passed to the constructor.
 */
package com.bribemex.kisslive.model;

public class EventWebShareResult {
    public int result;


    public EventWebShareResult(int result) {
        this.result = result;
    }
}
