/*
 * Lists homework for the stored id and session, putting each row's subject, date and description
 * into the heading, date and description fields of the shared row layout.
 */
package com.jalrovex.sandeep.saupins;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class Homework extends ServiceListFragment {
    @Override
    String title() {
        return "Homework";
    }

    @Override
    String url() {
        return "http://api.school.example/Classes.asmx/GetStudentHomework?id=" + sp.getString("idKey", null)
                + "&session=" + sp.getString("SessionKey", null);
    }

    @Override
    void bindRow(View itemView, JSONObject row) throws JSONException {
        setText(itemView, R.id.txtHeading, row.getString("subject"));
        // This service spells its date key in upper case, as DATE, so the key must match it
        // exactly.
        setText(itemView, R.id.txtDate, row.getString("DATE"));
        setText(itemView, R.id.txtDescription, row.getString("Description"));
    }
}
