/*
 * Carries the status fields shared by every server reply; reply types such as UpLoadedImage extend
 * it to add their own payload. It is Serializable, so a reply can be put into an Intent or Bundle,
 * and its fields stay 0 and null until they are set.
 */
package cn.torsalio.kindergarten.network;

import java.io.Serializable;

/**
 * The envelope of every server reply: state and resultState (1 = ok), msg and resultMsg.
 */
public class BaseResponse implements Serializable {

    private int state;
    private int resultState;
    private String msg;
    private String resultMsg;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getResultState() {
        return resultState;
    }

    public void setResultState(int resultState) {
        this.resultState = resultState;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
