/*
 * Lets a caller derive an event name from a DebugTrackEventEnum and its parameters.
 */
package cn.dranovel.other.track;

import java.util.Map;

public interface IDebugTrackEventNameHandle {
    String handleEventName(DebugTrackEventEnum eventEnum, Map<String, String> param);
}
