/*
 * Models one post of the homeland circle feed as the server delivers it: author, text, time and
 * like flag, plus nested lists of likers, comments and images. The nested static classes are plain
 * holders with no link back to their post. None of the three lists is created here, so each stays
 * null until set, and every reader has to check for null first.
 */
package cn.torsalio.kindergarten.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:家园圈的一条 (an item of HomelandCircleList)
 */
public class HomelandCircleBean {

    private int id;
    private int userId;
    private String userName;
    private String userIcon;
    private String content;
    /**
     * A long, like each comment's dt. This class fixes neither a unit nor a time zone for it.
     */
    private long dt;
    /**
     * An int rather than a boolean. Nothing here ties it to likeUsers, so changing one does not
     * update the other.
     */
    private int isLike;
    /**
     * Declared as ArrayList while comments and images are List, so setLikeUsers accepts only
     * ArrayList instances.
     */
    private ArrayList<LikeUserBean> likeUsers;
    private List<CommentsBean> comments;
    private List<ImagesBean> images;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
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

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public ArrayList<LikeUserBean> getLikeUsers() {
        return likeUsers;
    }

    public void setLikeUsers(ArrayList<LikeUserBean> likeUsers) {
        this.likeUsers = likeUsers;
    }

    public List<CommentsBean> getComments() {
        return comments;
    }

    public void setComments(List<CommentsBean> comments) {
        this.comments = comments;
    }

    public List<ImagesBean> getImages() {
        return images;
    }

    public void setImages(List<ImagesBean> images) {
        this.images = images;
    }

    /**
     * One comment with its author name, icon, text and time. Unlike LessonBean.CommentsBean it
     * carries dt, so the two nested types are separate and not interchangeable.
     */
    public static class CommentsBean {

        private String userName;
        private String content;
        private String userIcon;
        private long dt;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUserIcon() {
            return userIcon;
        }

        public void setUserIcon(String userIcon) {
            this.userIcon = userIcon;
        }

        public long getDt() {
            return dt;
        }

        public void setDt(long dt) {
            this.dt = dt;
        }
    }

    /**
     * Keeps only the original image address. There is no separate thumbnail field.
     */
    public static class ImagesBean {

        private String original;

        public String getOriginal() {
            return original;
        }

        public void setOriginal(String original) {
            this.original = original;
        }
    }

    /**
     * One user who liked the post, identified by an int userId and shown by userName.
     */
    public static class LikeUserBean {

        private int userId;
        private String userName;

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
    }
}
