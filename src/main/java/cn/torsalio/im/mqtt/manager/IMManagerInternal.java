package cn.torsalio.im.mqtt.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import cn.torsalio.im.db.IMDAOManager;
import cn.torsalio.im.db.model.IMMessageEntity;
import cn.torsalio.im.http.IMRequestHandler;
import cn.torsalio.im.http.api.IMAPI;
import cn.torsalio.im.preferences.IMAccountPreferences;
import cn.torsalio.im.protocols.model.ProcPacket;
import cn.torsalio.im.protocols.model.Topic;
import cn.torsalio.im.utils.IMLogUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Fetching messages from the IM API: lost ones (a seq gap) and those of newly added topics. */
class IMManagerInternal {
    private static final String TAG = "IMManagerInternal";
    /** Fetches of a subAdd still running, and of those, ones not yet succeeded. */
    static final AtomicInteger reqCompleteTopicSize = new AtomicInteger();
    static final AtomicInteger reqSuccesTopicSize = new AtomicInteger();

    private final MqttManagerService service;

    IMManagerInternal(MqttManagerService service) {
        this.service = service;
    }

    /** Fetches a topic's packets after start up to end ("period-seq" each) for the handler. */
    void queryLoseMessages(Context context, String topic, String start, String end, QueryMsgRequestHandler handler) {
        IMAPI.fetchMessage(context, topic, start, end, handler);
    }

    /**
     * Stores fetched packets (repeats are skipped), hands the new ones to the app oldest first and
     * moves the topic's positions on. For a gap the packet that showed it comes last; for a
     * subAdd, the added topics are subscribed once every topic's fetch has ended, then fetched
     * again from where they stand.
     */
    class QueryMsgRequestHandler implements IMRequestHandler {
        private final Context context;
        private final String topic;
        private final String end;
        private final boolean isSubAdd;
        private final List<Topic> addTopics;
        private final boolean isLoseQuery;
        private final ProcPacket current;

        QueryMsgRequestHandler(Context context, String topic, String end, boolean isSubAdd, List<Topic> addTopics,
                               boolean isLoseQuery, ProcPacket current) {
            this.context = context;
            this.topic = topic;
            this.end = end;
            this.isSubAdd = isSubAdd;
            this.addTopics = addTopics;
            this.isLoseQuery = isLoseQuery;
            this.current = current;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onSuccess(Object response) {
            List<ProcPacket> packets = new ArrayList<ProcPacket>((List<ProcPacket>) response);
            IMLogUtils.d(TAG, "fetched " + packets.size() + " of " + topic + " up to " + end);
            store(packets);
            if (isSubAdd) {
                reqSuccesTopicSize.decrementAndGet();
                subAddFetchEnded();
            }
        }

        @Override
        public void onFailure(String errorCode, String message) {
            IMLogUtils.e(TAG, "fetch of " + topic + " failed: " + errorCode + " " + message);
            store(new ArrayList<ProcPacket>());
            if (isSubAdd) {
                subAddFetchEnded();
            }
        }

        private void store(List<ProcPacket> packets) {
            if (isLoseQuery && current != null) {
                packets.add(current);
            }
            IMAccountPreferences prefs = IMAccountPreferences.getInstance(context);
            IMDAOManager dao = IMDAOManager.getDAOInstance(context);
            List<IMMessageEntity> stored = new ArrayList<IMMessageEntity>();
            ProcPacket last = null;
            for (ProcPacket p : packets) {
                if (p.getSeq() <= 0) {
                    continue;
                }
                last = p;
                if (dao.saveMessage(context, p.changeToMessageEntity())) {
                    stored.add(dao.selectMessageByMuuid(p.getMuuid()));
                    prefs.setDBTopicPeriod(topic, p.getPeriod());
                    prefs.setDBTopicSeq(topic, p.getSeq());
                }
            }
            if (last != null && (last.getPeriod() > prefs.getTopicPeriod(topic)
                    || last.getPeriod() == prefs.getTopicPeriod(topic) && last.getSeq() > prefs.getTopicSeq(topic))) {
                prefs.setTopicPeriod(topic, last.getPeriod());
                prefs.setTopicSeq(topic, last.getSeq());
            }
            if (!stored.isEmpty()) {
                IMManagerUtils.broadcastToPushMessage(context, stored);
            }
            if (last != null) {
                Message timeMessage = new Message();
                timeMessage.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("TOPIC", JSON.toJSONString(new Topic(topic, last.getPeriod(), last.getSeq())));
                timeMessage.setData(bundle);
                service.topicTimeHandler.sendMessage(timeMessage);
            }
        }

        private void subAddFetchEnded() {
            if (reqCompleteTopicSize.decrementAndGet() == 0) {
                IMLogUtils.d(TAG, "subAdd fetched, failed: " + reqSuccesTopicSize.get());
                service.subscribeToTopics(IMManagerUtils.changeToMqttTopic(addTopics));
                // What was sent between a topic's fetch and its subscription is fetched now.
                IMAccountPreferences prefs = IMAccountPreferences.getInstance(context);
                for (Topic t : addTopics) {
                    String from = prefs.getTopicPeriod(t.getTopic()) + "-" + prefs.getTopicSeq(t.getTopic());
                    IMAPI.fetchMessage(context, t.getTopic(), from, "",
                            new QueryMsgRequestHandler(context, t.getTopic(), "", false, null, false, null));
                }
            }
        }
    }
}
