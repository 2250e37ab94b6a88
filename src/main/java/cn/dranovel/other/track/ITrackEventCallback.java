/*
 * Receives each tracked event as a debug tag plus its JSON payload.
 */
package cn.dranovel.other.track;

import org.json.JSONObject;

public interface ITrackEventCallback {
    void onTrackEvent(String debugTag, JSONObject track);
}
