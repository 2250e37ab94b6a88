// Stand-in for the Tencent IM SDK: a change of message reactions, as listeners report it.
package com.tencent.imsdk.v2;

public class V2TIMMessageReactionChangeInfo {
}
