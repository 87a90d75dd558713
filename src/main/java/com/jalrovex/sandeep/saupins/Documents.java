/*
 * Lists the student's documents by heading through the shared list screen, requesting them with
 * the stored id. Tapping a row opens that document's file from the portal in whichever app handles
 * the view intent.
 */
package com.jalrovex.sandeep.saupins;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class Documents extends ServiceListFragment {
    @Override
    String title() {
        return "Documents";
    }

    @Override
    String url() {
        return "http://api.school.example/Classes.asmx/GetStudentDocuments?id=" + sp.getString("idKey", null);
    }

    @Override
    void bindRow(View itemView, JSONObject row) throws JSONException {
        setText(itemView, R.id.txtHeading, row.getString("Heading"));
    }

    @Override
    void onRowClick(JSONObject row) throws JSONException {
        // The file address is the portal's Documents folder plus the row's FileName. ACTION_VIEW
        // leaves it to the system to pick an app that can open it.
        Uri uri = Uri.parse("http://portal.school.example/Documents/" + row.getString("FileName"));
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
