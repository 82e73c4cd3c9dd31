/*
 * Holds one notice recipient group as an id, an int type code and a name. Because it is
 * Serializable, it can be put in an Intent or Bundle.
 */
package cn.torsalio.kindergarten.bean;

import java.io.Serializable;

/**
 * Description:通知的接收群组
 */
public class Group implements Serializable {

    /**
     * The id is a String, while groupType is an int code that this class does not interpret.
     */
    private String groupId;
    private int groupType;
    private String groupName;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
