// Stand-in for the Tencent IM SDK: the base of a message's content element.
package com.tencent.imsdk.v2;

public class V2TIMElem {
    /** How far a file download has come (the in-memory server's downloads finish in one step). */
    public static class V2ProgressInfo {
    }
}
