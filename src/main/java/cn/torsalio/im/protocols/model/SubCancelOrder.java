package cn.torsalio.im.protocols.model;

import java.util.List;

/** The payload of an im-sys subCancel packet: topics to unsubscribe. */
public class SubCancelOrder {
    private List<Topic> cancelTopics;

    public List<Topic> getCancelTopics() {
        return cancelTopics;
    }

    public void setCancelTopics(List<Topic> cancelTopics) {
        this.cancelTopics = cancelTopics;
    }
}
