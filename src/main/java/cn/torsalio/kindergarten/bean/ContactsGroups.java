/*
 * Describes one address book group both as an ORMLite row and as a Serializable object that can be
 * passed along whole. The six annotated fields map to table columns. The member list and the
 * checked flag exist only in memory and are never written to the table. Each field has a plain
 * getter and setter.
 */
package cn.torsalio.kindergarten.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of the address book (table contactsgroups): type 1 teachers, 2 parents, 20 a class group.
 */
@DatabaseTable(tableName = "contactsgroups")
public class ContactsGroups implements Serializable {
    /**
     * A plain String column, not marked as the ORMLite id, so the DAO's id-based lookups and
     * updates don't apply. Rows are matched by a query on this value.
     */
    @DatabaseField
    private String id;
    @DatabaseField
    private int type;
    @DatabaseField
    private String name;
    @DatabaseField
    private String thumb;
    /**
     * Stored as received and never recomputed from contactsGroupsList, so the two can disagree.
     */
    @DatabaseField
    private int count;
    @DatabaseField
    private String jid;

    /** The members, not a column: ContactsDBHelper fills it from contactsinformation. */
    private List<ContactsInformation> contactsGroupsList = new ArrayList<>();
    /**
     * Not a column, so it is false again whenever groups are read back from the table.
     */
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public List<ContactsInformation> getContactsGroupsList() {
        return contactsGroupsList;
    }

    /**
     * Replaces the initial empty list. Passing null makes the getter return null, so callers would
     * then need a null check.
     */
    public void setContactsGroupsList(List<ContactsInformation> contactsGroupsList) {
        this.contactsGroupsList = contactsGroupsList;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
