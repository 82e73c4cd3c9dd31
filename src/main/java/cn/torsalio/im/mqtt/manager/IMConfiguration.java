/*
 * Serializable settings passed to IMSDK.startIMService. That method saves them and hands them to
 * MqttManagerService in the start Intent.
 */
package cn.torsalio.im.mqtt.manager;

import java.io.Serializable;

/**
 * What the IM service connects with: the broker (imHost:imPort), the MQTT client id (accountId),
 * user name and password (accountArea, accountPassword), and the IM HTTP API (imApiHost, accountToken).
 */
public class IMConfiguration implements Serializable {
    private String accountArea;
    /**
     * When null, the connection options carry no password.
     */
    private String accountPassword;
    /**
     * Must be non-empty; it is also the MQTT client id and forms the system topic
     * "im-sys/<accountId>".
     */
    private String accountId;
    /**
     * Added as "token" to every IM API request body.
     */
    private String accountToken;
    private String imHost;
    private int imPort;
    private String imApiHost;

    public String getAccountArea() {
        return accountArea;
    }

    public void setAccountArea(String accountArea) {
        this.accountArea = accountArea;
    }

    public String getAccountPassword() {
        return accountPassword;
    }

    public void setAccountPassword(String accountPassword) {
        this.accountPassword = accountPassword;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountToken() {
        return accountToken;
    }

    public void setAccountToken(String accountToken) {
        this.accountToken = accountToken;
    }

    public String getImHost() {
        return imHost;
    }

    public void setImHost(String imHost) {
        this.imHost = imHost;
    }

    public int getImPort() {
        return imPort;
    }

    public void setImPort(int imPort) {
        this.imPort = imPort;
    }

    public String getImApiHost() {
        return imApiHost;
    }

    public void setImApiHost(String imApiHost) {
        this.imApiHost = imApiHost;
    }
}
