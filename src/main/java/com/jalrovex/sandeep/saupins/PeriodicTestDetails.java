package com.jalrovex.sandeep.saupins;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PeriodicTestDetails extends AppCompatActivity {
    ProgressBar progressBarshow1;
    JsonParser jsonparser;
    ListView list;
    String Subjectid;
    private List<JSONObject> myMarks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_messages);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("SubjectName"));
        Subjectid = getIntent().getStringExtra("Subjectid");
        list = (ListView) findViewById(R.id.listView2);
        progressBarshow1 = (ProgressBar) findViewById(R.id.progressBar);
        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xff0066ff, PorterDuff.Mode.MULTIPLY);
        jsonparser = new JsonParser();
        if (new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
            new LoadMarks().execute();
        } else {
            progressBarshow1.setVisibility(View.INVISIBLE);
            Toast.makeText(getApplicationContext(), "Check Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    private class LoadMarks extends AsyncTask<String, String, String> {
        String MarksData = null;

        @Override
        protected String doInBackground(String... args) {
            try {
                SharedPreferences prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                MarksData = jsonparser.getJSON("http://api.school.example/Classes.asmx/GetPeriodictestMarks?id=" + prefs.getString("idKey", null)
                        + "&subjectid=" + Subjectid + "&session=" + prefs.getString("SessionKey", null));
            } catch (Exception e) {
                MarksData = "There's an error, that's all I know right now.. :(";
            }
            return MarksData;
        }

        @Override
        protected void onPostExecute(String result) {
            progressBarshow1.setVisibility(View.INVISIBLE);
            try {
                String responseStr = MarksData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ").replace(
                        "<string xmlns=\"http://tempuri.org/\">", " ").replace("</string>", " ");
                JSONArray jsonArr = new JSONArray(responseStr);
                for (int i = 0; i < jsonArr.length(); i++) {
                    myMarks.add(jsonArr.getJSONObject(i));
                }
                list.setAdapter(new MyListAdapter());
            } catch (Exception e) {
            }
        }
    }

    private class MyListAdapter extends ArrayAdapter<JSONObject> {
        public MyListAdapter() {
            super(PeriodicTestDetails.this, R.layout.message_view, myMarks);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.message_view, parent, false);
            }
            JSONObject test = myMarks.get(position);
            ((TextView) itemView.findViewById(R.id.txtHeading)).setText(test.optString("test_name"));
            ((TextView) itemView.findViewById(R.id.txtDate)).setText("Maximum marks: " + test.optString("max_marks"));
            ((TextView) itemView.findViewById(R.id.txtDescription)).setText("Marks: " + test.optString("marks"));
            return itemView;
        }
    }
}
