/*
 * Returns a single game URL string in gameUrl.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespHkysToken {

	public String gameUrl;
}
