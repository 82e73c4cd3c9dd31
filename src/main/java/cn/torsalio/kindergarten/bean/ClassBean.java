/*
 * Holds one class as its id and name, an optional student list and a selection flag, all as plain
 * fields with getters and setters.
 */
package cn.torsalio.kindergarten.bean;

import java.util.ArrayList;

/**
 * A class; items holds its students where the reply carries them; checked is the selection on screen.
 */
public class ClassBean {

    private String classId;
    private String className;
    /**
     * No list is created here, so this stays null when a reply carries no students. Check it for
     * null before iterating.
     */
    private ArrayList<StudentBean> items;
    /**
     * Starts false in every new instance, and nothing here ties it to the state of the students in
     * items.
     */
    private boolean checked;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public ArrayList<StudentBean> getItems() {
        return items;
    }

    public void setItems(ArrayList<StudentBean> items) {
        this.items = items;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
