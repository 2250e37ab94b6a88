/*
 * Holds one configuration record: an id, three general text slots, a content string, an insertion
 * time, an integer type and a version string. It has only getters and setters, with no checks and
 * no logic.
 */
package com.bribemex.kisslive.db.entity;

public class CommonConfigEntity {

    /**
     * _id and insertTime are boxed and may be null.
     */
    private Long _id;
    private String common1, common2, common3, content;
    private Long insertTime;
    /**
     * Primitive, so an unset type reads as 0 and never as null.
     */
    private int type;
    private String version;


    public String getCommon1() {
        return common1;
    }

    public String getCommon2() {
        return common2;
    }

    public String getCommon3() {
        return common3;
    }

    public String getContent() {
        return content;
    }

    public Long getInsertTime() {
        return insertTime;
    }

    public int getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public Long get_id() {
        return _id;
    }

    public void setCommon1(String common1) {
        this.common1 = common1;
    }

    public void setCommon2(String common2) {
        this.common2 = common2;
    }

    public void setCommon3(String common3) {
        this.common3 = common3;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setInsertTime(Long insertTime) {
        this.insertTime = insertTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }
}
