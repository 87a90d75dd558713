/*
 * Lets the user pick which child's data the app shows. On creation it reads the stored id from the
 * "MyPrefs" preferences and opens the local "Studentdb" database. When a connection is present it
 * starts LoadUsers, which downloads the child list for that id off the main thread. Back on the UI
 * thread it strips the XML wrapper, parses the JSON array into myusers, binds the list through
 * MyListAdapter and installs a click handler. Tapping a row saves that child's name, id, class and
 * session, drops the cached per-student tables and replaces the screen with Profile.
 */
package com.jalrovex.sandeep.saupins;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

public class Anotherchild extends Fragment{
    /**
     * Written by doInBackground and read later by populateUserList on the UI thread; after a
     * network exception it holds an error sentence instead, which then fails JSON parsing.
     */
    String ChildData=null;
    JsonParser jsonparser;
    JSONObject jobj;
    String Currentid,CurrentSession;
    /**
     * The id stored at creation; used both in the request URL and by the adapter to mark the
     * currently selected child's row.
     */
    String id;
    public static final String MyPREFERENCES = "MyPrefs" ;
    SQLiteDatabase db;
    ProgressBar progressBarshow1;
    SharedPreferences sharedpreferences;
    /**
     * Backs the adapter directly; rows are appended in response order, so a clicked list position
     * indexes the same child here.
     */
    private List<userclass> myusers = new ArrayList<>();
    ListView list;

