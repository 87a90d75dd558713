/*
 * Drives the parent's drawer items end to end against the service's sample data: attendance totals
 * and absences, messages online and then offline, switching child, paying the due instalment, the
 * results page, and logging out. attendance and absences are also used by ProfileTest as the fixed
 * expectations for the first child's attendance screen. Requests are checked against
 * service.requests, and links handed to a browser or web view are checked through the intents that
 * the app starts.
 */
package com.jalrovex.sandeep.saupins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DrawerTest extends AppTest {
    static ListView attendance(MainActivity main) throws InterruptedException {
        tapDrawer(main, "Attendance");
        return absences(main);
    }

    static ListView absences(MainActivity main) throws InterruptedException {
        final ListView list = (ListView) main.findViewById(R.id.listView);
        // Waiting for the absent count rather than just an adapter makes sure the data has
        // arrived. The list has four rows because row 0 holds the column titles and rows 1 to 3
        // hold the 3 absences, and 120 total minus 3 absent gives the 117 present.
        await(() -> list.getAdapter() != null && text(main, R.id.txtvabsent).equals("3"));
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("120", text(main, R.id.txtvAttenedence));
        assertEquals("117", text(main, R.id.txPresent));
        assertEquals("Absent Date", text(list, 0, R.id.txtAbsentdates));
        assertEquals("Day", text(list, 0, R.id.txtAbsentday));
        assertEquals("03/08/2026", text(list, 1, R.id.txtAbsentdates));
        assertEquals("Monday", text(list, 1, R.id.txtAbsentday));
        return list;
    }

    @Test
    public void attendanceShowsTheChildAndAbsences() throws Exception {
        MainActivity main = loginParent();
        attendance(main);
        // The child's name is filled in apart from the counts, so it needs its own wait.
        await(() -> text(main, R.id.tvname).equals("Aarav Sharma"));
        assertEquals("V-A (2026-2027)", text(main, R.id.tvclass));
        // btnDetails shows Profile in the same activity, and back must return to an attendance
        // screen with the same figures.
        main.findViewById(R.id.btnDetails).performClick();
        ProfileTest.awaitProfile(main, "Aarav Sharma");
        main.onBackPressed();
        absences(main);
    }

    @Test
    public void messagesOnlineThenOffline() throws Exception {
        MainActivity main = loginParent();
        // The second pass runs after offline(), so both passes must show the same two messages,
        // the first from the service and the second without a network.
        for (int visit = 0; visit < 2; visit++) {
            tapDrawer(main, "Messages");
            ListView list = list(main);
            assertEquals("Messages", main.getTitle().toString());
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("Circular", text(list, 0, R.id.txtHeading));
            assertEquals("School closes early on Friday.", text(list, 0, R.id.txtDescription));
            offline();
        }
        // At least one messages request must have reached the service, which proves the first pass
        // was online.
        assertTrue(service.requests.stream().anyMatch(url -> url.startsWith("https://api.school.example/classes.asmx/GetStudentAllMessages?")));
    }

    @Test
    public void switchChildMarksTheCurrentAndStoresTheOther() throws Exception {
        MainActivity main = loginParent();
        // Attendance and Messages are visited first so that their tables exist in Studentdb before
        // the switch.
        attendance(main);
        tapDrawer(main, "Messages");
        list(main);
        tapDrawer(main, "Switch Child");
        ListView list = list(main);
        assertEquals("Aarav Sharma", text(list, 0, R.id.txtName));
        assertEquals("-Selected", text(list, 0, R.id.textview6));
        assertEquals("", text(list, 1, R.id.textview6));
        tapRow(list, 1);
        // idKey now holds the second child's id, 12, while the first child's requests carried 11.
        assertEquals("12", main.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("idKey", null));
        assertEquals("Profile", main.getTitle().toString());
        SQLiteDatabase db = main.openOrCreateDatabase("Studentdb", Context.MODE_PRIVATE, null);
        // Switching must drop both cached tables, so the other child is never shown the first
        // child's attendance or messages.
        assertEquals(0, db.rawQuery("SELECT name FROM sqlite_master WHERE name IN ('StudentAttendanceMain', 'studentmessages')", null).getCount());
        assertTrue(service.requests.contains("https://api.school.example/classes.asmx/AllChildDetails?id=11"));
        main.onBackPressed();
        list = list(main);
        assertEquals(2, list.getAdapter().getCount());
        // Back on the list, the -Selected marker has moved to the second row.
        assertEquals("-Selected", text(list, 1, R.id.textview6));
    }

    @Test
    public void payNowShowsTheUnpaidInstalmentAndPays() throws Exception {
        MainActivity main = loginParent();
        tapDrawer(main, "Pay Now");
        PayNow payNow = next(main, PayNow.class);
        // The fee of 5000 plus the fine of 250 gives the 5250 total in editText8, so waiting on it
        // shows that the instalment has loaded.
        await(() -> text(payNow, R.id.editText8).equals("5250"));
        assertEquals("July - September", text(payNow, R.id.editText));
        assertEquals("10/07/2026", text(payNow, R.id.editText2));
        assertEquals("5000", text(payNow, R.id.editText4));
        assertEquals("250", text(payNow, R.id.editText6));

        // button4 hands the challan link for student 11 to an outside viewer instead of loading it
        // in the app.
        payNow.findViewById(R.id.button4).performClick();
        Intent challan = shadowOf(payNow).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, challan.getAction());
        assertEquals("http://portal.campus.example/DownloadChallan.aspx?Data=11", challan.getDataString());

        payNow.findViewById(R.id.button3).performClick();
        Paynowwebview pay = next(payNow, Paynowwebview.class);
        WebView web = (WebView) pay.findViewById(R.id.webView);
        assertEquals("https://portal.campus.example/PayNow.aspx?student_id=11", shadowOf(web).getLastLoadedUrl());
        // A page start on the success URL alone must toast, finish the web view and reopen PayNow.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://portal.campus.example/success.aspx", null);
        assertEquals("Payment Successfull!", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        next(pay, PayNow.class);
    }

    @Test
    public void examinationAndClassTestOpenTheResultsPage() throws Exception {
        MainActivity main = loginParent();
        // Both items must open the same results URL for student 11.
        for (String item : new String[]{"Examination", "Class Test"}) {
            tapDrawer(main, item);
            Intent results = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, results.getAction());
            assertEquals("http://portal.school.example/ExaminationReults.aspx?Param=11", results.getDataString());
        }
    }

    @Test
    public void logOutClearsTheTokenAndKeys() throws Exception {
        MainActivity main = loginParent();
        // Logout is tapped only once the token has been registered, so the delete request checked
        // below follows a finished registration.
        await(() -> service.requests.stream().anyMatch(url -> url.contains("UpdateMobileid")));
        tapDrawer(main, "Log Out");
        next(main, LoginActivity.class);
        assertNull(main.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("idKey", null));
        // The delete request carries the same student id and Firebase token as the registration
        // and is sent in the background, so it is polled.
        await(() -> service.requests.contains("http://api.school.example/Classes.asmx/DeleteMobileid?studentid=11&Mobileid="
                + FirebaseInstanceId.getInstance().getToken()));
        assertNull(main.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("PasswordKey", null));
    }
}
