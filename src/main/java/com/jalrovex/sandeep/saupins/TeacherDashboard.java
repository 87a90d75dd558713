/*
 * Greets a signed-in teacher by the stored name and offers a logout. Logging out clears the
 * teacher id and name from preferences, then finishes this screen and opens the login screen.
 */
package com.jalrovex.sandeep.saupins;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class TeacherDashboard extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_dashboard);
        setTitle("Teacher Dashboard");
        // The preference keys come from MainActivity's constants, the same ones LoginActivity
        // writes on a teacher login.
        final SharedPreferences sharedpreferences = getSharedPreferences(MainActivity.MyPREFERENCES, Context.MODE_PRIVATE);
        ((TextView) findViewById(R.id.txtTeacherName)).setText(sharedpreferences.getString(MainActivity.Name, null));
        findViewById(R.id.btnLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // Putting null removes the entry. commit completes the write before the login
                // screen starts.
                editor.putString(MainActivity.TeacheridKeyp, null);
                editor.putString(MainActivity.Name, null);
                editor.commit();
                finish();
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            }
        });
    }
}
