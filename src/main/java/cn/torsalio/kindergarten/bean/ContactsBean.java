package cn.torsalio.kindergarten.bean;

import java.util.List;

/**
 * The address book as the server sends it (ContactApi.fetchContacts): the groups, each with its members.
 */
public class ContactsBean {
    private int userId;
    private List<ContactsGroups> items;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public List<ContactsGroups> getItems() {
        return items;
    }

    public void setItems(List<ContactsGroups> items) {
        this.items = items;
    }
}
