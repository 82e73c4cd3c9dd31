/*
 * Carries one packet from the server. The topic and position fields tell the receiver where the
 * packet sits in its topic, and the remaining fields describe the message itself. It has a
 * no-argument constructor and a getter and setter per field, so JSON can be read into it directly.
 * changeToMessageEntity then turns the message part into an IMMessageEntity for the local
 * database, and toString gives a short form for logs.
 */
package cn.torsalio.im.protocols.model;

import cn.torsalio.im.db.model.IMMessageEntity;

/**
 * What the server publishes over MQTT (as JSON) and returns from a fetch: a message and its place
 * in its topic (period-seq). im-sys packets carry seq 0 and a JSON order as payload.
 */
public class ProcPacket {
    private String topic;
    private int period;
    private long seq;
    private String muuid;
    private String accountArea;
    private String bizSys;
    private String bizType;
    private String from;
    private String to;
    private String localMid;
    private String mimeType;
    private String payload;
    private long createTime;

    /**
     * Copies the ten message fields one to one into a new entity. Topic, period and seq are not
     * copied, so a caller that needs the position must read it from the packet before dropping it.
     */
    public IMMessageEntity changeToMessageEntity() {
        IMMessageEntity e = new IMMessageEntity();
        e.setMuuid(muuid);
        e.setAccountArea(accountArea);
        e.setBizSys(bizSys);
        e.setBizType(bizType);
        e.setFrom(from);
        e.setTo(to);
        e.setLocalMid(localMid);
        e.setMimeType(mimeType);
        e.setPayload(payload);
        e.setCreateTime(createTime);
        return e;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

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
        // Lists only the topic, the position, muuid and the two biz fields; from, to and payload
        // stay out of the log line.
        return "ProcPacket{topic=" + topic + ", period=" + period + ", seq=" + seq + ", muuid=" + muuid + ", bizSys="
                + bizSys + ", bizType=" + bizType + "}";
    }
}
