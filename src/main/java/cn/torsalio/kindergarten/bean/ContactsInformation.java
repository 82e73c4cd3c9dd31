/*
 * Represents one address book person both as an ORMLite row of contactsinformation and as a
 * Serializable object. Ten annotated fields are columns. The checked flag and the two position
 * fields are in-memory state for list screens. No field is marked as the ORMLite id, so the table
 * has no key of its own. A person stored under several groups therefore appears as several rows
 * that differ only in groupIds.
 */
package cn.torsalio.kindergarten.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A person of the address book (table contactsinformation): id is the user id of that type (1 teacher,
 * 2 parent); groupIds is the id of the group the row was stored under.
 */
@DatabaseTable(tableName = "contactsinformation")
public class ContactsInformation implements Serializable {
    /**
     * A plain int column, not a key, so several rows may hold the same value, one for each group
     * the person was stored under.
     */
    @DatabaseField
    private int id;
    @DatabaseField
    private int type;
    @DatabaseField
    private String name;
    @DatabaseField
    private String phone;
    @DatabaseField
    private String avatarThumb;
    @DatabaseField
    private String avatar;
    @DatabaseField
    private String jid;
    /**
     * Despite the plural name, it holds a single group id as a String, the same type as
     * ContactsGroups.id. Compare the two with equals, not ==.
     */
    @DatabaseField
    private String groupIds;
    /**
     * An int column that reads 0 for any row whose studentId was never set.
     */
    @DatabaseField
    private int studentId;
    @DatabaseField
    private String ctd;

    /** Selection state of the lists, not columns. */
    private boolean checked;
    /**
     * Neither groupPosition nor childPosition is a column, so both read 0 after a row is loaded
     * from the table. They must be set again when the item is placed in a grouped list. Both are
     * still carried when the object is serialized.
     */
    private int groupPosition;
    private int childPosition;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatarThumb() {
        return avatarThumb;
    }

    public void setAvatarThumb(String avatarThumb) {
        this.avatarThumb = avatarThumb;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(String groupIds) {
        this.groupIds = groupIds;
    }

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public String getCtd() {
        return ctd;
    }

    public void setCtd(String ctd) {
        this.ctd = ctd;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public int getChildPosition() {
        return childPosition;
    }

    public void setChildPosition(int childPosition) {
        this.childPosition = childPosition;
    }
}
