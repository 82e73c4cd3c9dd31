package cn.torsalio.im.mqtt.interfaces;

/** What the SDK's MQTT connection reports: a lost connection and each arrived message. */
public interface IMqttCallback {
    void connectionLost(Throwable t);

    void messageArrived(IMqttTopic topic, IMqttMessage message) throws Exception;
}
