package cn.torsalio.im.mqtt.manager;

/** The IM connection's state as IMConnectStatusListener hears it. */
public enum ConnectionStatus {
    CONNECTING,
    CONNECTED,
    NOTCONNECTED_UNKNOWN,
    NOTCONNECTED_NOINTERNET,
    /** Another login of the same account took the connection over (im-sys kick). */
    CONNECTION_CONFLICT
}
