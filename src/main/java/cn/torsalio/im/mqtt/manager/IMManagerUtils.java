package cn.torsalio.im.mqtt.manager;

import android.content.Context;
import android.content.Intent;

import cn.torsalio.im.db.model.IMMessageEntity;
import cn.torsalio.im.protocols.model.ProcPacket;
import cn.torsalio.im.protocols.model.Topic;

import java.util.ArrayList;
import java.util.List;

class IMManagerUtils {
    /** Another login took the account over: the connection closes for good and the app hears why. */
    static void kickOff(Context context, MqttManagerService service, ProcPacket packet) {
        service.disconnect(true);
        String reason = packet.getPayload();
        MqttManagerService.changeMqttStatusNow(context, ConnectionStatus.CONNECTION_CONFLICT,
                reason == null || reason.isEmpty() ? "您的账号已在其他设备登录" : reason);
    }

    /** Hands stored messages to the app's IMManager (a broadcast within this app). */
    static void broadcastToPushMessage(Context context, List<IMMessageEntity> entities) {
        Intent intent = new Intent(IMManager.ACTION_MESSAGES).setPackage(context.getPackageName());
        intent.putExtra(IMManager.EXTRA_MESSAGES, new ArrayList<IMMessageEntity>(entities));
        context.sendBroadcast(intent);
    }

    static String[] changeToMqttTopic(List<Topic> topics) {
        List<String> names = new ArrayList<String>();
        if (topics != null) {
            for (Topic t : topics) {
                names.add(t.getTopic());
            }
        }
        return names.toArray(new String[0]);
    }
}
