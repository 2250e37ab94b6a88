/*
 * Immutable pair of a server log id and a time value; a null log id is stored as an empty string,
 * so getLogId never returns null.
 */
package cn.dranovel.simple_network_engine.test;

public class ServerResponseFrameFieldModel {
    private final String logId;
    private final long standardTime;

    public ServerResponseFrameFieldModel(String logId, long standardTime) {
        this.logId = logId == null ? "" : logId;
        this.standardTime = standardTime;
    }

    public String getLogId() {
        return logId;
    }

    public long getStandardTime() {
        return standardTime;
    }
}
