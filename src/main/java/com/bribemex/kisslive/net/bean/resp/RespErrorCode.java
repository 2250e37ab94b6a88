/*
 * Holds a single integer error code, which reads 0 when not set.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespErrorCode {
	public int errorCode;
}
