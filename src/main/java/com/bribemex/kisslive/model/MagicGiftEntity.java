/*
 * Magic gift record: ids, animation url, version, type and user id.
 */
package com.bribemex.kisslive.model;

public class MagicGiftEntity {
    public String magicId;
    public String animationUrl;
    public String version;
    public String magicType;
    public String userId;
}
