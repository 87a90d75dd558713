/*
 * Provides the shared list screen behind the Documents, Finance, Gallery, Homework, Notification
 * and periodic-marks lists. A subclass supplies the title, the request URL and how one JSON row
 * fills a message_view row, and it may react to taps through onRowClick. onCreateView opens the
 * preferences into sp before calling title() and url(), so subclasses can read stored keys there.
 * When online it starts LoadRows, which fetches the URL, strips the XML wrapper, collects each
 * object of the JSON array into myRows, and attaches an adapter that calls bindRow for each
 * visible row.
 */
package com.jalrovex.sandeep.saupins;

import android.content.Context;
import android.content.SharedPreferences;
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
import org.json.JSONException;
import org.json.JSONObject;

/** A screen that lists the rows of one web service call in message_view rows. */
public abstract class ServiceListFragment extends Fragment {
    public static final String MyPREFERENCES = "MyPrefs";
    JsonParser jsonparser;
    ListView list;
    ProgressBar progressBarshow1;
    SharedPreferences sp;
    /**
     * This list backs both the adapter and the click handler, so a list position indexes the same
     * row in both.
     */
    private List<JSONObject> myRows = new ArrayList<>();

    abstract String title();

    abstract String url();

    abstract void bindRow(View itemView, JSONObject row) throws JSONException;

    /**
     * Does nothing by default, so a subclass that does not override this ignores taps on its rows.
     */
    void onRowClick(JSONObject row) throws JSONException {
    }

    /**
     * Helper for bindRow. The id must name a TextView in the row layout, or the cast throws.
     */
    static void setText(View itemView, int id, String text) {
        ((TextView) itemView.findViewById(id)).setText(text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_messages, container, false);
        list = (ListView) rootView.findViewById(R.id.listView2);
        progressBarshow1 = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xff0066ff, PorterDuff.Mode.MULTIPLY);
        jsonparser = new JsonParser();
        // sp must be set before title() and url() run, because subclasses read idKey and
        // SessionKey from it there.
        sp = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        getActivity().setTitle(title());
        if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
            // The URL is built here on the UI thread and passed to the task as its only argument.
            new LoadRows().execute(url());
        } else {
            progressBarshow1.setVisibility(View.INVISIBLE);
            Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_LONG).show();
        }
        return rootView;
    }

    private class LoadRows extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            progressBarshow1.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... url) {
            try {
                return jsonparser.getJSON(url[0]);
            } catch (Exception e) {
                // On failure a fixed non-JSON message is returned, so the parse in onPostExecute
                // throws and the list stays empty.
                return "There's an error, that's all I know right now.. :(";
            }
        }

        @Override
        protected void onPostExecute(String data) {
            // The spinner is hidden before parsing, so it stops whatever the outcome.
            progressBarshow1.setVisibility(View.INVISIBLE);
            try {
                String responseStr = data.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ").replace(
                        "<string xmlns=\"http://tempuri.org/\">", " ").replace("</string>", " ");
                JSONArray jsonArr = new JSONArray(responseStr);
                // Each element must be a JSON object; otherwise getJSONObject throws before the
                // adapter is attached.
                for (int i = 0; i < jsonArr.length(); i++) {
                    myRows.add(jsonArr.getJSONObject(i));
                }
                // The adapter is attached only after every row has been collected, so the list is
                // built once with the full data.
                list.setAdapter(new MyListAdapter());
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                        try {
                            onRowClick(myRows.get(position));
                        } catch (JSONException e) {
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    private class MyListAdapter extends ArrayAdapter<JSONObject> {
        public MyListAdapter() {
            super(getActivity(), R.layout.message_view, myRows);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            // Recycled views keep their earlier texts, so bindRow must set every field it uses for
            // every row.
            if (itemView == null) {
                itemView = getActivity().getLayoutInflater().inflate(R.layout.message_view, parent, false);
            }
            try {
                bindRow(itemView, myRows.get(position));
            } catch (JSONException e) {
            }
            return itemView;
        }
    }
}
