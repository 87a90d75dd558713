/*
 * Fixed pair of strings for one attendance list row: the date text and the day text shown beside
 * it.
 */
package com.jalrovex.sandeep.saupins;

public class AttendanceClass {
    private String Absentdates,AbsentDay;
    public AttendanceClass(String Absentdates,String AbsentDay){
        this.Absentdates=Absentdates;
        this.AbsentDay=AbsentDay;
    }
    public String getAbsentdates(){
        return this.Absentdates;
    }
    public String getAbsentDay(){
        return this.AbsentDay;
    }
}
