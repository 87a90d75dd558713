/*
 * Fragment that lists the student's messages. Each view creation empties myMessage and then takes
 * one of two paths. Online, LoadMessagesJS fetches the session's messages, rebuilds the
 * studentmessages cache table and attaches the list adapter. Offline, BindOfflineData reads the
 * cached table instead. Both paths fill the same myMessage list, which backs their adapters, and
 * each row shows a message's type, date and description.
 */
package com.jalrovex.sandeep.saupins;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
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

public class Messages extends Fragment {

    JsonParser jsonparser;
    ListView list;
    /**
     * Raw server reply, written in doInBackground and parsed later on the UI thread by
     * populateMessageList.
     */
    String MessageData = null;
    ProgressBar progressBarshow1;
    JSONObject jobj;
    /**
     * Student id and session, read from preferences on the worker thread just before the request
     * URL is built.
     */
    String id, CurrentSession;

    SharedPreferences sharedpreferences;
    SQLiteDatabase db;
    /**
     * Same preference file name that MainActivity uses, so the id and session saved at login are
     * visible here.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Backing list for every adapter in this fragment; each getView indexes into it directly.
     */
    private List<Messageclass> myMessage = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_messages, container, false);
        // onCreateView can run again on the same fragment instance, so the list is emptied to
        // avoid adding the same messages twice.
        myMessage.clear();
        list = (ListView) rootView.findViewById(R.id.listView2);
        progressBarshow1 = (ProgressBar) rootView.findViewById(R.id.progressBar);
        jsonparser = new JsonParser();
        jobj=new JSONObject();
        getActivity().setTitle("Messages");
        // Tints the spinner's indeterminate drawable with a fixed colour.
        progressBarshow1.getIndeterminateDrawable().setColorFilter(Color.parseColor("#0066FF"), PorterDuff.Mode.MULTIPLY);
        // Opens the "Studentdb" database that MainActivity also uses; the message cache lives
        // there.
        db = getActivity().openOrCreateDatabase("Studentdb", Context.MODE_PRIVATE,null);

        ConnectionDetector cd = new ConnectionDetector(getActivity());
        Boolean isInternetPresent = cd.isConnectingToInternet();
        if(isInternetPresent) {

            LoadMessagesJS st = new LoadMessagesJS();
            st.execute("");
        }
        else{
            // Creating the table first lets the select below work even when nothing has been
            // cached yet.
            db.execSQL("CREATE TABLE IF NOT EXISTS studentmessages(id Varchar(500),DATE Varchar(500),TYPE Varchar(500),URL Varchar(500),Description Varchar(500),FileName Varchar(500),created_on VARCHAR(500),Heading VARCHAR(500));");

            Cursor rs = db.rawQuery("Select * from studentmessages", null);
            // Offline with an empty cache: only a toast is shown, and the list stays empty.
            if (!rs.moveToFirst()) {
                Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_LONG).show();
            }
            else
            {
                BindOfflineData st = new BindOfflineData();
                st.BindData();

            }
            rs.close();
        }
        return rootView;
    }


    private class LoadMessagesJS extends AsyncTask<String, String, String> {
        /**
         * Runs on the UI thread before the fetch, so the spinner shows while the request is in
         * flight.
         */
        protected void onPreExecute() {
            progressBarshow1.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String... arg0) {
            try {
                SharedPreferences sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                // The literal "idKey" matches MainActivity.idKeyp; both must stay the same.
                id = sharedpreferences.getString("idKey", null);
                CurrentSession = sharedpreferences.getString("SessionKey", null);
                // Session and id are concatenated without encoding; a missing value is sent as the
                // text "null".
                String URLRoot = "https://api.school.example/classes.asmx/GetStudentAllMessages?session="+CurrentSession+"&id="+id+"";
                MessageData = jsonparser.getJSON(URLRoot);
            } catch (Exception err) {
                // This placeholder is not JSON, so parsing fails in populateMessageList before the
                // table is dropped; the old cache survives and the list stays empty.
                MessageData = "No data Found";
            }
            return MessageData;
        }

        protected void onPostExecute(String res) {
            try {
                // The spinner is hidden first, then myMessage is filled before the adapter is
                // attached to the list.
                progressBarshow1.setVisibility(View.INVISIBLE);
                populateMessageList();
                populateListView();
                registerClickCallback();
            } catch (Exception err) {

            }
        }

        @SuppressLint("NewApi")
        private void populateMessageList(){
            try {
                String XmlData = MessageData;
                // Removes the XML declaration and string wrapper around the JSON array, leaving
                // only whitespace around it.
                XmlData = XmlData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ");
                XmlData = XmlData.replace("<string xmlns=\"http://tempuri.org/\">", " ");
                XmlData = XmlData.replace("</string>", " ");
                JSONArray jarr = new JSONArray(XmlData);
                // The cache is dropped only after the reply parsed as a JSON array, so a failed
                // fetch never empties it.
                db.execSQL("DROP TABLE IF EXISTS studentmessages");
                db.execSQL("CREATE TABLE IF NOT EXISTS studentmessages(id Varchar(500),DATE Varchar(500),TYPE Varchar(500),URL Varchar(500),Description Varchar(500),FileName Varchar(500),created_on VARCHAR(500),Heading VARCHAR(500));");
                int len = jarr.length();
                // If an element lacks one of the eight keys, getString throws and the loop stops;
                // earlier elements stay in both myMessage and the table, and later ones are
                // skipped.
                for (int i = 0; i < len; i++) {
                    myMessage.add(new Messageclass(jarr.getJSONObject(i).getString("id"),
                            jarr.getJSONObject(i).getString("DATE"),
                            jarr.getJSONObject(i).getString("TYPE"),
                            jarr.getJSONObject(i).getString("URL"),
                            jarr.getJSONObject(i).getString("Description"),
                            jarr.getJSONObject(i).getString("FileName"),
                            jarr.getJSONObject(i).getString("created_on"),
                            jarr.getJSONObject(i).getString("Heading")

                    ));
                    // Bound "?" arguments insert the same eight fields, in the table's column
                    // order.
                    db.execSQL("INSERT INTO studentmessages VALUES(?,?,?,?,?,?,?,?);", new Object[]{
                            jarr.getJSONObject(i).getString("id"), jarr.getJSONObject(i).getString("DATE"),
                            jarr.getJSONObject(i).getString("TYPE"), jarr.getJSONObject(i).getString("URL"),
                            jarr.getJSONObject(i).getString("Description"), jarr.getJSONObject(i).getString("FileName"),
                            jarr.getJSONObject(i).getString("created_on"), jarr.getJSONObject(i).getString("Heading")});

                }

            }
            catch (Exception err)
            {}
        }

        private void populateListView(){
            // The adapter wraps myMessage itself, so it shows whatever the list holds when rows
            // are drawn.
            ArrayAdapter<Messageclass> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }

        private void registerClickCallback() {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View viewClicked,
                                     int position, long id) {
                                 }
            });
        }
        /**
         * Reuses a recycled row view when one is passed in, and inflates message_view only when
         * convertView is null.
         */
        private class MyListAdapter extends ArrayAdapter<Messageclass> {
            public MyListAdapter() {
                super(getActivity(),R.layout.message_view,myMessage);
            }


            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View itemView = convertView;
                if (itemView == null) {
                    itemView = getActivity().getLayoutInflater().inflate(R.layout.message_view, parent, false);
                }

                // The position indexes myMessage, the same list given to the superclass, so the
                // row count and the lookups agree.
                Messageclass currentMessage = myMessage.get(position);

                TextView txtheading = (TextView)itemView.findViewById(R.id.txtHeading);
                // The heading text view shows the message's type field, drawn in a fixed colour.
                txtheading.setText(currentMessage.getType());
                txtheading.setTextColor(Color.parseColor("#FE2E64"));

                TextView txtdate = (TextView)itemView.findViewById(R.id.txtDate);
                txtdate.setText(currentMessage.getDate());

                TextView txtdescription = (TextView)itemView.findViewById(R.id.txtDescription);
                txtdescription.setText(currentMessage.getDescription());

                return itemView;
            }

        }
    }
    /**
     * Offline path: rebuilds myMessage from the studentmessages cache and attaches an adapter to
     * it.
     */
    private class BindOfflineData {

        public void BindData(){
            // moveToFirst followed by an isAfterLast check walks every row; on an empty table
            // isAfterLast is already true, so the loop body never runs.
            Cursor rs = db.rawQuery("Select * from studentmessages", null);
            if (rs != null) {
                rs.moveToFirst();
                while (rs.isAfterLast() == false) {
                    // Column indexes 0 to 7 follow the CREATE TABLE order, which matches the
                    // constructor's parameter order.
                    myMessage.add(new Messageclass(
                            rs.getString(0),
                            rs.getString(1),
                            rs.getString(2),
                            rs.getString(3),
                            rs.getString(4),
                            rs.getString(5),
                            rs.getString(6),
                            rs.getString(7)

                    ));
                    populateListView();
                    rs.moveToNext();
                                   }
                // The cursor is closed after the last row has been read.
                rs.close();
            }
        }

        private void populateListView(){
            ArrayAdapter<Messageclass> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }
        /**
         * Draws rows the same way as the online adapter: type in colour, then date, then
         * description.
         */
        private class MyListAdapter extends ArrayAdapter<Messageclass> {
            public MyListAdapter() {
                super(getActivity(),R.layout.message_view,myMessage);
            }


            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View itemView = convertView;
                if (itemView == null) {
                    itemView = getActivity().getLayoutInflater().inflate(R.layout.message_view, parent, false);
                }

                Messageclass currentMessage = myMessage.get(position);

                TextView txtheading = (TextView)itemView.findViewById(R.id.txtHeading);
                txtheading.setText(currentMessage.getType());
                txtheading.setTextColor(Color.parseColor("#FE2E64"));

                TextView txtdate = (TextView)itemView.findViewById(R.id.txtDate);
                txtdate.setText(currentMessage.getDate());

                TextView txtdescription = (TextView)itemView.findViewById(R.id.txtDescription);
                txtdescription.setText(currentMessage.getDescription());

                return itemView;
            }

        }
    }
}
