/*
 * Holds one group member's display name and thumbnail address. Both are plain Strings that stay
 * null until set.
 */
package cn.torsalio.kindergarten.bean;

/**
 * Description:群成员
 */
public class GroupUser {

    private String name;
    private String avatarThumb;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarThumb() {
        return avatarThumb;
    }

    public void setAvatarThumb(String avatarThumb) {
        this.avatarThumb = avatarThumb;
    }
}
