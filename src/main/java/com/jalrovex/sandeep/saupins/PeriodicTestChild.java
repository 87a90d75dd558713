/*
 * Holds one subject's name and id, as parsed from the periodic test list and read back by the
 * adapter and click handler.
 */
package com.jalrovex.sandeep.saupins;

public class PeriodicTestChild {

    private String Subject,Subjectid;
    public PeriodicTestChild(String Subjectname,String id) {

        this.Subject = Subjectname;
        this.Subjectid=id;

    }

    public String getSubject() {
        return Subject;
    }
    public String getSubjectid() {
        return Subjectid;
    }

}