    public Anotherchild(){
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_anotherchild, container, false);
        // The fragment instance and this field survive when the view is rebuilt, for example on
        // returning from the back stack, so clearing stops rows from being added twice.
        myusers.clear();
        list= (ListView) v.findViewById(R.id.listView2);
        progressBarshow1= (ProgressBar) v.findViewById(R.id.progressBar);
        jsonparser = new JsonParser();
        jobj = new JSONObject();
        getActivity().setTitle("Switch User");
        SharedPreferences sp=getActivity().getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
        // Null when no child has been chosen yet.
        id =sp.getString("idKey",null);
        CurrentSession =sp.getString("SessionKey",null);
        Currentid =sp.getString("idKey",null);
        // Same database that Attendance caches into; the click handler below drops tables from it.
        db=getActivity().openOrCreateDatabase("Studentdb", getActivity().MODE_PRIVATE, null);
        // Tints the spinner; MULTIPLY blends the given color with the drawable's own pixels.
        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xFF0066FF, android.graphics.PorterDuff.Mode.MULTIPLY);
        // The request starts only when connected; otherwise the spinner is hidden, a toast is
        // shown and the list stays empty.
        Boolean isInternetPresent=(new ConnectionDetector(getActivity())).isConnectingToInternet();
        if (isInternetPresent) {
            new LoadUsers().execute("");
        }else {
            progressBarshow1.setVisibility(View.INVISIBLE);
            Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_LONG).show();
        }
        return v;
    }

    private class LoadUsers extends AsyncTask<String, String, String> {

        /**
         * Runs on the UI thread before the background fetch, so touching the spinner here is
         * allowed.
         */
        protected void onPreExecute() {
            progressBarshow1.setVisibility(View.VISIBLE);

        }
        @Override
        protected String doInBackground(String... args) {
            try {
                String realUrl = "https://api.school.example/classes.asmx/AllChildDetails?id="+id;
                ChildData = jsonparser.getJSON(realUrl);
            } catch (Exception e) {
                // The message keeps onPostExecute running; it is not JSON, so populateUserList
                // catches the parse error and shows its toast.
                ChildData = "There's an error, that's all I know right now.. :(";
            }
            // onPostExecute ignores its argument and reads the ChildData field instead.
            return ChildData;
        }

        @Override
        protected void onPostExecute(String args) {
            // The order matters: the list is filled, then the adapter is bound to it, then clicks
            // are wired.
            try {
                progressBarshow1.setVisibility(View.INVISIBLE);
                populateUserList();
                populateListView();
                registerClickCallback();
            }
            catch(Exception e){}
        }
        private void populateUserList() {
            try {
                // The service wraps JSON text in an XML string element; replacing the declaration
                // and both tags with spaces leaves only the array, since JSONArray skips
                // surrounding whitespace. Example: `<?xml ...?><string
                // xmlns="...">[{"id":"7"}]</string>` becomes `  [{"id":"7"}] `.
                String responseStr = ChildData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ").replace(
                        "<string xmlns=\"http://tempuri.org/\">", " ").replace("</string>", " ");

                JSONArray jsonarray = new JSONArray(responseStr);
                int total = jsonarray.length();
                for (int i = 0; i < total; i++) {
                    // Each element needs session, id, Name and class keys, passed in that order; a
                    // missing key throws and ends the loop, keeping rows already added.
                    myusers.add(new userclass(jsonarray.getJSONObject(i).getString("session"), jsonarray.getJSONObject(i).getString("id"),jsonarray.getJSONObject(i).getString("Name"),jsonarray.getJSONObject(i).getString("class")));
                }

            } catch (Exception e) {
                Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_LONG).show();
            }
        }
        private void populateListView() {
            // The adapter wraps the shared myusers list rather than a copy, so getView and the
            // click handler read the same rows.
            ArrayAdapter<userclass> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }

        private void registerClickCallback() {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View viewClicked,
                                        int position, long id) {
                    final userclass clickedUser = myusers.get(position);
                    SharedPreferences sp=getActivity().getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=sp.edit();
                    editor.putString("nameKey", clickedUser.getName());
                    editor.putString("idKey", clickedUser.getId());
                    editor.putString("ClassKey", clickedUser.getstudentClass());
                    editor.putString("SessionKey",clickedUser.getSession());
                    // commit writes synchronously, so the new values are stored before Profile is
                    // created below.
                    editor.commit();
                    // Removes the previous child's cached tables; Attendance, for one, then
                    // recreates StudentAttendanceMain empty and shows a connection toast when
                    // offline.
                    db.execSQL("DROP TABLE IF EXISTS StudentAttendanceMain");
                    db.execSQL("DROP TABLE IF EXISTS StudentAttendanceDetails");
                    db.execSQL("DROP TABLE IF EXISTS StudentClasstestDetails");
                    db.execSQL("DROP TABLE IF EXISTS studentclasstest");
                    db.execSQL("DROP TABLE IF EXISTS studentDocuments");
                    db.execSQL("DROP TABLE IF EXISTS StudentExamsDetails");
                    db.execSQL("DROP TABLE IF EXISTS StudentFinance");
                    db.execSQL("DROP TABLE IF EXISTS studenthomework");
                    db.execSQL("DROP TABLE IF EXISTS studentprofileData");
                    db.execSQL("DROP TABLE IF EXISTS studentmessages");
                    Profile myfragment=new Profile();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, myfragment);
                    // Lets Back return to this list.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
        }

        private class MyListAdapter extends ArrayAdapter<userclass> {
            public MyListAdapter() {
                super(getActivity(), R.layout.studentviews, myusers);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = convertView;
                // Reuses a recycled row view and inflates only when none is supplied.
                if (itemView == null) {
                    itemView = getActivity().getLayoutInflater().inflate(R.layout.studentviews, parent, false);
                }
                userclass currentUser = myusers.get(position);
                TextView textView = (TextView) itemView.findViewById(R.id.txtName);
                TextView txtStatus=(TextView) itemView.findViewById(R.id.textview6);
                textView.setText(currentUser.getName());
                // Marks the row whose id equals the id read at creation; the else branch must
                // reset both colors and the status text because a recycled view may still carry
                // "-Selected" from another row.
                if(currentUser.getId().equals(id)){
                    txtStatus.setTextColor(Color.parseColor("#FF4000"));
                    txtStatus.setText("-Selected");
                    textView.setTextColor(Color.parseColor("#FF4000"));
                }
                else {
                    textView.setTextColor(Color.parseColor("#A4A4A4"));
                    txtStatus.setTextColor(Color.parseColor("#A4A4A4"));
                    txtStatus.setText("");

                }

                return itemView;
            }
        }

    }
}
