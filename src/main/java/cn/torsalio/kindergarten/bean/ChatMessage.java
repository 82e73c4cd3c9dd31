/*
 * Maps one chat message to an ORMLite row in chat_message, with a column per scalar field and a
 * getter and setter for each. Attachments are not columns. The images and audios lists are held
 * only in memory, and storing or loading them means separate rows in the image and audio tables,
 * keyed by this message's msgId. A message read back from the table therefore has null lists until
 * they are filled from those tables.
 */
package cn.torsalio.kindergarten.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * A chat message as it arrives over MQTT (the JSON payload), kept in table chat_message.
 */
@DatabaseTable(tableName = "chat_message")
public class ChatMessage {
    /**
     * Row key assigned by the database on insert, distinct from msgId, with no getter. The mapping
     * sets no unique constraint on msgId, so the table itself does not stop two rows with the same
     * msgId.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String msgId;
    @DatabaseField
    private long dt;
    @DatabaseField
    private String msgType;
    @DatabaseField
    private String groupId;
    @DatabaseField
    private int groupType;
    @DatabaseField
    private int messageType;
    /**
     * senderId is a long while receiverId and groupId are strings, so comparing a sender with a
     * receiver or a group needs a conversion first.
     */
    @DatabaseField
    private long senderId;
    @DatabaseField
    private String senderName;
    @DatabaseField
    private String senderThumb;
    @DatabaseField
    private int senderType;
    @DatabaseField
    private int sendType;
    @DatabaseField
    private int subSendType;
    @DatabaseField
    private String content;
    @DatabaseField
    private String title;
    @DatabaseField
    private String tid;
    @DatabaseField
    private String ext;
    @DatabaseField
    private String url;
    @DatabaseField
    private String groupName;
    @DatabaseField
    private String groupThumb;
    @DatabaseField
    private String receiverId;

    /** Not columns: stored in the image and audio tables under foreign_id = msgId. */
    private List<Image> images;
    /**
     * Example: a message with msgId m1, two pictures and one voice clip is stored as one
     * chat_message row, two image rows and one audio row, each attachment row with foreign_id m1.
     */
    private List<Audio> audios;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getDt() {
        return dt;
    }

    public void setDt(long dt) {
        this.dt = dt;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderThumb() {
        return senderThumb;
    }

    public void setSenderThumb(String senderThumb) {
        this.senderThumb = senderThumb;
    }

    public int getSenderType() {
        return senderType;
    }

    public void setSenderType(int senderType) {
        this.senderType = senderType;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public int getSubSendType() {
        return subSendType;
    }

    public void setSubSendType(int subSendType) {
        this.subSendType = subSendType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupThumb() {
        return groupThumb;
    }

    public void setGroupThumb(String groupThumb) {
        this.groupThumb = groupThumb;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    /**
     * Returns the list as held, possibly null. Nothing here copies it, so a caller's changes show
     * in this object.
     */
    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public List<Audio> getAudios() {
        return audios;
    }

    public void setAudios(List<Audio> audios) {
        this.audios = audios;
    }
}
