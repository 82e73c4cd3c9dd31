/*
 * Wraps the group member reply: the BaseResponse status fields plus a users list that is null
 * until set.
 */
package cn.torsalio.kindergarten.bean;

import cn.torsalio.kindergarten.network.BaseResponse;

import java.util.List;

/**
 * Description:群成员列表
 */
public class GroupUserList extends BaseResponse {

    private List<GroupUser> users;

    public List<GroupUser> getUsers() {
        return users;
    }

    public void setUsers(List<GroupUser> users) {
        this.users = users;
    }
}
