/*
 * Holds a student's id, name and thumbnail and flattens them into a Parcel and back, so a student
 * can travel in an Intent or Bundle. CREATOR rebuilds an instance through the protected Parcel
 * constructor, which must read the fields in the order writeToParcel writes them.
 */
package cn.torsalio.kindergarten.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A student of a class; handed between screens as a Parcelable.
 */
public class StudentBean implements Parcelable {

    private long studentId;
    private String studentName;
    private String studentThumb;

    public StudentBean() {
    }

    /**
     * Reads the long id, then the name, then the thumb, matching writeToParcel. A field added to
     * one side must be added at the same position in the other, or every later value is read from
     * the wrong place.
     */
    protected StudentBean(Parcel in) {
        studentId = in.readLong();
        studentName = in.readString();
        studentThumb = in.readString();
    }

    public static final Creator<StudentBean> CREATOR = new Creator<StudentBean>() {
        @Override
        public StudentBean createFromParcel(Parcel in) {
            return new StudentBean(in);
        }

        @Override
        public StudentBean[] newArray(int size) {
            return new StudentBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because none of the three fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(studentId);
        dest.writeString(studentName);
        dest.writeString(studentThumb);
    }

    public long getStudentId() {
        return studentId;
    }

    public void setStudentId(long studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentThumb() {
        return studentThumb;
    }

    public void setStudentThumb(String studentThumb) {
        this.studentThumb = studentThumb;
    }
}
