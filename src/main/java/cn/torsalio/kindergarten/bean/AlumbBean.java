/*
 * Holds one album photo as plain fields, each with a getter and setter, and no logic.
 */
package cn.torsalio.kindergarten.bean;

/**
 * Description:相册里的一张照片
 */
public class AlumbBean {

    private long dt;
    /**
     * thumb and original are independent strings and thumbId is a separate int. Nothing here keeps
     * them consistent, and any of them may be unset (null or 0).
     */
    private String thumb;
    private int thumbId;
    private String original;
    private String desc;

    public long getDt() {
        return dt;
    }

    public void setDt(long dt) {
        this.dt = dt;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getThumbId() {
        return thumbId;
    }

    public void setThumbId(int thumbId) {
        this.thumbId = thumbId;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
