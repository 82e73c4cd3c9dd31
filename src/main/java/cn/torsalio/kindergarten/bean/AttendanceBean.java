/*
 * Holds one attendance summary as four pairs of a count and a list of Attendance records: normal,
 * late, no sign and unusual. It also holds a goOrLeave int that has no list. The class has only
 * plain getters and setters with no checks. Ints start at 0 and lists start at null until set.
 */
package cn.torsalio.kindergarten.bean;

import java.util.ArrayList;

/**
 * Description:考勤
 */

public class AttendanceBean {

    /**
     * Each count is stored apart from its matching list, and no setter here syncs them. For
     * example, setLateCount(3) with a two-element lateInfos leaves the count 3 and the list size
     * 2.
     */
    private int normalCount;
    private int goOrLeave;
    private int lateCount;
    private ArrayList<Attendance> lateInfos;
    private int noSignCount;
    private ArrayList<Attendance> noSignInfos;
    private ArrayList<Attendance> normalInfos;
    private int unusualCount;
    private ArrayList<Attendance> unusualInfos;

    public int getGoOrLeave() {
        return goOrLeave;
    }

    public void setGoOrLeave(int goOrLeave) {
        this.goOrLeave = goOrLeave;
    }

    public int getLateCount() {
        return lateCount;
    }

    public void setLateCount(int lateCount) {
        this.lateCount = lateCount;
    }

    /**
     * The getters return the stored list itself, so changes a caller makes to it also change this
     * bean.
     */
    public ArrayList<Attendance> getLateInfos() {
        return lateInfos;
    }

    public void setLateInfos(ArrayList<Attendance> lateInfos) {
        this.lateInfos = lateInfos;
    }

    public int getNoSignCount() {
        return noSignCount;
    }

    public void setNoSignCount(int noSignCount) {
        this.noSignCount = noSignCount;
    }

    public ArrayList<Attendance> getNoSignInfos() {
        return noSignInfos;
    }

    public void setNoSignInfos(ArrayList<Attendance> noSignInfos) {
        this.noSignInfos = noSignInfos;
    }

    public ArrayList<Attendance> getNormalInfos() {
        return normalInfos;
    }

    public void setNormalInfos(ArrayList<Attendance> normalInfos) {
        this.normalInfos = normalInfos;
    }

    public int getUnusualCount() {
        return unusualCount;
    }

    public void setUnusualCount(int unusualCount) {
        this.unusualCount = unusualCount;
    }

    public ArrayList<Attendance> getUnusualInfos() {
        return unusualInfos;
    }

    public void setUnusualInfos(ArrayList<Attendance> unusualInfos) {
        this.unusualInfos = unusualInfos;
    }

    public int getNormalCount() {
        return normalCount;
    }

    public void setNormalCount(int normalCount) {
        this.normalCount = normalCount;
    }
}
