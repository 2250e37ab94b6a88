// Stand-in for the Tencent IM SDK: a read receipt, as listeners report it.
package com.tencent.imsdk.v2;

public class V2TIMMessageReceipt {
}
