/*
 * Plain holder of access-key credentials, a session token, a numeric expiration and a bucket name.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespAWS {
    public String SecretAccessKey;
    public String AccessKeyId;
    public String SessionToken;
    public long expiration;
    public String bucketName;
}
