/*
 * Lists notifications for the stored id and session, each showing its heading, date and
 * description in the shared row layout.
 */
package com.jalrovex.sandeep.saupins;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification extends ServiceListFragment {
    @Override
    String title() {
        return "Notifications";
    }

    @Override
    String url() {
        // Both the id and the session come from preferences; if either is absent, it is sent as
        // the text null.
        return "http://api.school.example/Classes.asmx/GetStudentNotifications?id=" + sp.getString("idKey", null)
                + "&session=" + sp.getString("SessionKey", null);
    }

    @Override
    void bindRow(View itemView, JSONObject row) throws JSONException {
        setText(itemView, R.id.txtHeading, row.getString("Heading"));
        setText(itemView, R.id.txtDate, row.getString("DATE"));
        setText(itemView, R.id.txtDescription, row.getString("Description"));
    }
}
