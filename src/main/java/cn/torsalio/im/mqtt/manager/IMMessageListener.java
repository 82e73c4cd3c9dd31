package cn.torsalio.im.mqtt.manager;

import cn.torsalio.im.db.model.IMMessageEntity;

import java.util.List;

/** Called on the main thread with newly received messages, oldest first. */
public interface IMMessageListener {
    void onReceiveMessages(List<IMMessageEntity> entities);
}
