/*
 * Stores one chat message as an ORMLite row in sendgroupsmsgbean, covering sender, receiver,
 * group, content and several int state codes. The annotated fields are columns. images, audios,
 * unreadcount, reSend and isSynchronize are filled in memory after a read and are not saved when
 * the row is written. Sender and group display details are copied onto every row. A change to a
 * name or thumbnail reaches only the rows written after it.
 */
package cn.torsalio.kindergarten.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * One chat message row (table sendgroupsmsgbean): the messages of a conversation, and the newest one
 * stands for the conversation in the message list. gropuId "0" is a single chat.
 */
@DatabaseTable(tableName = "sendgroupsmsgbean")
public class SendGroupsMsgBean {
    /**
     * Assigned by the database on insert and separate from msgId. A new object holds 0 until it is
     * created through the DAO.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * The String that ties a message to its picture and audio rows through their foreign_id
     * column. It has to be set before those rows are stored. If it changes afterwards, the media
     * lookup by foreign_id no longer finds them.
     */
    @DatabaseField
    private String msgId;
    /**
     * A long with no unit fixed by this class.
     */
    @DatabaseField
    private long dt;
    @DatabaseField
    private String content;
    @DatabaseField
    private String title;
    @DatabaseField
    private String url;
    @DatabaseField
    private String ext;
    @DatabaseField
    private String tid;
    @DatabaseField
    private String remark;
    /**
     * msgType is a String while messageType is an int. They are separate columns, and neither is
     * derived from the other.
     */
    @DatabaseField
    private String msgType;
    @DatabaseField
    private int messageType;
    /**
     * sendType and subSendType are int codes that this class leaves uninterpreted.
     */
    @DatabaseField
    private int sendType;
    @DatabaseField
    private int subSendType;
    @DatabaseField
    private int schoolId;
    /**
     * senderId is a long while receiverId is a String. Comparing one message's sender with
     * another's receiver needs a conversion, for example
     * String.valueOf(senderId).equals(receiverId).
     */
    @DatabaseField
    private long senderId;
    @DatabaseField
    private int senderType;
    /**
     * Copied onto the row when it is written, so older rows keep the name and thumbnail they were
     * stored with.
     */
    @DatabaseField
    private String senderName;
    @DatabaseField
    private String senderThumb;
    @DatabaseField
    private String receiverId;
    @DatabaseField
    private int receiverType;
    @DatabaseField
    private String recevierName;
    /**
     * A String, so the single-chat check is an equals test against "0", not ==. A null value
     * matches neither the single-chat test nor a group id.
     */
    @DatabaseField
    private String gropuId;
    /**
     * groupName, groupThumb and groupType are stored per message row. A renamed group still shows
     * the old name on earlier rows until those rows are rewritten.
     */
    @DatabaseField
    private String groupName;
    @DatabaseField
    private String groupThumb;
    @DatabaseField
    private int groupType;
    /**
     * isSending, isReaded and isreadaudio are int columns rather than booleans, and this class
     * gives no meaning to their values.
     */
    @DatabaseField
    private int isSending;
    @DatabaseField
    private int isReaded;
    @DatabaseField
    private int isreadaudio;

    /** Not columns: the media live in the image and audio tables under foreign_id = msgId. */
    private List<Image> images;
    /**
     * Like images, no list is created here, so it is null until set.
     */
    private List<Audio> audios;
    /** Filled by queryNewMessageList. */
    private String unreadcount;
    /**
     * reSend and isSynchronize are not columns, so both are false again whenever a row is read
     * back from the table. reSend is set through setIsReSend and read through isReSend.
     */
    private boolean reSend;
    private boolean isSynchronize;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public void setSubSendType(int subSendType) {
        this.subSendType = subSendType;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public int getSenderType() {
        return senderType;
    }

    public void setSenderType(int senderType) {
        this.senderType = senderType;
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

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public int getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(int receiverType) {
        this.receiverType = receiverType;
    }

    public void setRecevierName(String recevierName) {
        this.recevierName = recevierName;
    }

    public String getGropuId() {
        return gropuId;
    }

    public void setGropuId(String gropuId) {
        this.gropuId = gropuId;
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

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getIsSending() {
        return isSending;
    }

    public void setIsSending(int isSending) {
        this.isSending = isSending;
    }

    public int getIsReaded() {
        return isReaded;
    }

    public void setIsReaded(int isReaded) {
        this.isReaded = isReaded;
    }

    public int getIsreadaudio() {
        return isreadaudio;
    }

    public void setIsreadaudio(int isreadaudio) {
        this.isreadaudio = isreadaudio;
    }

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

    public String getUnreadcount() {
        return unreadcount;
    }

    public void setUnreadcount(String unreadcount) {
        this.unreadcount = unreadcount;
    }

    public boolean isReSend() {
        return reSend;
    }

    public void setIsReSend(boolean reSend) {
        this.reSend = reSend;
    }

    public void setIsSynchronize(boolean isSynchronize) {
        this.isSynchronize = isSynchronize;
    }
}
