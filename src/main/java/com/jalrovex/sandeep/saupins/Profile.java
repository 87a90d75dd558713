/*
 * Shows the signed-in student's profile and keeps a local copy of it. onCreateView opens the
 * Studentdb database, reads the stored id and, when online, starts LoadJS to fetch the profile.
 * onPostExecute strips the XML wrapper and takes the first object of the JSON array. It shows that
 * object's Name, builds a labelled text from the other fields and loads the photo with Glide. It
 * then replaces the contents of the studentprofileData table with the fetched values.
 */
package com.jalrovex.sandeep.saupins;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONObject;

public class Profile extends Fragment {
    // the columns of MainActivity's table studentprofileData, in order, with their labels
    private static final String[] COLUMNS = {"admission_number", "admission_date", "dob", "Address1", "father_name",
            "mother_name", "phone_number", "City", "State", "Session", "email", "transport", "edustarid", "gender", "Photo"};
    /**
     * LABELS pairs with COLUMNS by index but has one entry fewer, so the last column, Photo, is
     * stored but not listed in the text.
     */
    private static final String[] LABELS = {"Admission No", "Admission Date", "Date of Birth", "Address", "Father",
            "Mother", "Phone", "City", "State", "Session", "Email", "Transport", "Edustar Id", "Gender"};
    public static final String MyPREFERENCES = "MyPrefs";
    JsonParser jsonparser;
    TextView txtName, txtDetails;
    ImageView imgStudent;
    SQLiteDatabase db;
    String id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        txtName = (TextView) v.findViewById(R.id.txtName);
        txtDetails = (TextView) v.findViewById(R.id.txtDetails);
        imgStudent = (ImageView) v.findViewById(R.id.imgProfile);
        getActivity().setTitle("Profile");
        jsonparser = new JsonParser();
        db = getActivity().openOrCreateDatabase("Studentdb", Context.MODE_PRIVATE, null);
        SharedPreferences sp = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // The id is read once here and used by the background request; Changesession changes it
        // before opening this screen.
        id = sp.getString("idKey", null);
        if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
            new LoadJS().execute("");
        } else {
            // No request is made, so the name, the details and the image stay as the layout
            // defines them.
            Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_LONG).show();
        }
        return v;
    }

    private class LoadJS extends AsyncTask<String, String, String> {
        String resultedData = null;

        @Override
        protected String doInBackground(String... args) {
            try {
                resultedData = jsonparser.getJSON("http://api.school.example/Classes.asmx/GetStudentProfile?id=" + id);
            } catch (Exception e) {
                resultedData = "There's an error, that's all I know right now.. :(";
            }
            return resultedData;
        }

        @Override
        protected void onPostExecute(String args) {
            try {
                String responseStr = resultedData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ").replace(
                        "<string xmlns=\"http://tempuri.org/\">", " ").replace("</string>", " ");
                JSONObject profile = new JSONArray(responseStr).getJSONObject(0);
                txtName.setText(profile.getString("Name"));
                // Holds the 15 column values in COLUMNS order, matching the table's columns and
                // the 15 placeholders of the insert.
                Object[] values = new Object[COLUMNS.length];
                StringBuilder details = new StringBuilder();
                for (int i = 0; i < COLUMNS.length; i++) {
                    // getString throws if a column is missing from the reply, which skips
                    // everything after it, including the table write.
                    values[i] = profile.getString(COLUMNS[i]);
                    // When i is 14 (Photo), LABELS has no entry, so the value goes only into
                    // values. When i is 0, the line "Admission No: <value>" and a newline are
                    // appended.
                    if (i < LABELS.length) {
                        details.append(LABELS[i]).append(": ").append(values[i]).append('\n');
                    }
                }
                // trim drops the newline left after the last label line.
                txtDetails.setText(details.toString().trim());
                Glide.with(getActivity().getApplicationContext())
                        .load("http://portal.school.example/StudentInfo/StudentImages/" + profile.getString("Photo"))
                        .placeholder(R.drawable.logo)
                        .crossFade()
                        .into(imgStudent);
                // The table is created on first use. Its column order must stay the same as
                // COLUMNS because the insert is positional.
                db.execSQL("CREATE TABLE IF NOT EXISTS studentprofileData(admission_number VARCHAR(500),admission_date VARCHAR(500),dob VARCHAR(500),Address1 VARCHAR(500),father_name VARCHAR(500),mother_name VARCHAR(500),phone_number VARCHAR(500),City VARCHAR(500),State VARCHAR(500),Session VARCHAR(500),email VARCHAR(500),transport VARCHAR(500),edustarid VARCHAR(500),gender VARCHAR(500),Photo VARCHAR(500));");
                // Clearing the table first keeps it at a single row, the latest fetched profile.
                db.execSQL("DELETE FROM studentprofileData");
                // The values are bound to the placeholders in order, not concatenated into the SQL
                // text.
                db.execSQL("INSERT INTO studentprofileData VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);", values);
            } catch (Exception e) {
            }
        }
    }
}
