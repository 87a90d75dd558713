/*
 * Signs a user in and routes them by account type. The login button checks that both fields are
 * filled and that a network is available, then starts LoginJS. LoginJS shows the progress bar,
 * sends the URL-encoded user name and password to the Login web method, and strips the XML wrapper
 * from the reply. An empty JSON array means the credentials were rejected. Otherwise the first
 * object's Name is saved and its usertype picks the path: a Teacher gets the teacher id stored and
 * opens TeacherDashboard, and anyone else gets id, class, session and the typed password stored
 * and opens MainActivity.
 */
package com.jalrovex.sandeep.saupins;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    public static final String MyPREFERENCES = "MyPrefs";
    EditText edtUsername, edtPassword;
    ProgressBar progressBarshow1;
    JsonParser jsonparser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("Login");
        edtUsername = (EditText) findViewById(R.id.edtUsername);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        progressBarshow1 = (ProgressBar) findViewById(R.id.progressBar);
        // Tints the spinner's drawable with the given color using MULTIPLY. The spinner starts
        // hidden and is shown only while a request runs.
        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xff0066ff, PorterDuff.Mode.MULTIPLY);
        progressBarshow1.setVisibility(View.INVISIBLE);
        jsonparser = new JsonParser();
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = edtUsername.getText().toString();
                String password = edtPassword.getText().toString();
                // Blank fields are reported before connectivity is checked, so no request is made
                // for an incomplete form.
                if (username.isEmpty() || password.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Enter user name and password", Toast.LENGTH_LONG).show();
                } else if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                } else {
                    new LoginJS().execute(username, password);
                }
            }
        });
    }

    private class LoginJS extends AsyncTask<String, String, String> {
        /**
         * password is kept as a field so onPostExecute stores the value that was sent, not
         * whatever the field holds by then.
         */
        String resultedData = null, password;

        @Override
        protected void onPreExecute() {
            progressBarshow1.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... login) {
            try {
                password = login[1];
                // Both values are URL-encoded as UTF-8, so characters such as & or = in a password
                // cannot split the query.
                resultedData = jsonparser.getJSON("http://api.school.example/Classes.asmx/Login?username="
                        + URLEncoder.encode(login[0], "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
            } catch (Exception e) {
                // On failure the result is a fixed non-JSON message. JSONArray then throws in
                // onPostExecute, so no screen is opened.
                resultedData = "There's an error, that's all I know right now.. :(";
            }
            return resultedData;
        }

        @Override
        protected void onPostExecute(String args) {
            // The spinner is hidden before parsing, so it stops whatever the outcome.
            progressBarshow1.setVisibility(View.INVISIBLE);
            try {
                String responseStr = resultedData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ").replace(
                        "<string xmlns=\"http://tempuri.org/\">", " ").replace("</string>", " ");
                JSONArray jsonArr = new JSONArray(responseStr);
                // An empty array, [], is the rejection case, and return leaves the user on this
                // screen to try again.
                if (jsonArr.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Wrong user name or password", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject user = jsonArr.getJSONObject(0);
                SharedPreferences.Editor editor = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).edit();
                // The name is stored under MainActivity.Name for both account types;
                // TeacherDashboard reads the same key.
                editor.putString(MainActivity.Name, user.getString("Name"));
                if (user.getString("usertype").equals("Teacher")) {
                    editor.putString(MainActivity.TeacheridKeyp, user.getString("id"));
                    // commit writes synchronously, so the stored values are in place before the
                    // next activity starts and reads them.
                    editor.commit();
                    startActivity(new Intent(getApplicationContext(), TeacherDashboard.class));
                } else {
                    editor.putString(MainActivity.idKeyp, user.getString("id"));
                    editor.putString("ClassKey", user.getString("class"));
                    editor.putString("SessionKey", user.getString("session"));
                    editor.putString("PasswordKey", password);
                    editor.commit();
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                }
                // This runs on both branches, so the login screen leaves the back stack once a
                // user is accepted.
                finish();
            } catch (Exception e) {
            }
        }
    }
}
