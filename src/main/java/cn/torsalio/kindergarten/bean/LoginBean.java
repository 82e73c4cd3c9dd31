package cn.torsalio.kindergarten.bean;

import cn.torsalio.kindergarten.network.BaseResponse;
import java.util.List;

/**
 * The login reply: the session and the account's roles, exactly one of them the default.
 */
public class LoginBean extends BaseResponse {

    private String session;
    private List<Role> items;

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public List<Role> getItems() {
        return items;
    }

    public void setItems(List<Role> items) {
        this.items = items;
    }
}
