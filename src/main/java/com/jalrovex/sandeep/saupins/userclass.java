/*
 * Holds one user's session, id, name and class as four strings set by the constructor; nothing in
 * the class changes them afterwards, and they are read only through the getters.
 */
package com.jalrovex.sandeep.saupins;

public class userclass {
    private String Session, id, Name, studentClass;

    public userclass(String session, String id, String name, String studentClass) {
        this.Session = session;
        this.id = id;
        this.Name = name;
        this.studentClass = studentClass;
    }

    public String getSession() {
        return Session;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return Name;
    }

    public String getstudentClass() {
        return studentClass;
    }
}
