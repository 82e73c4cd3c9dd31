/*
 * Holds a topic name with a period-seq position and defines the equality used by the topic lists
 * in IMAccountPreferences.
 */
package cn.torsalio.im.protocols.model;

/** An MQTT topic with a position in it (period-seq); two topics are equal when their names are. */
public class Topic {
    private String topic;
    private int period;
    private long seq;

    public Topic() {
    }

    public Topic(String topic, int period, long seq) {
        this.topic = topic;
        this.period = period;
        this.seq = seq;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    @Override
    public boolean equals(Object o) {
        // Only the name is compared, so contains and indexOf find a stored topic whatever its
        // position. String.valueOf makes a null name compare as the text null instead of throwing.
        return o instanceof Topic && String.valueOf(topic).equals(String.valueOf(((Topic) o).topic));
    }

    @Override
    public int hashCode() {
        return String.valueOf(topic).hashCode();
    }
}
