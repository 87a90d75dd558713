/*
 * Lists the finance rows for the stored id and session, showing each row's duration, its due date,
 * and its total amount with its status.
 */
package com.jalrovex.sandeep.saupins;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class Finance extends ServiceListFragment {
    @Override
    String title() {
        return "Finance";
    }

    @Override
    String url() {
        return "http://api.school.example/Classes.asmx/GetStudentFinance?id=" + sp.getString("idKey", null)
                + "&session=" + sp.getString("SessionKey", null);
    }

    @Override
    void bindRow(View itemView, JSONObject row) throws JSONException {
        setText(itemView, R.id.txtHeading, row.getString("duration"));
        setText(itemView, R.id.txtDate, row.getString("duedate"));
        // The amount and the status share one line; for example, TotalAmount 500 and status Paid
        // give "500 - Paid".
        setText(itemView, R.id.txtDescription, row.getString("TotalAmount") + " - " + row.getString("status"));
    }
}
