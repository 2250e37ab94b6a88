// Stand-in for the Tencent IM SDK: the online state of a user, as listeners report it.
package com.tencent.imsdk.v2;

public class V2TIMUserStatus {
}
