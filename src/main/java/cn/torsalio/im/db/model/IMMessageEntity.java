/*
 * A plain serializable bean for one message. IMDAOManager stores it field by field, and IMAPI
 * turns it to and from JSON through its getters and setters, so renaming one changes the JSON key.
 */
package cn.torsalio.im.db.model;

import java.io.Serializable;

/**
 * One IM message: what the app sends (to, payload...) and what the server adds (muuid, createTime).
 */
public class IMMessageEntity implements Serializable {
    /**
     * Primary key of the local message table; a null muuid makes IMDAOManager.saveMessage refuse
     * the entity.
     */
    private String muuid;
    private String accountArea;
    private String bizSys;
    private String bizType;
    /**
     * from and to are kept in the sender and receiver columns of the local table.
     */
    private String from;
    private String to;
    private String localMid;
    private String mimeType;
    private String payload;
    /**
     * A primitive long, so an entity whose time was never set carries 0.
     */
    private long createTime;

    public String getMuuid() {
        return muuid;
    }

    public void setMuuid(String muuid) {
        this.muuid = muuid;
    }

    public String getAccountArea() {
        return accountArea;
    }

    public void setAccountArea(String accountArea) {
        this.accountArea = accountArea;
    }

    public String getBizSys() {
        return bizSys;
    }

    public void setBizSys(String bizSys) {
        this.bizSys = bizSys;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getLocalMid() {
        return localMid;
    }

    public void setLocalMid(String localMid) {
        this.localMid = localMid;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        // Leaves out accountArea, localMid, mimeType and payload.
        return "IMMessageEntity{muuid=" + muuid + ", bizSys=" + bizSys + ", bizType=" + bizType + ", from=" + from
                + ", to=" + to + ", createTime=" + createTime + "}";
    }
}
