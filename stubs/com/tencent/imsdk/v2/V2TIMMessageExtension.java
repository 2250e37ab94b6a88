// Stand-in for the Tencent IM SDK: an extension field of a message, as listeners report it.
package com.tencent.imsdk.v2;

public class V2TIMMessageExtension {
}
