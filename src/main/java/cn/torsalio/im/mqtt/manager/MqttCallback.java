/*
 * Handles MQTT client callbacks: a lost connection updates the service's status and reconnects
 * only if the network is up, and each arrived message is queued on a single-thread executor. Each
 * payload is parsed as JSON into a ProcPacket, and its period and seq are compared with the values
 * last stored for its topic. A gap triggers a batch query for the missing range. Otherwise, system
 * packets (subscribe, unsubscribe, kick) are applied, and ordinary packets are saved to the
 * database, broadcast, and reported to the service's topicTimeHandler. The service is held in a
 * static field that the static handlers also read, so a constructor must have run before they are
 * called.
 */
package cn.torsalio.im.mqtt.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import cn.torsalio.im.db.IMDAOManager;
import cn.torsalio.im.db.model.IMMessageEntity;
import cn.torsalio.im.http.api.IMAPI;
import cn.torsalio.im.mqtt.impl.MqttException;
import cn.torsalio.im.mqtt.interfaces.IMqttCallback;
import cn.torsalio.im.mqtt.interfaces.IMqttMessage;
import cn.torsalio.im.mqtt.interfaces.IMqttTopic;
import cn.torsalio.im.preferences.IMAccountPreferences;
import cn.torsalio.im.protocols.model.ProcPacket;
import cn.torsalio.im.protocols.model.SubAddOrder;
import cn.torsalio.im.protocols.model.SubCancelOrder;
import cn.torsalio.im.protocols.model.Topic;
import cn.torsalio.im.utils.IMLogUtils;
import cn.torsalio.im.utils.IMNetworkUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MqttCallback implements IMqttCallback{
    private static String getTAG() {
        return MqttCallback.class.getSimpleName();
    }


    /**
     * Static and shared by every instance: each construction overwrites it, and the static
     * subscribe and unsubscribe handlers below use whatever service was stored last.
     */
    private static MqttManagerService mqttService = null;
    /**
     * A single worker thread handles arrived messages one at a time in submission order, so the
     * read, compare and store of a topic's period and seq never interleave between two packets.
     */
    private ExecutorService executor;

    MqttCallback(MqttManagerService service){
        mqttService = service;

        if(executor == null){
            IMLogUtils.d(getTAG(), "new executor");
            executor = Executors.newSingleThreadExecutor();
        }
    }

    @Override
    public void connectionLost(Throwable t) {
        // We should reconnect to the server when the connection is lost
        IMLogUtils.e(getTAG(),
                "\n\r\n\r\n\r\n\r\n\r\n\r\n^^^^^^^^^^^^^^^^^^^^connectionLost(Throwable t) throwable="
                        + t.toString() + "\n\r\n\r\n\r\n\r\n\r\n\r\n");

        // With a network the status becomes NOTCONNECTED_UNKNOWN and a reconnect task is
        // submitted; without one the status becomes NOTCONNECTED_NOINTERNET and no reconnect is
        // started from here.
        if (IMNetworkUtils.isNetworkAvailable(mqttService)) {
            MqttManagerService.changeMqttStatusNow(mqttService, ConnectionStatus.NOTCONNECTED_UNKNOWN, "connectionLost");
            mqttService.submitConnectMqttTask(); // reconnect to the server
        } else {
            MqttManagerService.changeMqttStatusNow(mqttService, ConnectionStatus.NOTCONNECTED_NOINTERNET, "Waiting for useful network connection ");
        }
    }

    @Override
    public void messageArrived(final IMqttTopic topic, final IMqttMessage message) throws Exception {

        IMLogUtils.d(
                getTAG(),
                "messageArrived() 1: topic=" + topic.getName()
        );
        // 收到的消息交给单线程执行器，一条一条处理
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        IMLogUtils.d(
                                getTAG(),
                                "\n  messageArrived()  2: topic=" + topic.getName() + ", message=" + new String(message.getPayload())
                        );

                        handleArrivedMessage(topic.getName(), message.getPayload());
                    } catch (MqttException e) {
                        IMLogUtils.e(getTAG(), " handleArrivedMessage 接收消息错误");
                        e.printStackTrace();
                    }
                }
            });
        }
    /**
     * Runs on the executor thread and decides between gap recovery, system command handling and
     * normal storage for one raw packet.
     */
    private void handleArrivedMessage(String topic_string, byte[] message) {
        ProcPacket proPacket = JSON.parseObject(new String(message), ProcPacket.class);

        IMLogUtils.d(getTAG(), "proPacket：" + proPacket);

        // A packet without a topic is tracked under the empty-string key, so the preference reads
        // and writes below still have a key.
        String topicStr = proPacket.getTopic() == null ? "" : proPacket.getTopic();

        int receiptMessagePeriod = proPacket.getPeriod();
        long receiptMessageSeq = proPacket.getSeq();

        // 当前依然从 SharePerferences 中读取
        int localMessagePeriod = IMAccountPreferences.getInstance(mqttService).getTopicPeriod(topicStr);
        long localMessageSeq = IMAccountPreferences.getInstance(mqttService).getTopicSeq(topicStr);


        // 保存到SharePerferences
        IMAccountPreferences.getInstance(mqttService).setTopicPeriod(topicStr, receiptMessagePeriod);
        // The received position is stored before the gap check, so it becomes the new baseline
        // even when a gap query is started; the reads above must stay before these writes, or the
        // comparison would see the new values.
        IMAccountPreferences.getInstance(mqttService).setTopicSeq(topicStr, receiptMessageSeq);

        // A gap means the period did not go back and seq skipped at least one value. For example,
        // local 3-10 and received 3-13 gives 13-10=3, so the range "3-10" to "3-13" is queried;
        // received 3-11 gives 1 and falls through to normal handling.
        if( (receiptMessagePeriod - localMessagePeriod >= 0) && ( receiptMessageSeq - localMessageSeq > 1)){
            // 丢消息了，批量查询丢失消息

            String endStr = receiptMessagePeriod+"-"+receiptMessageSeq;

            // In this branch the arrived packet is not stored here; it is handed to the request
            // handler together with the queried range.
            mqttService.getIMManagerInternal().queryLoseMessages(mqttService, topicStr, localMessagePeriod + "-" + localMessageSeq, endStr,  mqttService.getIMManagerInternal().new QueryMsgRequestHandler(mqttService, topicStr, endStr, false, null, true, proPacket));
        } else {
            String bizType = "";
            String bizSys = "";
            // If either getter throws, the strings stay empty, which matches no system case and
            // sends the packet to the ordinary-message branch.
            try {
                bizSys = proPacket.getBizSys();
                bizType = proPacket.getBizType();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Every im-sys packet advances the stored DB position, even when bizType matches none
            // of the three commands.
            if ("im-sys".equals(bizSys)) {
                if ("subAdd".equals(bizType)) {
                    handleSubscribeTopicsMsg(mqttService, proPacket);
                } else if ("subCancel".equals(bizType)) {
                    handleUnsubscribeTopicsMsg(mqttService, proPacket);
                } else if ("kick".equals(bizType)) {
                    IMManagerUtils.kickOff(mqttService, mqttService, proPacket);
                }

                IMAccountPreferences.getInstance(mqttService).setDBTopicPeriod(topicStr, receiptMessagePeriod);
                IMAccountPreferences.getInstance(mqttService).setDBTopicSeq(topicStr, receiptMessageSeq);
            } else if (proPacket.getTopic() != null && proPacket.getPeriod() >= 0 && proPacket.getSeq() > 0L) {
                    IMMessageEntity messageEntity = proPacket.changeToMessageEntity();

                    // The DB position moves only when the save succeeds; per the log, a false
                    // result may mean the message already exists.
                    if (IMDAOManager.getDAOInstance(mqttService).saveMessage(mqttService, messageEntity)) {
                        // 消息入库成功
                        IMAccountPreferences.getInstance(mqttService).setDBTopicPeriod(topicStr, receiptMessagePeriod);
                        IMAccountPreferences.getInstance(mqttService).setDBTopicSeq(topicStr, receiptMessageSeq);

                        // broadcast to push message.
                        List<IMMessageEntity> messageEntities = new ArrayList<IMMessageEntity>();
                        // The row is read back by muuid, so the broadcast carries the entity as
                        // stored rather than the one built from the packet.
                        IMMessageEntity savedEntity = IMDAOManager.getDAOInstance(mqttService).selectMessageByMuuid(messageEntity.getMuuid());
                        if (savedEntity != null) {
                            messageEntities.add(savedEntity);
                            IMManagerUtils.broadcastToPushMessage(mqttService, messageEntities);
                        } else {
                            IMLogUtils.e(getTAG(), "数据库查询消息失败：imMessageEntity：" + savedEntity + ",messageEntity:" + messageEntity);
                        }

                        // 通知 topicTimeHandler 更新 topic 的 period 和 seq
                        if (proPacket.getTopic() != null && proPacket.getPeriod() >= 0 && proPacket.getSeq() > 0L) {
                            Message timeMessage = new Message();
                            // The receiver contract is what=1 with the key "TOPIC" holding a
                            // JSON-serialized Topic of topic, period and seq.
                            timeMessage.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putString("TOPIC", JSON.toJSONString(new Topic(proPacket.getTopic(), proPacket.getPeriod(), proPacket.getSeq())));
                            timeMessage.setData(bundle);
                            mqttService.topicTimeHandler.sendMessage(timeMessage);
                        }
                    } else {
                        // 消息重复，或者发生错误
                        IMLogUtils.e(getTAG(),"消息入库失败，可能消息已经存在，注意查看具体log messageEntity：" + messageEntity);
                    }
            }
        }
    }

    /**
     * Parses a SubAddOrder from the packet payload, adds its topics to both stored topic lists,
     * then fetches each topic's messages from its given period-seq with an empty end.
     */
    static void handleSubscribeTopicsMsg(Context context, ProcPacket proPacket) {

        String payload = proPacket.getPayload();
        SubAddOrder subAddBean = JSON.parseObject(payload, SubAddOrder.class);
        List<Topic> addTopics = subAddBean.getAddTopics();
        // A null or empty topic list returns before the request counters or the stored lists are
        // touched.
        if (addTopics == null || addTopics.size() == 0) {
            return;
        }

            // message pull
        IMManagerInternal.reqCompleteTopicSize.set(addTopics.size());
        IMManagerInternal.reqSuccesTopicSize.set(addTopics.size());
        IMLogUtils.d(getTAG(), "\n**************handleSubscribeTopicsMsg reqCompleteTopicSize=" + IMManagerInternal.reqCompleteTopicSize.get() + ",reqSuccesTopicSize=" + IMManagerInternal.reqSuccesTopicSize.get()  + "****************\n");

        // 先添加到 SharePerferences
        IMAccountPreferences.getInstance(context).addTopics(addTopics);
        // Both counters are set to the number of added topics before any fetch starts, and the
        // topics are added to preferences before their fetches are issued.
        IMAccountPreferences.getInstance(context).addDBTopics(addTopics);

        // 循环 addTopics  批量查询消息
        for (Topic topic : addTopics) {
            String topicStr = topic.getTopic();
            int period = topic.getPeriod();
            long seq = topic.getSeq();

            // Each handler receives the full addTopics list. This line uses the static service
            // field rather than the context parameter, so it needs a constructed MqttCallback.
            IMAPI.fetchMessage(context, topicStr, period + "-" + seq, "",   mqttService.getIMManagerInternal().new QueryMsgRequestHandler(context, topicStr,  "", true, addTopics, false, null));

        }


    }

    /**
     * Parses a SubCancelOrder, removes its topics from both stored topic lists, writes the lists
     * back, and then unsubscribes the MQTT client from those topics.
     */
    static void handleUnsubscribeTopicsMsg(Context context, ProcPacket proPacket) {

        String payload = proPacket.getPayload();
        SubCancelOrder subCancelBean = JSON.parseObject(payload, SubCancelOrder.class);
        List<Topic> cancelTopics = subCancelBean.getCancelTopics();

        // for Subscribe
        List<Topic> topics = IMAccountPreferences.getInstance(context).getTopics();

        // A missing stored list becomes empty, so setTopics below always receives a list.
        topics = topics == null ? new ArrayList<Topic>() : topics;
        if(cancelTopics != null && cancelTopics.size() > 0 && topics != null && topics.size() > 0){

            for(Topic topic : cancelTopics){
                // contains and remove rely on Topic equality, which decides whether a cancelled
                // topic matches a stored one.
                if(topics.contains(topic)){
                    topics.remove(topic);
                }
            }
        }
        // 更新至缓存
        IMAccountPreferences.getInstance(context).setTopics(topics);

        // For db topics
        List<Topic> dbTopics = IMAccountPreferences.getInstance(context).getDBTopics();
        dbTopics = dbTopics == null ? new ArrayList<Topic>() : dbTopics;

        if(cancelTopics != null && cancelTopics.size() > 0 && dbTopics != null && dbTopics.size() > 0){
            for(Topic topic : cancelTopics){
                if(dbTopics.contains(topic)){
                    dbTopics.remove(topic);
                }
            }
        }
        // Both lists are written back even when nothing was removed. The MQTT unsubscription that
        // follows receives cancelTopics as given, not only the topics that were found.
        IMAccountPreferences.getInstance(context).setDBTopics(dbTopics);

// 取消订阅
        mqttService.unsubscribeToTopics(context, IMManagerUtils.changeToMqttTopic(cancelTopics));
    }
}
