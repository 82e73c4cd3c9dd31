/*
 * Holds one arrival or departure record as a parent sees it and implements Parcelable, so it can
 * ride in an Intent or Bundle. Beyond the getters and setters, its only code is the parcel round
 * trip.
 */
package cn.torsalio.kindergarten.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description:家长看到的一次入园/离园记录 (an item of AttendanceParentBean)
 */
public class AttendanceParent implements Parcelable {

    private long time;
    /**
     * hasVideo and goOrLeave are int codes, not booleans, and this class does not interpret their
     * values.
     */
    private int hasVideo;
    private String image;
    private float temperature;
    private int type;
    private int goOrLeave;
    private int temperatureType;
    private String deviceId;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(int hasVideo) {
        this.hasVideo = hasVideo;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGoOrLeave() {
        return goOrLeave;
    }

    public void setGoOrLeave(int goOrLeave) {
        this.goOrLeave = goOrLeave;
    }

    public int getTemperatureType() {
        return temperatureType;
    }

    public void setTemperatureType(int temperatureType) {
        this.temperatureType = temperatureType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public AttendanceParent() {
    }

    /**
     * Reads back in writeToParcel's order: time, hasVideo, image, temperature, type, goOrLeave,
     * temperatureType, deviceId. Parcel reads are positional, so swapping type and goOrLeave in
     * only one method would silently exchange the two values, and misaligning an int with the
     * float temperature would garble both.
     */
    protected AttendanceParent(Parcel in) {
        time = in.readLong();
        hasVideo = in.readInt();
        image = in.readString();
        temperature = in.readFloat();
        type = in.readInt();
        goOrLeave = in.readInt();
        temperatureType = in.readInt();
        deviceId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeInt(hasVideo);
        dest.writeString(image);
        dest.writeFloat(temperature);
        dest.writeInt(type);
        dest.writeInt(goOrLeave);
        dest.writeInt(temperatureType);
        dest.writeString(deviceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field Android looks up by name to rebuild records from a parcel.
     */
    public static final Creator<AttendanceParent> CREATOR = new Creator<AttendanceParent>() {
        @Override
        public AttendanceParent createFromParcel(Parcel in) {
            return new AttendanceParent(in);
        }

        @Override
        public AttendanceParent[] newArray(int size) {
            return new AttendanceParent[size];
        }
    };
}
