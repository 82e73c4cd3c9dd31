/*
 * Holds one attendance record and implements Parcelable, so it can be passed between Android
 * components in an Intent or Bundle.
 */
package cn.torsalio.kindergarten.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description:一个学生的一次考勤 (an item of AttendanceBean's lists)
 */
public class Attendance implements Parcelable {

    private String userName;
    private String icNumber;
    private long dt;
    private int type;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIcNumber() {
        return icNumber;
    }

    public void setIcNumber(String icNumber) {
        this.icNumber = icNumber;
    }

    public long getDt() {
        return dt;
    }

    public void setDt(long dt) {
        this.dt = dt;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Attendance() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: userName, icNumber, dt, type. A
     * Parcel carries no field names, so adding or moving a field means changing both methods
     * together.
     */
    protected Attendance(Parcel in) {
        userName = in.readString();
        icNumber = in.readString();
        dt = in.readLong();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(icNumber);
        dest.writeLong(dt);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android unparcels through this static CREATOR field, which must keep this name; newArray
     * lets it build typed arrays of records.
     */
    public static final Creator<Attendance> CREATOR = new Creator<Attendance>() {
        @Override
        public Attendance createFromParcel(Parcel in) {
            return new Attendance(in);
        }

        @Override
        public Attendance[] newArray(int size) {
            return new Attendance[size];
        }
    };
}
