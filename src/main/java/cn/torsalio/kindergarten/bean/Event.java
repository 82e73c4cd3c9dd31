/*
 * Event is a container class whose nested ItemListEvent bundles three SendGroupsMsgBean lists: the
 * plain message list, a class group list and a tools message list. They are passed together in one
 * object.
 */
package cn.torsalio.kindergarten.bean;

import java.util.ArrayList;

/**
 * Description:事件
 */
public class Event {
    /** 通知消息列表 */
    public static class ItemListEvent {
        public ArrayList<SendGroupsMsgBean> msglist;
        public ArrayList<SendGroupsMsgBean> classgrouplist;
        public ArrayList<SendGroupsMsgBean> toolsmsglist;

        /**
         * The parameter order (msglist, toolsmsglist, classgrouplist) differs from the field
         * order. The second argument goes to toolsmsglist and the third to classgrouplist, so
         * callers must pass tools before class group or the two lists end up swapped.
         */
        public ItemListEvent(ArrayList<SendGroupsMsgBean> msglist,ArrayList<SendGroupsMsgBean> toolsmsglist,
                             ArrayList<SendGroupsMsgBean> classgrouplist) {
            this.msglist = msglist;
            this.classgrouplist = classgrouplist;
            this.toolsmsglist = toolsmsglist;
        }
        
        /**
         * The unqualified getItems and setItems read and replace msglist only. The other two lists
         * have their own accessors.
         */
        public ArrayList<SendGroupsMsgBean> getItems() {
            return msglist;
        }
        
        public void setItems(ArrayList<SendGroupsMsgBean> msglist) {
            this.msglist = msglist;
        }

        public ArrayList<SendGroupsMsgBean> getClassGroupItems() {
            return classgrouplist;
        }

        public void setClassGroupItems(ArrayList<SendGroupsMsgBean> classgrouplist) {
            this.classgrouplist = classgrouplist;
        }

        public ArrayList<SendGroupsMsgBean> getToolsmsglist() {
            return toolsmsglist;
        }

        public void setToolsmsglist(ArrayList<SendGroupsMsgBean> toolsmsglist) {
            this.toolsmsglist = toolsmsglist;
        }
    }
}
