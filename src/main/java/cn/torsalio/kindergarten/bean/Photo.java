/*
 * Holds one device album picture as a file path plus a long time value, each with a plain getter
 * and setter.
 */
package cn.torsalio.kindergarten.bean;

/**
 * Description:本地相册里的图片
 */
public class Photo {

    private String imagePath;
    private long lastLongTime;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public long getLastLongTime() {
        return lastLongTime;
    }

    public void setLastLongTime(long lastLongTime) {
        this.lastLongTime = lastLongTime;
    }
}
