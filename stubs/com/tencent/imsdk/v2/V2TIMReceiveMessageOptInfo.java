// Stand-in for the Tencent IM SDK: the message-receiving option of the account, as listeners report it.
package com.tencent.imsdk.v2;

public class V2TIMReceiveMessageOptInfo {
}
