package cn.torsalio.im.mqtt.manager;

/** Called on the main thread when the IM connection's state changes. */
public interface IMConnectStatusListener {
    void handleConnectStatus(ConnectionStatus status, String reason);
}
