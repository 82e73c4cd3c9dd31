package cn.torsalio.im.mqtt.impl;

/** An MQTT failure as the SDK's own interfaces report it. */
public class MqttException extends Exception {
    public MqttException(Throwable cause) {
        super(cause);
    }
}
