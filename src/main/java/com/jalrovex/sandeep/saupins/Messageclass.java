/*
 * Read-only holder for one message. It is built either from one element of the server's JSON array
 * or from one studentmessages cache row, and the Messages list adapters read it through getters.
 * Its constructor takes values in the order of the table columns and JSON keys: id, DATE, TYPE,
 * URL, Description, FileName, created_on, Heading.
 */
package com.jalrovex.sandeep.saupins;

public class Messageclass {



    private String id;
    private String Date;

    private String Type;
    private String  Url;
    private String Description;
    private String Filename;
    private String CreationDate;
    private String Heading;
    /**
     * Values are stored unchecked; a null argument is kept and later returned unchanged by its
     * getter.
     */
    public Messageclass(String id, String date,
                         String type,String url, String description,
                           String filename,String creationDate,
                         String heading) {

        this.id = id;
        this.Date = date;
        this.Type = type;
        this.Url = url;
        this.Description = description;
        this.Filename = filename;
        this.CreationDate = creationDate;
        this.Heading = heading;


    }

    public String getId() {
        return id;}

    public String getDate() {
        return Date;}

    public String getType() {
        return Type;}

    public String getUrl() {
        return Url;}

    public String getDescription() {
        return Description;}

    public String getFilename() {
        return Filename;}

    public String getCreationDate() {
        return CreationDate;}

    public String getHeading() {
        return Heading;}



}
