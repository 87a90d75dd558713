/*
 * Serves as the student home screen. At creation it reads login keys from the "MyPrefs" shared
 * preferences; when no student id is stored it opens the teacher dashboard or the login screen and
 * finishes. Otherwise it shows the Notification fragment, prepares the local studentprofileData
 * table, sets up the toolbar, drawer and floating button, and fills the drawer header from the
 * stored name and class. When online, LoadJS sends the student id and Firebase token to the server
 * and uses the reply to load the header photo; when offline, cached profile rows decide whether
 * the logo is shown. Drawer items either swap fragments inside fragment_container or open other
 * screens, and logout runs LoadDeleteJS and clears the stored login keys.
 */
package com.jalrovex.sandeep.saupins;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    NavigationView navigationView = null;
    Toolbar toolbar = null;
    /**
     * Firebase instance token, sent as the Mobileid parameter by both background tasks; it must be
     * set before either task is executed, because their URLs read it on a worker thread.
     */
    String regId;
    //Push Notification
    private static final String REG_TOKEN = "REG_TOKEN";
    private static final String APP_VERSION = "appVersion";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private String TAG = MainActivity.class.getSimpleName();
    /**
     * Preference file name; Messages declares the same "MyPrefs" string, so both read one shared
     * store.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String Name = "nameKey";
    /**
     * Student id key; Messages reads the same literal "idKey", so renaming it here would break
     * that fragment's lookup.
     */
    public static final String idKeyp = "idKey";
    public static final String REG_ID = "regId";
    public static final String TeacheridKeyp = "teacheridKey";
    /**
     * Shared by LoadJS and LoadDeleteJS for their HTTP fetches; it is created in onCreate, after
     * the redirect check.
     */
    JsonParser jsonparser;
    TextView txtuser,txtClass;
    JSONObject jobj;
    ImageView cProfileImage;
    /**
     * Student id, written by the logout branch and by LoadJS before the URL is built, and read by
     * LoadDeleteJS for its request.
     */
    String id;
    /**
     * Handle on the "Studentdb" database, the same file Messages opens for its message cache.
     */
    SQLiteDatabase db;
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // getString with a null default makes a missing key come back as null, and that null
        // drives the redirect below.
        String UserId = sharedpreferences.getString(idKeyp, null);
        String TeacherId = sharedpreferences.getString(TeacheridKeyp, null);
        String studentclass = sharedpreferences.getString("ClassKey", null);

        // A missing student id means this is not a student session; the stored teacher id then
        // picks the teacher dashboard or the login screen.
        if (UserId == null) {
            if (TeacherId == null) {

                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            }
            else{
                startActivity(new Intent(getApplicationContext(), TeacherDashboard.class));
            }
            // Finishing and returning here keeps the rest of onCreate from running for a
            // redirected user, so no views, database or network work are set up.
            finish();
            return;
        }
        else
        {

            // Notification is the first fragment shown in fragment_container for a logged-in
            // student.
            Notification f = new Notification();
            FragmentManager fragmentManager1 = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
            fragmentTransaction1.replace(R.id.fragment_container, f);
            fragmentTransaction1.commit();
        }
        jsonparser = new JsonParser();
        jobj=new JSONObject();
        db = openOrCreateDatabase("Studentdb", Context.MODE_PRIVATE,null);

        // Creating the table up front lets the offline query further down run on a first launch,
        // before any rows exist.
        db.execSQL("CREATE TABLE IF NOT EXISTS studentprofileData(admission_number VARCHAR(500),admission_date VARCHAR(500),dob VARCHAR(500),Address1 VARCHAR(500),father_name VARCHAR(500),mother_name VARCHAR(500),phone_number VARCHAR(500),City VARCHAR(500),State VARCHAR(500),Session VARCHAR(500),email VARCHAR(500),transport VARCHAR(500),edustarid VARCHAR(500),gender VARCHAR(500),Photo VARCHAR(500));");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // The floating button replaces the current fragment with the Profile screen.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Profile fragment = new Profile();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, fragment);
                fragmentTransaction.commit();
            }
        });
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's menu icon to the drawer; syncState after registering it
        // sets the icon to the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
          navigationView.setNavigationItemSelectedListener(this);
        // Header index 0 is the only header view the code looks up; the profile image and the two
        // text views below come from it.
        View headerView = navigationView.getHeaderView(0);
        cProfileImage = (ImageView) headerView.findViewById(R.id.profile_image);
        txtuser=(TextView) headerView.findViewById(R.id.username);
        txtClass=(TextView) headerView.findViewById(R.id.studentclass);
        // Name and class are the values saved at login; if a key is missing the TextView gets null
        // and shows no text.
        String studentname = sharedpreferences.getString(Name, null);
        txtuser.setText(studentname);
        txtClass.setText(studentclass);

        // Connectivity chooses the path: register the token with the server, or fall back to the
        // local profile table.
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {

        regId = FirebaseInstanceId.getInstance().getToken();
        if (UserId == null) {
            finish();
            if (TeacherId == null) {

                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            }
            else{
                startActivity(new Intent(getApplicationContext(), TeacherDashboard.class));
            }
        }
        else
        {


         // Runs the token update in the background; its reply sets the header photo in
         // onPostExecute.
         LoadJS st = new LoadJS();
        st.execute("");

        }
    }
        else{

            db.execSQL("CREATE TABLE IF NOT EXISTS studentprofileData(admission_number VARCHAR(500),admission_date VARCHAR(500),dob VARCHAR(500),Address1 VARCHAR(500),father_name VARCHAR(500),mother_name VARCHAR(500),phone_number VARCHAR(500),City VARCHAR(500),State VARCHAR(500),Session VARCHAR(500),email VARCHAR(500),transport VARCHAR(500),edustarid VARCHAR(500),gender VARCHAR(500),Photo VARCHAR(500));");

            // The query only checks whether any cached profile row exists; no column of the row is
            // read.
            Cursor rs = db.rawQuery("Select * from studentprofileData", null);
            // No cached profile and no connection: the user gets a toast and the header keeps its
            // layout image.
            if (!rs.moveToFirst()) {
                Toast.makeText(getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();
            }
            else
            {

                // With cached rows, the header shows the app logo drawable rather than a stored
                // photo.
                Glide.with(getApplicationContext()).load(R.drawable.logo).placeholder(R.drawable.logo).crossFade().into(cProfileImage);

            }
            rs.close();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does it leave the
        // activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The notifications action reloads the Notification fragment, then still passes the item
        // on to the superclass.
        if (id == R.id.action_notifications) {
            Notification f = new Notification();
            FragmentManager fragmentManager1 = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
            fragmentTransaction1.replace(R.id.fragment_container, f);
            fragmentTransaction1.commit();

        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each fragment branch replaces whatever is in fragment_container; commit schedules the
        // swap rather than running it at once.
        if (id == R.id.nav_attendance) {
            Attendance f = new Attendance();
            FragmentManager fragmentManager1 = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
            fragmentTransaction1.replace(R.id.fragment_container, f);
            fragmentTransaction1.commit();
        } else if (id == R.id.nav_gallery) {
            Gallery f = new Gallery();
            FragmentManager fragmentManager1 = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
            fragmentTransaction1.replace(R.id.fragment_container, f);
            fragmentTransaction1.commit();

        } else if (id == R.id.nav_examination) {

            // The results page opens in an external viewer with the student id as its Param query
            // value; a missing id is concatenated as the text "null".
            SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            String studentId = sharedpreferences.getString(idKeyp, null);
            String url = "http://portal.school.example/ExaminationReults.aspx?Param=" + studentId;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }else if (id == R.id.nav_homework) {

            Homework f = new Homework();
            FragmentManager fragmentManager1 = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
            fragmentTransaction1.replace(R.id.fragment_container, f);
            fragmentTransaction1.commit();
        } else if (id == R.id.nav_documnet) {

            Documents f = new Documents();
            FragmentManager fragmentManager1 = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
            fragmentTransaction1.replace(R.id.fragment_container, f);
            fragmentTransaction1.commit();
        } else if (id == R.id.nav_logout) {
            // The id and token are copied into fields before LoadDeleteJS starts, because its
            // doInBackground builds the URL from those fields.
            SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            this.id = sharedpreferences.getString(idKeyp, null);
            regId = FirebaseInstanceId.getInstance().getToken();
            LoadDeleteJS st = new LoadDeleteJS();
            st.execute("");
            // Only the name, id, class, session and password keys are cleared; the teacher id key
            // is kept, so the next onCreate redirect can still pick the teacher dashboard.
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(Name, null);
            editor.putString(idKeyp, null);
            editor.putString("ClassKey", null);
            editor.putString("SessionKey", null);
            editor.putString("PasswordKey", null);
            editor.commit();
            // The activity finishes first, then the login screen is started from the application
            // context.
            finish();
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));

        } else if (id == R.id.nav_classtest) {

            // Class test opens the same results page as the examination branch, keyed by the
            // stored student id.
            SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            String studentId = sharedpreferences.getString(idKeyp, null);
            String url = "http://portal.school.example/ExaminationReults.aspx?Param=" + studentId;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
        else if (id == R.id.nav_password) {

            Changepassword f = new Changepassword();
            FragmentManager fragmentManager1 = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
            fragmentTransaction1.replace(R.id.fragment_container, f);
            fragmentTransaction1.commit();

        }  else if (id == R.id.nav_finance) {

            Finance f = new Finance();
            FragmentManager fragmentManager1 = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
            fragmentTransaction1.replace(R.id.fragment_container, f);
            fragmentTransaction1.commit();
        } else if (id == R.id.nav_PayNow) {
            // Pay Now opens its own activity instead of a fragment.
            startActivity(new Intent(getApplicationContext(), PayNow.class));
        }
        else if (id == R.id.nav_message) {

            Messages f = new Messages();
            FragmentManager fragmentManager1 = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
            fragmentTransaction1.replace(R.id.fragment_container, f);
            fragmentTransaction1.commit();
        }  else if (id == R.id.nav_switch) {
            // Switching child is allowed only with a connection; offline, only a toast is shown
            // and the fragment stays as it is.
            ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
            Boolean isInternetPresent = cd.isConnectingToInternet();
            if(isInternetPresent) {
                Anotherchild f = new Anotherchild();
                FragmentManager fragmentManager1 = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
                fragmentTransaction1.replace(R.id.fragment_container, f);
                fragmentTransaction1.commit();
            }
            else
            {
                Toast.makeText(getApplicationContext(),"No Internet Connection",Toast.LENGTH_LONG).show();
            }

        }
        else if (id == R.id.nav_session) {

            Changesession f = new Changesession();
            FragmentManager fragmentManager1 = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
            fragmentTransaction1.replace(R.id.fragment_container, f);
            fragmentTransaction1.commit();
        } else if (id == R.id.nav_periodictest) {

            PeriodicTest f = new PeriodicTest();
            FragmentManager fragmentManager1 = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
            fragmentTransaction1.replace(R.id.fragment_container, f);
            fragmentTransaction1.commit();
        }

        // The drawer closes after every item, and returning true marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Background request that sends the student id and token to the server's delete endpoint
     * during logout.
     */
    private class LoadDeleteJS extends AsyncTask<String, String, String> {
        // so this loads asynchronously so the UI Doesn't hang.
        String resultedData = null;


        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... arg0) {
            try {
                // The id and token are joined into the query string without encoding; a null value
                // becomes the text "null".
                String URLRoot = "http://api.school.example/Classes.asmx/DeleteMobileid?studentid=" + id + "&Mobileid=" + regId + "";
                resultedData = jsonparser.getJSON(URLRoot);
            } catch (Exception err) {
                // Any failure is turned into a fixed message string instead of being thrown to the
                // caller.
                resultedData = "There's an error, that's all I know right now.. :(";
            }
            return resultedData;
        }
        protected void onPostExecute(String res) {
            try {
                String XmlData = resultedData;

            } catch (Exception err) {
            }
        }
    }
    /**
     * Background request that registers the current token for the student and, from the JSON
     * reply, loads the profile photo into the drawer header.
     */
    private class LoadJS extends AsyncTask<String, String, String> {
        // so this loads asynchronously so the UI Doesn't hang.
        String resultedData = null;


        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... arg0) {
            try {
                SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                // The id is read on the worker thread and stored in the shared id field before the
                // URL is built.
                id = sharedpreferences.getString(idKeyp, null);
                String URLRoot = "http://api.school.example/Classes.asmx/UpdateMobileid?studentid=" + id + "&Mobileid=" + regId + "";
                resultedData = jsonparser.getJSON(URLRoot);
            } catch (Exception err) {
                // The error text is not JSON, so parsing it in onPostExecute throws, the catch
                // absorbs it, and the header keeps its earlier image.
                resultedData = "There's an error, that's all I know right now.. :(";
            }

            return resultedData;
        }
        protected void onPostExecute(String res) {
            try {
                String XmlData = resultedData;

                // The reply is a JSON array wrapped in an XML declaration and a string element;
                // replacing these three markers with spaces leaves, for example, "  [{...}] ", and
                // JSONArray accepts the surrounding whitespace.
                XmlData = XmlData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ");
                XmlData = XmlData.replace("<string xmlns=\"http://tempuri.org/\">", " ");
                XmlData = XmlData.replace("</string>", " ");
                JSONArray jarr = new JSONArray(XmlData);

                // Only the first array element is used; course_name "5" and section "A" would give
                // "5-A". An empty array makes getJSONObject(0) throw, and the catch below absorbs
                // that.
                String studentclass = jarr.getJSONObject(0).getString("course_name") + "-" + jarr.getJSONObject(0).getString("section");
                // The photo address is a fixed image folder followed by the record's image field.
                String photo="http://portal.school.example/StudentInfo/StudentImages/"+jarr.getJSONObject(0).getString("image");
                // Glide shows the logo as a placeholder until the remote photo finishes loading
                // into the header image.
                Glide.with(getApplicationContext()).load(photo).placeholder(R.drawable.logo).crossFade().into(cProfileImage);

            } catch (Exception err) {
            }


        }
    }
}
