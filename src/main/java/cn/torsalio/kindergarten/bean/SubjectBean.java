/*
 * A single subject, carrying only its name through a plain getter and setter.
 */
package cn.torsalio.kindergarten.bean;

/**
 * Description:任教科目 (an item of SubjectListBean)
 */
public class SubjectBean {

    private String subjectName;

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
}
