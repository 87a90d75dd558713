/*
 * Shows a student's attendance screen: name, class, photo, totals of total, present and absent
 * days, and a list of absent dates. When connected, onCreateView starts three background tasks:
 * LoadJS fills name, class and photo, LoadAttendanceDateJS fills the date list and rewrites the
 * StudentAttendanceDetails cache, and LoadAttendanceJS fills the totals and rewrites
 * StudentAttendanceMain. Offline, name and class come from preferences, and totals and dates come
 * from those two cached tables through BindOfflineData. The tasks share the fragment's id,
 * Absentdates, myAttendance and views. The two buttons replace this screen with Profile or
 * Finance.
 */
package com.jalrovex.sandeep.saupins;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Attendance extends Fragment implements View.OnClickListener{
    JsonParser jsonparser;
    JSONObject jobj;
    /**
     * Overwritten from preferences by each task's doInBackground just before it builds its URL.
     */
    String id;
    TextView txtName,txtClass,txtvTotal,txtvAbsent,txtvPresent;
    ImageView imgStudent;
    Button btndetails,btnDetails1,btnFinance;
    public static final String MyPREFERENCES = "MyPrefs" ;
    SharedPreferences sharedpreferences;
    ListView list;
    ProgressBar webservicePG;
    /**
     * Backs both list adapters; position 0 holds the "Absent Date"/"Day" header pair, added before
     * any data rows.
     */
    private List<AttendanceClass> myAttendance = new ArrayList<>();
    SQLiteDatabase db;
    /**
     * Raw response of LoadAttendanceDateJS, written in doInBackground and read in
     * populateAttendanceList on the UI thread.
     */
    String Absentdates = null;

    public Attendance(){
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_attendance, container, false);
        // The field outlives a rebuilt view, so clearing stops the header and rows from being
        // appended again.
        myAttendance.clear();
        txtName= (TextView) v.findViewById(R.id.tvname);
        txtClass= (TextView) v.findViewById(R.id.tvclass);
        imgStudent= (ImageView) v.findViewById(R.id.imageView2);
        btnDetails1= (Button) v.findViewById(R.id.btnDetails);
        txtvTotal= (TextView) v.findViewById(R.id.txtvAttenedence);
        txtvPresent= (TextView) v.findViewById(R.id.txPresent);
        txtvAbsent= (TextView) v.findViewById(R.id.txtvabsent);
        btnFinance= (Button) v.findViewById(R.id.btnFinance);
        btnFinance.setOnClickListener(this);
        webservicePG= (ProgressBar) v.findViewById(R.id.progressBar1);
        list= (ListView) v.findViewById(R.id.listView);
        getActivity().setTitle("Attendance");
        btnDetails1.setOnClickListener(this);
        jsonparser = new JsonParser();
        // Hidden until LoadJS's onPreExecute shows it; LoadAttendanceJS hides it again once the
        // totals arrive.
        webservicePG.setVisibility(View.INVISIBLE);
        jobj = new JSONObject();
        db =  getActivity().openOrCreateDatabase("Studentdb", getActivity().MODE_PRIVATE, null);
        webservicePG.getIndeterminateDrawable().setColorFilter(0xFF0066FF, android.graphics.PorterDuff.Mode.MULTIPLY);

        Boolean isInternetPresent=(new ConnectionDetector(getActivity())).isConnectingToInternet();
        if (isInternetPresent) {
            // Each task requests and fills a different part of the screen; only LoadJS shows the
            // spinner and only LoadAttendanceJS hides it.
            new LoadJS().execute("");
            new LoadAttendanceDateJS().execute("");//Load absent dates
            new LoadAttendanceJS().execute("");//TO bind Total present and absent days
        }else{
            // Offline, name, class and session come from the values Anotherchild saves when a
            // child is chosen.
            final SharedPreferences sp=getActivity().getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
            txtName.setText(sp.getString("nameKey",null));
            // For example ClassKey "5-A" and SessionKey "S1" give "5-A (S1)"; a missing key puts
            // the text "null" in its place.
            String ClassAndsection=sp.getString("ClassKey",null)+ " ("+sp.getString("SessionKey",null)+")";
            txtClass.setText(ClassAndsection);
            Cursor cursor=db.rawQuery("Select * from studentprofileData",null);
            if (cursor.moveToFirst()) {
                cursor.getString(14);
            }
            // Offline, the bundled logo is shown instead of the student photo.
            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.logo)
                    .placeholder(R.drawable.logo)
                    .crossFade()
                    .into(imgStudent);
            // Creating the table when absent lets the query below run after Anotherchild has
            // dropped it; an empty table then leads to the toast.
            db.execSQL("CREATE TABLE IF NOT EXISTS StudentAttendanceMain(TotalDays VARCHAR(500),PresentDays VARCHAR(500),AbsentDays VARCHAR(500));");
            Cursor cursor1=db.rawQuery("Select * from StudentAttendanceMain",null);
            if(!cursor1.moveToFirst()){
                Toast.makeText(getActivity(),"Check Internet Connection",Toast.LENGTH_LONG).show();
            }
            else {
                // Columns 0, 1 and 2 follow the CREATE order: total, present, absent.
                txtvTotal.setText(cursor1.getString(0));
                txtvPresent.setText(cursor1.getString(1));
                txtvAbsent.setText(cursor1.getString(2));
                // The cached absent-date list is bound only when the totals table has a row.
                new BindOfflineData().BindData();
            }
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the view id selects the target screen.
        if(v.getId()==R.id.btnDetails){
            Profile myfragment=new Profile();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, myfragment);
            // Lets Back return to Attendance.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        if(v.getId()==R.id.btnFinance){
            Finance myfragment=new Finance();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, myfragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }

    }
    private class LoadAttendanceDateJS extends AsyncTask<String, String, String> {
        String resultedData=null;
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                SharedPreferences sp=getActivity().getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
                id=sp.getString("idKey",null);
                String realUrl = "http://api.school.example/classes.asmx/GetStudentAttendanceDates?id="+id+"&&session=";
                Absentdates=jsonparser.getJSON(realUrl);
            }
            catch(Exception e){
                // The message is not JSON, so parsing fails before the header row is added and the
                // list stays empty.
                Absentdates = "There's an error, that's all I know right now.. :(";
            }
            return Absentdates;
        }

        @Override
        protected void onPostExecute(String args) {

            try {
                // Filling must come before binding, because the adapter reads myAttendance.
                populateAttendanceList();
                populateListView();
                registerClickCallback();
            }
            catch(Exception e){}
        }
        private void populateAttendanceList() {
            try{
                // Strips the XML declaration and string element around the JSON array, as in the
                // other tasks.
                String responseStr = Absentdates.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ").replace(
                        "<string xmlns=\"http://tempuri.org/\">", " ").replace("</string>", " ");
                JSONArray jsonarray=new JSONArray(responseStr);
                // Dropped only after the response parsed, so a failed request leaves the previous
                // cache intact; afterwards the table holds only this response's rows.
                db.execSQL("DROP TABLE IF EXISTS StudentAttendanceDetails");
                db.execSQL("CREATE TABLE IF NOT EXISTS StudentAttendanceDetails(Absentdate VARCHAR(500),AbsentDay VARCHAR(500));");
                // Added first so the header appears at position 0, matching the offline list.
                myAttendance.add(new AttendanceClass("Absent Date", "Day"));
                int total = jsonarray.length();
                for(int i=0; i<total; i++)
                {
                    // The "date" key fills the first field and "absentDate" the second, the same
                    // order as the cache columns, so offline rows display alike; a missing key
                    // stops the loop, keeping earlier rows in both list and table.
                    myAttendance.add(new AttendanceClass(jsonarray.getJSONObject(i).getString("date"),
                            jsonarray.getJSONObject(i).getString("absentDate")));
                    // Values are passed as bound arguments to the ? placeholders instead of being
                    // joined into the SQL text.
                    db.execSQL("INSERT INTO StudentAttendanceDetails VALUES(?,?);", new Object[]{jsonarray.getJSONObject(i).getString("date"),
                            jsonarray.getJSONObject(i).getString("absentDate")});
                }
            }
            catch(Exception e){

            }
        }

        /*******************************  Populating the list view **********************************/
        private void populateListView() {
            // The adapter wraps myAttendance itself, so getView reads the rows just added.
            ArrayAdapter<AttendanceClass> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }
        private void registerClickCallback() {
        }
        private class MyListAdapter extends ArrayAdapter<AttendanceClass> {
            public MyListAdapter() {
                super(getActivity(), R.layout.item_view, myAttendance);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = convertView;
                // Reuses a recycled row view and inflates only when none is supplied.
                if (itemView == null) {
                    itemView = getActivity().getLayoutInflater().inflate(R.layout.item_view, parent, false);
                }
                AttendanceClass currentAttendance = myAttendance.get(position);
                TextView textView = (TextView) itemView.findViewById(R.id.txtAbsentdates);
                textView.setText(currentAttendance.getAbsentdates());
                TextView textView1 = (TextView) itemView.findViewById(R.id.txtAbsentday);
                textView1.setText(currentAttendance.getAbsentDay());
                return itemView;
            }
        }

    }

    /**
     * Rebuilds the absent-date list from the StudentAttendanceDetails cache, using the same header
     * and row layout as the online path.
     */
    private class BindOfflineData{
        public void BindData(){
            Cursor cursor=db.rawQuery("Select * from StudentAttendanceDetails",null);
            if(cursor!=null){
                // The header is added even for an empty table, in which case the list shows only
                // the header.
                myAttendance.add(new AttendanceClass("Absent Date", "Day"));
                // On an empty cursor isAfterLast is true right away, so the loop body never runs.
                cursor.moveToFirst();
                while(cursor.isAfterLast()==false) {
                    String date = cursor.getString(0);
                    String day = cursor.getString(1);
                    myAttendance.add(new AttendanceClass(date, day));
                    // A new adapter is set on each pass; each wraps the same list, so the one set
                    // last shows every row.
                    populateListView();
                    registerClickCallback();
                    cursor.moveToNext();
                }
            }
        }
        private void populateListView() {
            ArrayAdapter<AttendanceClass> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }
        private void registerClickCallback() {
        }
        /**
         * Same rendering as the online adapter, reading date and day from myAttendance.
         */
        private class MyListAdapter extends ArrayAdapter<AttendanceClass> {
            public MyListAdapter() {
                super(getActivity(), R.layout.item_view, myAttendance);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = convertView;
                if (itemView == null) {
                    itemView = getActivity().getLayoutInflater().inflate(R.layout.item_view, parent, false);
                }
                AttendanceClass currentAttendance = myAttendance.get(position);
                TextView textView = (TextView) itemView.findViewById(R.id.txtAbsentdates);
                textView.setText(currentAttendance.getAbsentdates());
                TextView textView1 = (TextView) itemView.findViewById(R.id.txtAbsentday);
                textView1.setText(currentAttendance.getAbsentDay());
                return itemView;
            }
        }
    }
    /***************************************Load Total,present,and absent days **************************************/
    private class LoadAttendanceJS extends AsyncTask<String, String, String> {
        String resultedData=null;
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String... args) {
            try {
                SharedPreferences sp=getActivity().getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
                id=sp.getString("idKey",null);
                String realUrl = "http://api.school.example/Classes.asmx/GetStudentAttendance?id="+id+"&&session=";
                resultedData=jsonparser.getJSON(realUrl);
            }
            catch(Exception e){
                resultedData = "There's an error, that's all I know right now.. :(";
            }
            return resultedData;
        }

        @Override
        protected void onPostExecute(String args) {
            // Hides the spinner shown by LoadJS, whichever task finishes first.
            webservicePG.setVisibility(View.INVISIBLE);
            try {
                String responseStr = resultedData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ").replace(
                        "<string xmlns=\"http://tempuri.org/\">", " ").replace("</string>", " ");
                JSONArray jsonarray=new JSONArray(responseStr);
                // Only the first array element is read; ActiveStudent, PresentStudent and
                // AbsentStudent fill total, present and absent.
                txtvTotal.setText(jsonarray.getJSONObject(0).getString("ActiveStudent"));
                txtvPresent.setText(jsonarray.getJSONObject(0).getString("PresentStudent"));
                txtvAbsent.setText(jsonarray.getJSONObject(0).getString("AbsentStudent"));
                // The cache is replaced only after all three keys have been read, so a failed
                // response leaves the old row in place.
                db.execSQL("DROP TABLE IF EXISTS StudentAttendanceMain");
                db.execSQL("CREATE TABLE IF NOT EXISTS StudentAttendanceMain(TotalDays VARCHAR(500),PresentDays VARCHAR(500),AbsentDays VARCHAR(500));");
                // Stored in column order, which the offline branch reads back by index 0 to 2.
                db.execSQL("INSERT INTO StudentAttendanceMain VALUES(?,?,?);", new Object[]{jsonarray.getJSONObject(0).getString("ActiveStudent"),
                        jsonarray.getJSONObject(0).getString("PresentStudent"),jsonarray.getJSONObject(0).getString("AbsentStudent")});
            }
            catch(Exception e){

            }

        }
    }
    /***************************************Load Student Details(Photo,class,name,session) **************************************/
    private class LoadJS extends AsyncTask<String, String, String> {
        String resultedData=null;
        protected void onPreExecute() {
            // Shown on the UI thread before the details request starts.
            webservicePG.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String... args) {
            try {
                SharedPreferences sp=getActivity().getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
                id=sp.getString("idKey",null);
                String realUrl = "http://api.school.example/Classes.asmx/GetStudentDetails?id="+id;
                resultedData=jsonparser.getJSON(realUrl);
            }
            catch(Exception e){
                resultedData = "There's an error, that's all I know right now.. :(";
            }
            return resultedData;
        }

        @Override
        protected void onPostExecute(String args) {
            try {
                String responseStr = resultedData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ").replace(
                        "<string xmlns=\"http://tempuri.org/\">", " ").replace("</string>", " ");
                JSONArray jsonarray=new JSONArray(responseStr);
                // For example course_name "5", section "A" and session "S1" give "5-A (S1)"; the
                // offline path builds its text from ClassKey instead.
                String ClassAndsection=jsonarray.getJSONObject(0).getString("course_name")+ "-"+jsonarray.getJSONObject(0).getString("section");
                txtName.setText(jsonarray.getJSONObject(0).getString("Name"));
                txtClass.setText(ClassAndsection+ " ("+jsonarray.getJSONObject(0).getString("session")+")");
                // The image field is a file name appended to the photo base path.
                String img="http://portal.school.example/StudentInfo/StudentImages/"+jsonarray.getJSONObject(0).getString("image");
                // Loading through the application context ties the request to the application, and
                // the logo shows while the photo downloads.
                Glide.with(getActivity().getApplicationContext())
                        .load(img)
                        .placeholder(R.drawable.logo)
                        .crossFade()
                        .into(imgStudent);
            }
            catch(Exception e){

            }

        }
    }


}
