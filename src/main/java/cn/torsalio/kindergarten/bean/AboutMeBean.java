/*
 * Holds one about-me entry as plain fields, each with a getter and setter, and no logic; the
 * picture is a nested Image object.
 */
package cn.torsalio.kindergarten.bean;

/**
 * Description:关于我 (an item of AboutMeList)
 */
public class AboutMeBean {

    /**
     * Setters store values unchecked, and unset fields stay 0 or null, so a reader must handle a
     * missing image, name, icon, comment or content.
     */
    private int id;
    /**
     * dt and topicDt are longs while id and type are ints, so copying either long into an int
     * field would truncate it.
     */
    private long dt;
    private long topicDt;
    private int type;
    private String comment;
    private String userName;
    private String userIcon;
    private String content;
    private Image image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getDt() {
        return dt;
    }

    public void setDt(long dt) {
        this.dt = dt;
    }

    public long getTopicDt() {
        return topicDt;
    }

    public void setTopicDt(long topicDt) {
        this.topicDt = topicDt;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }
}
