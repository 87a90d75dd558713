/*
 * Shows the portal's payment page for the stored student id inside a WebView and watches its
 * navigation for the outcome. myWebClient keeps each link inside the view and shows the spinner
 * while pages load. When the portal reaches its cancel, failed or success page, it shows a
 * matching toast, closes this screen and brings PayNow back with FLAG_ACTIVITY_CLEAR_TOP. Without
 * a connection it shows a toast and opens MainActivity instead of loading.
 */
package com.jalrovex.sandeep.saupins;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Paynowwebview extends AppCompatActivity {

    WebView web;
    ProgressBar progressBar;
    String id;
    LinearLayout progressBarLayout;
    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES ="MyPrefs" ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paynowwebview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        web=(WebView)findViewById(R.id.webView);
        progressBar=(ProgressBar)findViewById(R.id.progressBar1);
        progressBarLayout=(LinearLayout)findViewById(R.id.progressBarLinLayout);
        web.setWebViewClient(new myWebClient());
        web.getSettings().setJavaScriptEnabled(true);
        progressBar.getIndeterminateDrawable().setColorFilter(0xff0066ff, PorterDuff.Mode.MULTIPLY);
        setTitle("Pay Now");
        SharedPreferences prefs = getSharedPreferences(
                MyPREFERENCES, Context.MODE_PRIVATE);
        // A null id is appended to the page address as the text null.
        id = prefs.getString("idKey", null);
        if(isOnline()) {
            web.loadUrl("https://portal.campus.example/PayNow.aspx?student_id="+id);
        }
        else {
            Toast.makeText(getApplicationContext(), "No Internet Connection",
                    Toast.LENGTH_LONG).show();
            // This screen is not finished here, so it stays on the back stack below MainActivity.
            startActivity(new Intent(
                    getApplicationContext(), MainActivity.class));
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        finish();
        return true;
    }
    /**
     * A network that is still connecting counts as online; getActiveNetworkInfo returns null when
     * no network is active, which counts as offline.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }
    public class myWebClient extends WebViewClient
    {
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            // Lower-casing makes the check ignore case, but the address must otherwise match
            // exactly, so a query string or trailing slash matches none of the three outcomes.
            String  checkurl= url.toLowerCase();
            if (checkurl.equals("https://portal.campus.example/cancel.aspx")){
                Toast.makeText(getApplicationContext(), "Payment Cancelled!", Toast.LENGTH_LONG).show();
                // The three outcome branches differ only in their toast text; each closes this
                // screen before bringing PayNow back.
                finish();
                Intent i = new Intent(getApplicationContext(), PayNow.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }else if (checkurl.equals("https://portal.campus.example/failed.aspx")){
                Toast.makeText(getApplicationContext(), "Payment Failed!", Toast.LENGTH_LONG).show();
                finish();
                Intent i = new Intent(getApplicationContext(), PayNow.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }else if (checkurl.equals("https://portal.campus.example/success.aspx")){
                Toast.makeText(getApplicationContext(), "Payment Successfull!", Toast.LENGTH_LONG).show();
                finish();
                Intent i = new Intent(getApplicationContext(), PayNow.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,String url)
        {
           // Returning true after loading the url here keeps clicked links in this WebView instead
           // of an outside browser.
           progressBar.setVisibility(View.VISIBLE);
            progressBarLayout.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides both the spinner and its container, which shouldOverrideUrlLoading shows again
            // on the next link.
            progressBar.setVisibility(View.GONE);
            progressBarLayout.setVisibility(View.GONE);

        }
    }
}
