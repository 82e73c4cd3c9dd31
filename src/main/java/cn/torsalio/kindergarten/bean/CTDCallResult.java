/*
 * Holds the outcome of a click-to-dial request as a numeric state and a message, with no logic of
 * its own.
 */
package cn.torsalio.kindergarten.bean;

/**
 * Description:点击拨号的结果
 */
public class CTDCallResult {

    private int resultState;
    private String resultMsg;

    public int getResultState() {
        return resultState;
    }

    public void setResultState(int resultState) {
        this.resultState = resultState;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
