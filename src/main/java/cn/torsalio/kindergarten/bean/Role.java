/*
 * Carries one role of the logged-in account as sent in the login reply: account and user ids, role
 * type, display name and avatar, school details, and class and student details. Because it is
 * Serializable, a Role can be handed between screens as one object. All fields are plain values
 * with getters and setters. No logic links them, so the fields that apply to a role depend on what
 * the server filled in.
 */
package cn.torsalio.kindergarten.bean;

import java.io.Serializable;

/**
 * One identity of the logged-in account (a teacher or a parent); a login may hold several.
 */
public class Role implements Serializable {

    private int accountId;
    private int userId;
    private int userType;
    private String userName;
    private String avatarThumb;
    /**
     * An int, the same type as SendGroupsMsgBean.schoolId, so the two compare directly with ==.
     */
    private int schoolId;
    private String schoolName;
    private String areaAbb;
    private String className;
    private String stuName;
    /**
     * A String, so ordering by it is textual: "10" sorts before "9".
     */
    private String stuSequence;
    /**
     * A long kept exactly as received, with no unit fixed here.
     */
    private long inSchoolDate;
    /**
     * An int code rather than a boolean. Nothing here enforces the one-default rule, so code that
     * picks the default role has to search the list itself.
     */
    private int isDefault;

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarThumb() {
        return avatarThumb;
    }

    public void setAvatarThumb(String avatarThumb) {
        this.avatarThumb = avatarThumb;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getAreaAbb() {
        return areaAbb;
    }

    public void setAreaAbb(String areaAbb) {
        this.areaAbb = areaAbb;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getStuName() {
        return stuName;
    }

    public void setStuName(String stuName) {
        this.stuName = stuName;
    }

    public String getStuSequence() {
        return stuSequence;
    }

    public void setStuSequence(String stuSequence) {
        this.stuSequence = stuSequence;
    }

    public long getInSchoolDate() {
        return inSchoolDate;
    }

    public void setInSchoolDate(long inSchoolDate) {
        this.inSchoolDate = inSchoolDate;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}
