/*
 * Wraps a single result string in a public field set by the constructor.
 */
package com.bribemex.kisslive.eventbus;

public class AgoraLastmileProbeResult {
    public String result;
    public AgoraLastmileProbeResult(String result){
        this.result = result;
    }
}
