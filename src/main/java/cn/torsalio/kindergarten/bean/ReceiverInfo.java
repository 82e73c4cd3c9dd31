/*
 * Holds one notice recipient as user id, name, int type code and thumbnail. Being Serializable, a
 * list of recipients can be put in an Intent or Bundle.
 */
package cn.torsalio.kindergarten.bean;

import java.io.Serializable;

/**
 * Description:通知的接收人
 */
public class ReceiverInfo implements Serializable {

    private int userId;
    private String userName;
    /**
     * An int code that this class does not interpret.
     */
    private int userType;
    private String userThumb;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getUserThumb() {
        return userThumb;
    }

    public void setUserThumb(String userThumb) {
        this.userThumb = userThumb;
    }
}
