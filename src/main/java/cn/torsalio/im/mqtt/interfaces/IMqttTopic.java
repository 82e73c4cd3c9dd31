/*
 * Name of the topic a message arrived on.
 */
package cn.torsalio.im.mqtt.interfaces;

public interface IMqttTopic {
    String getName();
}
