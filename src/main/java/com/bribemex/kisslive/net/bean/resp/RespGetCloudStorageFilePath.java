/*
 * The path arrives as a single String in content, which is null if omitted.
 */
package com.bribemex.kisslive.net.bean.resp;

/**
 * 获取云存储文件路径的回包
 */
public class RespGetCloudStorageFilePath {
	public String content;
}
