/*
 * Holds a student's birthday as a long and a list of relatives, each a name with an int
 * relationship code. The items list stays null until set.
 */
package cn.torsalio.kindergarten.bean;

import java.util.List;

/**
 * Description:学生的生日和亲属关系
 */
public class RelationShipBean {

    private long birthday;
    private List<ItemsBean> items;

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * relationShip is an int code whose values are not defined here, so turning it into a label
     * happens outside this class.
     */
    public static class ItemsBean {

        private int relationShip;
        private String name;

        public int getRelationShip() {
            return relationShip;
        }

        public void setRelationShip(int relationShip) {
            this.relationShip = relationShip;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
