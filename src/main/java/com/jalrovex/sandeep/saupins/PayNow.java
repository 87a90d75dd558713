/*
 * Shows the student's current fee installment and offers two ways to pay: downloading a challan in
 * the browser, or moving to the in-app web payment screen. On create it builds an invoice number
 * and reads the stored student id. If a connection exists it starts LoadPayNowData, which fetches
 * the fee record off the main thread and fills the due date, amount, fine and total fields. A
 * payment result with status S starts UpdateFeesData, which reports the payment reference and
 * method to the server and then restarts this screen. Both tasks read the activity's fields, so
 * the student id must be loaded before either runs.
 */
package com.jalrovex.sandeep.saupins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayNow extends AppCompatActivity {

    ProgressBar progressBarshow1;
    TextView  edtDuedate, edtSubtotal,edtfine, edtGrandTotal,edtInstallmentName;
    JsonParser jsonparser;
    JSONObject jobj;
    SQLiteDatabase db;
    /**
     * StudentId comes from the preferences key idKey and is sent with every request here;
     * PaymentRefrence and PaymentBy are filled only from a payment result.
     */
    String SignedKey=null,SignedAmount=null,Invoiceno=null,Amount_Collected=null,StudentId;
    /**
     * Request code that onActivityResult compares against to recognise a payment result.
     */
    int FONEPAISAPG_RET_CODE=1;
    Button BtnPhonePaisa;
    String SignDetailedData=null;
    String PhoneNumber=null,PaymentBy=null,PaymentRefrence=null,AdmissionNo=null;
    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MyPrefs" ;
    Button btnFederal;
    TextView edtFine;
    ListView list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_now);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Generate Invoice No
        Invoiceno=String.valueOf(System.currentTimeMillis());
        Invoiceno=Invoiceno+"FP";

        //get data from named SharedPreferences

        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                "MyPrefs", Context.MODE_PRIVATE);
        // May be null when nothing was stored under idKey; string concatenation then puts the text
        // null into the request addresses.
        StudentId = prefs.getString("idKey", null);
        progressBarshow1=(ProgressBar)findViewById(R.id.progressBar);
        edtInstallmentName=(TextView)findViewById(R.id.editText);
        edtDuedate=(TextView)findViewById(R.id.editText2);
        edtSubtotal=(TextView)findViewById(R.id.editText4);
        edtfine=(TextView)findViewById(R.id.editText6);
        edtGrandTotal=(TextView)findViewById(R.id.editText8);
        progressBarshow1.setVisibility(View.INVISIBLE);
        btnFederal=(Button)findViewById(R.id.button4);
        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xff0066ff, PorterDuff.Mode.MULTIPLY);
        jsonparser = new JsonParser();
        jobj = new JSONObject();
        setTitle("Pay Now");
        db = openOrCreateDatabase("Studentdb", Context.MODE_PRIVATE, null);

        // The fee fetch starts only when a connection is reported; otherwise the fields stay empty
        // and only a toast appears.
        Boolean isInternetPresent = new ConnectionDetector(getApplicationContext()).isConnectingToInternet();
        if (isInternetPresent) {

            new LoadPayNowData().execute();

        }
        else {
            Toast.makeText(getApplicationContext(), "Check Internet Connection", Toast.LENGTH_LONG).show();
        }

        BtnPhonePaisa=(Button)findViewById(R.id.button3);

        btnFederal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The challan opens in whatever app handles web links, with the raw student id
                // appended as the Data parameter.
                Uri uri = Uri.parse("http://portal.campus.example/DownloadChallan.aspx?Data="+StudentId);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        BtnPhonePaisa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment happens in Paynowwebview, which comes back here by starting this
                // activity again rather than through onActivityResult.
                Intent intent = new Intent(getApplicationContext(), Paynowwebview.class);
                startActivity(intent);
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every menu item, including the home-as-up arrow, just closes this screen.
        finish();
        return true;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {

            // Only results carrying the payment request code are handled; any other request code
            // is ignored.
            if(requestCode == FONEPAISAPG_RET_CODE) {

                if(resultCode == Activity.RESULT_OK){
                    System.out.println("returned message" + data.getStringExtra("resp_msg"));
                    System.out.println("returned code" + data.getStringExtra("resp_code"));
                    System.out.println("sent json" + data.getStringExtra("data_sent"));
                    System.out.println("returned json" + data.getStringExtra("data_recieved"));

                    // data_recieved holds the payment reply as JSON; bad JSON or a missing key
                    // throws JSONException, caught below, so no update is sent.
                    JSONObject jsonObject = new JSONObject(data.getStringExtra("data_recieved"));
                    // Spaces are removed from the payment type, so Net Banking is sent as
                    // NetBanking.
                    PaymentBy=jsonObject.getString("payment_type").replace(" ", "");
                    PaymentRefrence=jsonObject.getString("payment_reference");

                    // Only status S starts the server update and shows the returned message; any
                    // other status is dropped without a message.
                    if ((jsonObject.getString("status")).equals("S")){
                        new UpdateFeesData().execute();
                        Toast.makeText(getApplicationContext(), data.getStringExtra("resp_msg").toString(), Toast.LENGTH_LONG).show();
                    }

                }
                else if(resultCode == Activity.RESULT_CANCELED){
                    System.out.println("returned message on cancelled " +data.getStringExtra("resp_msg"));
                    System.out.println("returned code on cancelled " +data.getStringExtra("resp_code"));
                    Toast.makeText(getApplicationContext(), data.getStringExtra("resp_msg").toString(),Toast.LENGTH_SHORT).show();
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Fetches the fee record for StudentId in the background and, back on the main thread, writes
     * it into the text fields. A failed request stores the text No data Found, which later fails
     * JSON parsing and leaves the fields unchanged.
     */
    private class LoadPayNowData extends AsyncTask<String, String, String> {
        String FinanceDetailedData = null;
        @Override
        protected String doInBackground(String... args) {

            try {
                String saupinsdetailes="http://api.campus.example/Classes.asmx/GetPayNowFinanceDetails?id="+StudentId;
                FinanceDetailedData = jsonparser.getJSON(saupinsdetailes);

            } catch(Exception e)
            { FinanceDetailedData ="No data Found"; }
            return FinanceDetailedData;
        }
        @Override
        protected void onPreExecute() {

            progressBarshow1.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                progressBarshow1.setVisibility(View.INVISIBLE);
                // Any exception while filling the views is swallowed, so a bad reply leaves an
                // empty form instead of crashing.
                populateFeeDetails();
            } catch (Exception e) {}


        }

        private void populateFeeDetails() {

            try {

                // The service wraps its JSON in an XML declaration and a string element; those are
                // replaced with spaces, leaving JSON text that JSONArray parses despite the
                // surrounding blanks.
                String responseStr = FinanceDetailedData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ").replace(
                        "<string xmlns=\"http://tempuri.org/\">", " ").replace("</string>", " ");
                JSONArray jsonArr = new JSONArray(responseStr);
                int length = jsonArr.length();

                // Each element overwrites the same views and fields, so with several installments
                // the last one is shown and its phone and admission numbers are kept.
                for (int i = 0; i < length; i++) {

                    edtDuedate.setText((jsonArr.getJSONObject(i).getString("duedate" )));
                    edtSubtotal.setText((jsonArr.getJSONObject(i).getString("InstallmentAmount"  )));
                    edtInstallmentName.setText((jsonArr.getJSONObject(i).getString("duration")));
                    edtfine.setText((jsonArr.getJSONObject(i).getString("Fine")));
                    edtGrandTotal.setText((jsonArr.getJSONObject(i).getString("TotalAmount" )));
                    PhoneNumber=((jsonArr.getJSONObject(i).getString("Phone_no" )));
                    AdmissionNo=((jsonArr.getJSONObject(i).getString("AdmissionNo" )));

                }

            }
            catch (Exception e) {}
            }
    }
    /**
     * Reports a completed payment to the server: student id, payment reference and payment method,
     * each URL-encoded, go in one GET request whose reply is stored in SignDetailedData.
     */
    private class UpdateFeesData extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {

            try {
                // URLEncoder throws on a null value, so a missing id, reference or type sends
                // nothing and the reply becomes No data Found.
                String UpdateStatus="http://payments.campus.example/FonePaisaSign.asmx/UpdateOnlineFeesStatus?StudentId="+ URLEncoder.encode(StudentId, "UTF-8")+"&&PaymentReference="+URLEncoder.encode(PaymentRefrence, "UTF-8")+"&&PaymentThrough="+URLEncoder.encode(PaymentBy, "UTF-8")+"&&Total=0";
                SignDetailedData = jsonparser.getJSON(UpdateStatus);

            } catch(Exception e)
            { SignDetailedData ="No data Found"; }
            return SignDetailedData;
        }

        @Override
        protected void onPreExecute() {

            progressBarshow1.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                progressBarshow1.setVisibility(View.INVISIBLE);
                // The reply in result is not read; once the request finishes either way, this
                // starts PayNow with FLAG_ACTIVITY_CLEAR_TOP, clearing activities above it, and
                // shows the success toast.
                Intent intent = new Intent(getApplicationContext(), PayNow.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                Toast.makeText(getApplicationContext(), "Payment Successfull", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }
        }
    }

}
