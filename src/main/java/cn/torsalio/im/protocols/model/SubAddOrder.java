package cn.torsalio.im.protocols.model;

import java.util.List;

/** The payload of an im-sys subAdd packet: topics to subscribe, each with the position to fetch from. */
public class SubAddOrder {
    private List<Topic> addTopics;

    public List<Topic> getAddTopics() {
        return addTopics;
    }

    public void setAddTopics(List<Topic> addTopics) {
        this.addTopics = addTopics;
    }
}
