/*
 * Carries temporary object-storage access data: endpoint, bucket, key pair, session token and
 * expiry time. It is Serializable, so it can pass through Java serialization.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.io.Serializable;

public class RespHWOBS implements Serializable {

	/**
	 * endpoint
	 */
	public String endpoint;

	/**
	 * 服务器时间戳
	 */
	public long expiration;

	/**
	 * accessKeyId
	 */
	public String AccessKeyId;
	/**
	 * SecretAccessKey
	 */
	public String SecretAccessKey;

	/**
	 * 存储空间
	 */
	public String bucketName;

	/**
	 * 签名
	 */
	public String SessionToken;
}
