/*
 * All seven connection values are Strings kept exactly as received, each with a plain getter and
 * setter. None of them is checked, trimmed or combined here.
 */
package cn.torsalio.kindergarten.bean;

import cn.torsalio.kindergarten.network.BaseResponse;

/**
 * The IM connection settings: the broker's host and port, the IM API host (domain) and the credentials.
 */
public class MsgServiceConnBean extends BaseResponse {

    private String host;
    /**
     * A String, not an int, so it must be parsed before use as a socket port. A missing or
     * non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    private String port;
    private String domain;
    private String account;
    private String pwd;
    /**
     * clientId and token sit beside account and pwd. This class does not say which of them a
     * connection uses.
     */
    private String clientId;
    private String token;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
