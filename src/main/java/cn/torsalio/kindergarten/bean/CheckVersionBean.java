/*
 * Holds the parsed version check reply. On top of the BaseResponse status fields it keeps the
 * new-version flag, an upgrade mode code, the message to show and the download address, each with
 * a plain getter and setter.
 */
package cn.torsalio.kindergarten.bean;

import cn.torsalio.kindergarten.network.BaseResponse;

/**
 * The version check reply: whether a newer version exists, and where to get it.
 */
public class CheckVersionBean extends BaseResponse {

    private boolean hasNew;
    /**
     * An int code rather than a flag, and nothing here gives its values a meaning. It stays 0
     * unless a setter or the parser assigns it.
     */
    private int isHardUpgrade;
    private String updateMsg;
    private String downUrl;

    public boolean isHasNew() {
        return hasNew;
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }

    public int getIsHardUpgrade() {
        return isHardUpgrade;
    }

    public void setIsHardUpgrade(int isHardUpgrade) {
        this.isHardUpgrade = isHardUpgrade;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public void setUpdateMsg(String updateMsg) {
        this.updateMsg = updateMsg;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }
}
