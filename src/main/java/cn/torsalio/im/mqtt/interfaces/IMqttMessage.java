/*
 * Raw payload bytes of one received MQTT message.
 */
package cn.torsalio.im.mqtt.interfaces;

import cn.torsalio.im.mqtt.impl.MqttException;

public interface IMqttMessage {
    byte[] getPayload() throws MqttException;
}
