/*
 * Describes one picture both as an ORMLite row of table image, with a generated integer key, and
 * as a Parcelable that can pass between Android components. writeToParcel and the Parcel
 * constructor handle the same six fields in the same order. The id and the notice link are not
 * carried, so an Image rebuilt from a parcel has id 0 and notice null.
 */
package cn.torsalio.kindergarten.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A picture (table image): a chat message's, under foreign_id = msgId, or one of a notice's items.
 */
@DatabaseTable(tableName = "image")
public class Image implements Parcelable {
    /**
     * With generatedId the database assigns this value on insert. A new object keeps 0 until it is
     * created through the DAO, which then writes the assigned key back into it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String original;
    @DatabaseField
    private String thumb;
    @DatabaseField
    private int thumbId;
    @DatabaseField
    private String desc;
    @DatabaseField
    private String filePath;
    /**
     * A plain String column, not an ORMLite foreign field, so nothing checks that a message with
     * this msgId exists.
     */
    @DatabaseField
    private String foreign_id;
    /** The notice that holds this picture in its items; set by ORMLite, null for chat pictures. */
    @DatabaseField(foreign = true)
    private NoticeBean notice;

    public Image() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must be added at
     * the same position in both methods, or every later value is read into the wrong field.
     */
    protected Image(Parcel in) {
        original = in.readString();
        thumb = in.readString();
        thumbId = in.readInt();
        desc = in.readString();
        filePath = in.readString();
        foreign_id = in.readString();
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the parcel contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(original);
        dest.writeString(thumb);
        dest.writeInt(thumbId);
        dest.writeString(desc);
        dest.writeString(filePath);
        dest.writeString(foreign_id);
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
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

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getForeign_id() {
        return foreign_id;
    }

    public void setForeign_id(String foreign_id) {
        this.foreign_id = foreign_id;
    }
}
