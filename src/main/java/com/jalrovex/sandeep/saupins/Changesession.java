/*
 * Shows the sessions linked to the signed-in student and lets the user switch to one of them.
 * onCreateView opens the Studentdb database and, when online, starts LoadSessions. LoadSessions
 * fetches rows for the stored id, turns each into a userclass and shows them through
 * MyListAdapter, marking the row whose id matches the current one. Tapping a row rewrites the
 * name, id, class and session preferences from that row, drops a fixed set of locally stored
 * student tables, and replaces the screen with Profile.
 */
package com.jalrovex.sandeep.saupins;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Changesession extends Fragment {
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * This field is filled by doInBackground and read by onPostExecute, which AsyncTask runs in
     * that order.
     */
    String SessionData = null;
    JsonParser jsonparser;
    /**
     * The id is read once at creation. It serves as both the request id and the Selected marker
     * until the view is created again, even after a row is tapped.
     */
    String id;
    SQLiteDatabase db;
    ProgressBar progressBarshow1;
    private List<userclass> mysessions = new ArrayList<>();
    ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_anotherchild, container, false);
        // The list is a field that survives when this instance's view is recreated, for example on
        // return from the back stack. Without clearing it, the rows would be added a second time.
        mysessions.clear();
        list = (ListView) v.findViewById(R.id.listView2);
        progressBarshow1 = (ProgressBar) v.findViewById(R.id.progressBar);
        jsonparser = new JsonParser();
        getActivity().setTitle("Change Session");
        id = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).getString("idKey", null);
        db = getActivity().openOrCreateDatabase("Studentdb", Context.MODE_PRIVATE, null);
        if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
            new LoadSessions().execute("");
        } else {
            // No load will run, so the spinner is hidden here rather than in onPostExecute.
            progressBarshow1.setVisibility(View.INVISIBLE);
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
        }
        return v;
    }

    private class LoadSessions extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            try {
                SessionData = jsonparser.getJSON("http://api.school.example/Classes.asmx/GetStudentSessions?id=" + id);
            } catch (Exception e) {
                SessionData = "There's an error, that's all I know right now.. :(";
            }
            return SessionData;
        }

        @Override
        protected void onPostExecute(String args) {
            progressBarshow1.setVisibility(View.INVISIBLE);
            try {
                String responseStr = SessionData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ").replace(
                        "<string xmlns=\"http://tempuri.org/\">", " ").replace("</string>", " ");
                JSONArray jsonArr = new JSONArray(responseStr);
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject row = jsonArr.getJSONObject(i);
                    // Each JSON row must carry session, id, Name and class; a missing key throws
                    // and stops the whole list from being shown.
                    mysessions.add(new userclass(row.getString("session"), row.getString("id"), row.getString("Name"), row.getString("class")));
                }
                list.setAdapter(new MyListAdapter());
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long rowId) {
                        // position indexes mysessions directly because the adapter is backed by
                        // this same list.
                        userclass clicked = mysessions.get(position);
                        // commit writes synchronously, so the new id and session are already
                        // stored when Profile reads idKey in its onCreateView.
                        getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).edit()
                                .putString("nameKey", clicked.getName())
                                .putString("idKey", clicked.getId())
                                .putString("ClassKey", clicked.getstudentClass())
                                .putString("SessionKey", clicked.getSession())
                                .commit();
                        // Each listed table is dropped if present. IF EXISTS keeps a table that
                        // was never created from raising an error.
                        for (String table : new String[]{"StudentAttendanceMain", "StudentAttendanceDetails", "StudentClasstestDetails",
                                "studentclasstest", "studentDocuments", "StudentExamsDetails", "StudentFinance", "studenthomework",
                                "studentprofileData", "studentmessages"}) {
                            db.execSQL("DROP TABLE IF EXISTS " + table);
                        }
                        // addToBackStack lets the back button return to this session list.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment_container, new Profile())
                                .addToBackStack(null)
                                .commit();
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    private class MyListAdapter extends ArrayAdapter<userclass> {
        public MyListAdapter() {
            super(getActivity(), R.layout.studentviews, mysessions);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused when given, and a new one is inflated only when
            // convertView is null.
            View itemView = convertView;
            if (itemView == null) {
                itemView = getActivity().getLayoutInflater().inflate(R.layout.studentviews, parent, false);
            }
            userclass current = mysessions.get(position);
            TextView textView = (TextView) itemView.findViewById(R.id.txtName);
            TextView txtStatus = (TextView) itemView.findViewById(R.id.textview6);
            textView.setText(current.getSession());
            // A row is selected when its id equals the id read at creation. For example, with id
            // "12" stored, the row with id "12" gets the first color and the -Selected label, and
            // the others get the second color.
            boolean selected = current.getId().equals(id);
            textView.setTextColor(Color.parseColor(selected ? "#FF4000" : "#A4A4A4"));
            txtStatus.setTextColor(Color.parseColor(selected ? "#FF4000" : "#A4A4A4"));
            // The empty text is set explicitly so that a recycled view does not keep an earlier
            // -Selected label.
            txtStatus.setText(selected ? "-Selected" : "");
            return itemView;
        }
    }
}
