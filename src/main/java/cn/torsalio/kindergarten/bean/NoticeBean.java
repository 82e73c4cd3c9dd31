/*
 * Notice entity that serves two roles: an ORMLite row in table notice_bean and a Parcelable that
 * can be passed through a Parcel. Most fields are database columns. Attached images appear twice:
 * items is the ORMLite foreign collection of Image, and images is a plain list that only the
 * parcel code reads and writes. The Parcel constructor and writeToParcel must handle the same
 * fields in the same order.
 */
package cn.torsalio.kindergarten.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * Description:消息实体
 */
@DatabaseTable(tableName = "notice_bean")
public class NoticeBean implements Parcelable {
	/**
	 * ORMLite assigns id when the row is inserted because generatedId is true. Until then it keeps
	 * its default of 0, unless setId changes it.
	 */
	@DatabaseField(generatedId = true)
    private int id; 
	@DatabaseField
    private int important;
	@DatabaseField
    private int isResponsed;
	@DatabaseField
    private int notResponsed;
	@DatabaseField
	private int noticeType;
	@DatabaseField
    private String content;
	@DatabaseField
    private long dt;
	/**
	 * This foreign collection is loaded by ORMLite from Image rows and is not a column of this
	 * table. writeToParcel skips it, so a NoticeBean rebuilt from a Parcel has items null.
	 */
	@ForeignCollectionField
    private ForeignCollection<Image> items;
    /**
     * This field has no DatabaseField annotation, so ORMLite does not store it in this table. It
     * is the only image list that travels through the Parcel.
     */
    private List<Image> images;
	@DatabaseField
    private String noticeId;
	@DatabaseField
    private int receiverCount;
	@DatabaseField
    private String sender;
	@DatabaseField
    private String title;
	
	@DatabaseField
    private int isRead;
	
	@DatabaseField
    private int hasImages;

    public int getHasImages() {
        return hasImages;
    }

    public void setHasImages(int hasImages) {
        this.hasImages = hasImages;
    }

    /**
     * Fields are read back in exactly the order writeToParcel writes them: ints, content, the long
     * dt, the Image list, then the remaining strings and ints. Adding, removing or reordering a
     * field in only one of the two methods shifts every later read onto the wrong value.
     */
    protected NoticeBean(Parcel in) {
        id = in.readInt();
        important = in.readInt();
        isResponsed = in.readInt();
        notResponsed = in.readInt();
        noticeType = in.readInt();
        content = in.readString();
        dt = in.readLong();
        // This rebuilds the list with Image.CREATOR, so Image has to be Parcelable for the list to
        // be read back.
        images = in.createTypedArrayList(Image.CREATOR);
        noticeId = in.readString();
        receiverCount = in.readInt();
        sender = in.readString();
        title = in.readString();
        isRead = in.readInt();
        hasImages = in.readInt();
    }

    /**
     * Android uses this CREATOR to rebuild NoticeBean instances and arrays from a Parcel. newArray
     * returns an array of nulls of the given size.
     */
    public static final Creator<NoticeBean> CREATOR = new Creator<NoticeBean>() {
        @Override
        public NoticeBean createFromParcel(Parcel in) {
            return new NoticeBean(in);
        }

        @Override
        public NoticeBean[] newArray(int size) {
            return new NoticeBean[size];
        }
    };

    public int getImportant() {
        return important;
    }

    public void setImportant(int important) {
        this.important = important;
    }

    public int getIsResponsed() {
        return isResponsed;
    }

    public void setIsResponsed(int isResponsed) {
        this.isResponsed = isResponsed;
    }

    public int getNotResponsed() {
        return notResponsed;
    }

    public void setNotResponsed(int notResponsed) {
        this.notResponsed = notResponsed;
    }

    /**
     * ORMLite needs a no-argument constructor to create objects when it reads rows.
     */
    public NoticeBean() {}
	
    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public ForeignCollection<Image> getItems() {
        return items;
    }

    /**
     * Replacing items here only changes this object's reference. The foreign collection itself
     * stays under ORMLite's control.
     */
    public void setItems(ForeignCollection<Image> items) {
        this.items = items;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getDt() {
		return dt;
	}

	public void setDt(long dt) {
		this.dt = dt;
	}

	public int getReceiverCount() {
		return receiverCount;
	}

	public void setReceiverCount(int receiverCount) {
		this.receiverCount = receiverCount;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(important);
        dest.writeInt(isResponsed);
        dest.writeInt(notResponsed);
        dest.writeInt(noticeType);
        dest.writeString(content);
        dest.writeLong(dt);
        // Writes the plain images list and not the ORMLite items collection, so only images
        // already copied into this list reach the receiver.
        dest.writeTypedList(images);
        dest.writeString(noticeId);
        dest.writeInt(receiverCount);
        dest.writeString(sender);
        dest.writeString(title);
        dest.writeInt(isRead);
        dest.writeInt(hasImages);
    }
}
