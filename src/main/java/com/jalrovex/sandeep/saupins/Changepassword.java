/*
 * Lets a signed-in student change their password from a form fragment. onCreateView wires up the
 * three fields and the button and opens the shared preferences. onClick checks that all fields are
 * filled, that the new password matches its confirmation and that a network is available, then
 * starts ChangePasswordJS. The task sends the old and new passwords, with the stored id, to the
 * ChangePassword web method and strips the XML wrapper from the reply. When the status is Success,
 * it writes the new password to the PasswordKey preference.
 */
package com.jalrovex.sandeep.saupins;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONArray;

public class Changepassword extends Fragment implements View.OnClickListener {
    public static final String MyPREFERENCES = "MyPrefs";
    JsonParser jsonparser;
    EditText edtOldPassword, edtNewPassword, edtConfirmPassword;
    SharedPreferences sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_changepassword, container, false);
        edtOldPassword = (EditText) v.findViewById(R.id.edtOldPassword);
        edtNewPassword = (EditText) v.findViewById(R.id.edtNewPassword);
        edtConfirmPassword = (EditText) v.findViewById(R.id.edtConfirmPassword);
        v.findViewById(R.id.btnChangePassword).setOnClickListener(this);
        getActivity().setTitle("Change Password");
        jsonparser = new JsonParser();
        // sp must be set here, before any click, because the background task reads idKey from it.
        sp = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        return v;
    }

    @Override
    public void onClick(View v) {
        String oldPassword = edtOldPassword.getText().toString();
        String newPassword = edtNewPassword.getText().toString();
        // The checks run in this order: an empty field is reported before a mismatch, and both
        // before the network check. A request is sent only when every check passes.
        if (oldPassword.isEmpty() || newPassword.isEmpty() || edtConfirmPassword.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "Please fill all the fields", Toast.LENGTH_LONG).show();
        } else if (!newPassword.equals(edtConfirmPassword.getText().toString())) {
            Toast.makeText(getActivity(), "New passwords do not match", Toast.LENGTH_LONG).show();
        } else if (!new ConnectionDetector(getActivity()).isConnectingToInternet()) {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
        } else {
            new ChangePasswordJS().execute(oldPassword, newPassword);
        }
    }

    private class ChangePasswordJS extends AsyncTask<String, String, String> {
        /**
         * newPassword is kept as a field so onPostExecute, which runs on the UI thread after
         * doInBackground, can store the value that was actually sent.
         */
        String resultedData = null, newPassword;

        @Override
        protected String doInBackground(String... passwords) {
            try {
                newPassword = passwords[1];
                // Both passwords are URL-encoded as UTF-8, so characters such as & or spaces
                // cannot break the query. The id is appended as stored, and if idKey is missing it
                // is sent as the text null.
                String realUrl = "http://api.school.example/Classes.asmx/ChangePassword?id=" + sp.getString("idKey", null)
                        + "&oldpassword=" + URLEncoder.encode(passwords[0], "UTF-8")
                        + "&newpassword=" + URLEncoder.encode(newPassword, "UTF-8");
                resultedData = jsonparser.getJSON(realUrl);
            } catch (Exception e) {
                // On any failure the result becomes a fixed message that is not JSON. The parse in
                // onPostExecute then throws and no toast is shown.
                resultedData = "There's an error, that's all I know right now.. :(";
            }
            return resultedData;
        }

        @Override
        protected void onPostExecute(String args) {
            try {
                // The reply wraps its JSON in an XML declaration and a string element. Replacing
                // each piece with a space leaves bare array text such as [{"status":"Success"}].
                String responseStr = resultedData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ").replace(
                        "<string xmlns=\"http://tempuri.org/\">", " ").replace("</string>", " ");
                // Only the first element's status is read, and any value other than Success is
                // reported as a wrong old password.
                if (new JSONArray(responseStr).getJSONObject(0).getString("status").equals("Success")) {
                    sp.edit().putString("PasswordKey", newPassword).commit();
                    Toast.makeText(getActivity(), "Password changed", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Old password is wrong", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
        }
    }
}
