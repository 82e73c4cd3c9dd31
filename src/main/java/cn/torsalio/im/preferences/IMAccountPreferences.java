/*
 * Stores the IM SDK's saved state in a private SharedPreferences file named im_account, reached
 * through one shared instance. The configuration and both topic lists are kept as fastjson strings
 * and parsed again on each read, so getters return fresh objects and changes reach storage only
 * through a setter. Per-topic positions sit under a prefix plus the topic name and read 0 until
 * written. The read-modify-write methods are synchronized, so two such calls cannot interleave.
 */
package cn.torsalio.im.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import cn.torsalio.im.mqtt.manager.IMConfiguration;
import cn.torsalio.im.protocols.model.Topic;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's saved state: the configuration it was started with, the subscribed topics, and two
 * positions (period-seq) per topic: the last received, and the last stored in the message DB.
 */
public class IMAccountPreferences {
    private static IMAccountPreferences instance;
    private final Context appContext;
    private final SharedPreferences prefs;

    private IMAccountPreferences(Context app) {
        appContext = app;
        prefs = app.getSharedPreferences("im_account", Context.MODE_PRIVATE);
    }

    public static synchronized IMAccountPreferences getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Prefers the application context so a passed-in Activity is not retained, and falls back
        // to the given context when that is null; a call with a different context replaces the
        // instance.
        if (instance == null || instance.appContext != app) {
            instance = new IMAccountPreferences(app);
        }
        return instance;
    }

    /** Saves the configuration; another account starts again with no topics and no positions. */
    public synchronized void setConfiguration(IMConfiguration configuration) {
        IMConfiguration old = getConfiguration();
        SharedPreferences.Editor editor = prefs.edit();
        // Wipes every key when nothing was saved or when the stored account id, turned into a
        // string, differs from the new one. Android applies clear before the put whatever their
        // order, so the new configuration survives.
        if (old == null || !String.valueOf(old.getAccountId()).equals(configuration.getAccountId())) {
            editor.clear();
        }
        editor.putString("configuration", JSON.toJSONString(configuration)).apply();
    }

    public IMConfiguration getConfiguration() {
        String json = prefs.getString("configuration", null);
        return json == null ? null : JSON.parseObject(json, IMConfiguration.class);
    }

    public int getTopicPeriod(String topic) {
        return prefs.getInt("period_" + topic, 0);
    }

    public long getTopicSeq(String topic) {
        return prefs.getLong("seq_" + topic, 0);
    }

    public void setTopicPeriod(String topic, int period) {
        prefs.edit().putInt("period_" + topic, period).apply();
    }

    public void setTopicSeq(String topic, long seq) {
        prefs.edit().putLong("seq_" + topic, seq).apply();
    }

    public void setDBTopicPeriod(String topic, int period) {
        prefs.edit().putInt("dbPeriod_" + topic, period).apply();
    }

    public void setDBTopicSeq(String topic, long seq) {
        prefs.edit().putLong("dbSeq_" + topic, seq).apply();
    }

    public List<Topic> getTopics() {
        return list("topics");
    }

    public void setTopics(List<Topic> topics) {
        prefs.edit().putString("topics", JSON.toJSONString(topics)).apply();
    }

    public synchronized void addTopics(List<Topic> topics) {
        setTopics(merge(getTopics(), topics));
    }

    public List<Topic> getDBTopics() {
        return list("dbTopics");
    }

    public void setDBTopics(List<Topic> topics) {
        prefs.edit().putString("dbTopics", JSON.toJSONString(topics)).apply();
    }

    public synchronized void addDBTopics(List<Topic> topics) {
        setDBTopics(merge(getDBTopics(), topics));
    }

    /** Records a topic's newest position in the subscribed list. */
    public synchronized void updateTopic(Topic topic) {
        List<Topic> topics = getTopics();
        // Topic.equals matches names only, so the stored entry takes the new period and seq; a
        // topic not yet listed is ignored, not added.
        int i = topics.indexOf(topic);
        if (i >= 0) {
            topics.set(i, topic);
            setTopics(topics);
        }
    }

    public void setLastMessageTime(long time) {
        prefs.edit().putLong("lastMessageTime", time).apply();
    }

    public long getLastMessageTime() {
        return prefs.getLong("lastMessageTime", 0);
    }

    private List<Topic> list(String key) {
        String json = prefs.getString(key, null);
        // Returns a new mutable list, empty when the key is absent, so callers can add to it and
        // write it back.
        return json == null ? new ArrayList<Topic>() : new ArrayList<Topic>(JSON.parseArray(json, Topic.class));
    }

    private static List<Topic> merge(List<Topic> to, List<Topic> add) {
        for (Topic t : add) {
            // Existing entries win: merging [a 1-5] with [a 2-9, b 0-0] gives [a 1-5, b 0-0]. A
            // name repeated in add is kept once, because to grows during the loop.
            if (!to.contains(t)) {
                to.add(t);
            }
        }
        return to;
    }
}
