/*
 * Lists the subjects that have periodic tests for the logged-in student and session, and opens the
 * details screen for a tapped subject. onCreateView starts LoadPeriodicTestdata when online. The
 * task reads the student id and session from preferences and fetches the list in the background.
 * Back on the main thread it parses the reply into myPeriodicTest, attaches MyListAdapter and
 * registers the click listener, in that order. The adapter and the click handler index the same
 * list, so row positions follow the parsed array order.
 */
package com.jalrovex.sandeep.saupins;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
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

public class PeriodicTest extends Fragment {
    String PeriodicTestData = null,CurrentSession;
    ProgressBar progressBarshow1;
    JsonParser jsonparser;
    JSONObject jobj;
    SQLiteDatabase db;
    String id;
    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MyPrefs" ;
    /**
     * Backing list for the adapter and the click handler; parsed items are appended and it is not
     * cleared before a load.
     */
    private List<PeriodicTestChild> myPeriodicTest= new ArrayList<PeriodicTestChild>();
    ListView list;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_periodic_test, container, false);
        getActivity().setTitle("Periodic Test");
        list = (ListView) rootView.findViewById(R.id.listView2);
        progressBarshow1=(ProgressBar)rootView.findViewById(R.id.progressBar);
        jsonparser = new JsonParser();
        jobj = new JSONObject();

        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xff0066ff, PorterDuff.Mode.MULTIPLY);
        db = getActivity().openOrCreateDatabase("Studentdb", Context.MODE_PRIVATE, null);
        // Without a connection the list stays empty and only a toast appears.
        Boolean isInternetPresent = new ConnectionDetector(getActivity()).isConnectingToInternet();
        if (isInternetPresent) {

            new LoadPeriodicTestdata().execute("");
        }
        else {
            Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_LONG).show();
        }

        return rootView;

    }
    private class LoadPeriodicTestdata extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            try {
                // Preferences are read when the task runs, so a missing id or session is sent as
                // the text null.
                SharedPreferences prefs = getActivity().getSharedPreferences(
                        "MyPrefs", Context.MODE_PRIVATE);
                id = prefs.getString("idKey", null);
                CurrentSession = prefs.getString("SessionKey", null);
                String getPeriodicTest= "http://api.campus.example/classes.asmx/GetPeriodictestsubjects?id="+id+"&session="+CurrentSession;
                PeriodicTestData = jsonparser.getJSON(getPeriodicTest);

            } catch (Exception e) {
                // This text is not JSON, so parsing fails later and the list shows no items.
                PeriodicTestData = "There's an error, that's all I know right now.. :(";

            }
            return PeriodicTestData;
        }

        @Override
        protected void onPreExecute() {
            progressBarshow1.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // Order matters: the list is filled before the adapter is built on it, and the
                // click listener reads that same list by position.
                progressBarshow1.setVisibility(View.INVISIBLE);
                populateSubjectList();
                populateListView();
                registerClickCallback();
            } catch (Exception e) {
            }

        }
        private void populateSubjectList() {
            try {


                // Removes the XML declaration and string wrapper the service puts around its JSON,
                // leaving a JSON array padded with spaces.
                String responseStr = PeriodicTestData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ").replace(
                        "<string xmlns=\"http://tempuri.org/\">", " ").replace("</string>", " ");
                JSONArray jsonArr = new JSONArray(responseStr);

                int length = jsonArr.length();

                for (int i = 0; i < length; i++) {
                    // A missing subject_name or id key throws and ends the loop, but subjects
                    // already added stay listed.
                    myPeriodicTest.add( new PeriodicTestChild((jsonArr.getJSONObject(i).getString("subject_name")),(jsonArr.getJSONObject(i).getString("id"))));
                }
            }
            catch (Exception e) {
            }
        }
        private void populateListView() {
            ArrayAdapter<PeriodicTestChild> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }
        private void  registerClickCallback() {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {

                    // position indexes myPeriodicTest directly, which holds because the adapter is
                    // built on that same list.
                    PeriodicTestChild clickedSubject = myPeriodicTest.get(position);
                    Intent i = new Intent(getActivity(), PeriodicTestDetails.class);
                    // PeriodicTestDetails receives the subject id and name as the extras Subjectid
                    // and SubjectName.
                    i.putExtra("Subjectid", clickedSubject.getSubjectid());
                    i.putExtra("SubjectName", clickedSubject.getSubject());
                    startActivity(i);

                }
            });
        }
        private class MyListAdapter extends ArrayAdapter<PeriodicTestChild> {
            public MyListAdapter() {
                super(getActivity(), R.layout.classtest_view, myPeriodicTest);
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when one is given and inflates classtest_view only
                // otherwise.
                View itemView = convertView;

                if (itemView == null) {
                    itemView = getActivity().getLayoutInflater().inflate(R.layout.classtest_view, parent, false);
                }
                PeriodicTestChild currentSubject = myPeriodicTest.get(position);
                String subjectName = currentSubject.getSubject();
                // The first character becomes the row badge, so Physics shows P; an empty name
                // makes substring throw.
                String subjectInitial = subjectName.substring(0, 1);
                TextView txtSubject = (TextView) itemView.findViewById(R.id.txtSubject);
                txtSubject.setText(subjectInitial);
                TextView txtHeading = (TextView) itemView.findViewById(R.id.txtHeading);
                txtHeading.setText(currentSubject.getSubject());
                return itemView;
            }
        }

    }
}
