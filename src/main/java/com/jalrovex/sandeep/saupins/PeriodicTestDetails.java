/*
 * Hosts a single Marks list showing the periodic test marks of one subject, which is identified by
 * the SubjectName and Subjectid extras of the launching intent. The up arrow is enabled in the
 * action bar, and any options item closes the activity.
 */
package com.jalrovex.sandeep.saupins;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class PeriodicTestDetails extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Marks is added only on a fresh start. After recreation the fragment manager restores the
        // existing Marks, so skipping this avoids a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Marks()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, including up, simply finishes, which returns to the screen that
        // started this one.
        finish();
        return true;
    }

    /** The marks of each test of the subject in the extras "Subjectid" and "SubjectName". */
    public static class Marks extends ServiceListFragment {
        @Override
        String title() {
            // The title is read from the host activity's intent, so Marks relies on being inside
            // an activity launched with these extras.
            return getActivity().getIntent().getStringExtra("SubjectName");
        }

        @Override
        String url() {
            return "http://api.school.example/Classes.asmx/GetPeriodictestMarks?id=" + sp.getString("idKey", null)
                    + "&subjectid=" + getActivity().getIntent().getStringExtra("Subjectid")
                    + "&session=" + sp.getString("SessionKey", null);
        }

        @Override
        void bindRow(View itemView, JSONObject row) throws JSONException {
            setText(itemView, R.id.txtHeading, row.getString("test_name"));
            // Values are shown with fixed labels; for example, max_marks 20 and marks 15 give
            // "Maximum marks: 20" and "Marks: 15".
            setText(itemView, R.id.txtDate, "Maximum marks: " + row.getString("max_marks"));
            setText(itemView, R.id.txtDescription, "Marks: " + row.getString("marks"));
        }
    }
}
