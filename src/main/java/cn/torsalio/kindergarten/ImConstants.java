/*
 * Holds the MQTT manager package name as a string constant.
 */
package cn.torsalio.kindergarten;

public final class ImConstants {
    public final static class Packages{
        public final static String mqttManagerPackage = "cn.torsalio.im.mqtt.manager";
    }
}
