/*
 * Checks the Profile screen reached from the floating button, from the attendance details button
 * and after a child switch. It also checks the toolbar's notifications item, and what a
 * MainActivity restarted offline shows: data stored by earlier visits, or a warning when nothing
 * was stored. DrawerTest uses awaitProfile as well.
 */
package com.jalrovex.sandeep.saupins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {
    static void awaitProfile(final MainActivity main, String name) throws InterruptedException {
        // txtName exists only once the profile is shown, so the null check keeps the poll from
        // throwing before then.
        await(() -> main.findViewById(R.id.txtName) != null && text(main, R.id.txtName).equals(name));
        assertEquals("Profile", main.getTitle().toString());
    }

    @Test
    public void notificationsItemShowsThemAgain() throws Exception {
        MainActivity main = loginParent();
        tapDrawer(main, "Messages");
        list(main);
        shadowOf(main).clickMenuItem(R.id.action_notifications);
        ListView list = list(main);
        assertEquals("Notifications", main.getTitle().toString());
        assertEquals("Annual day", text(list, 1, R.id.txtHeading));
        assertEquals("02/12/2026", text(list, 1, R.id.txtDate));
    }

    @Test
    public void profileFromFabAttendanceDetailsAndSwitchChild() throws Exception {
        MainActivity main = loginParent();
        main.findViewById(R.id.fab).performClick();
        awaitProfile(main, "Aarav Sharma");
        assertTrue(text(main, R.id.txtDetails).contains("Admission No: A100"));

        tapDrawer(main, "Attendance");
        main.findViewById(R.id.btnDetails).performClick();
        awaitProfile(main, "Aarav Sharma");

        tapDrawer(main, "Switch Child");
        tapRow(list(main), 1);
        awaitProfile(main, "Diya Sharma");
        assertTrue(text(main, R.id.txtDetails).contains("Admission No: A205"));
    }

    @Test
    public void offlineAfterProfileStartsAndAttendanceShowsWhatTheLastVisitStored() throws Exception {
        MainActivity main = loginParent();
        main.findViewById(R.id.fab).performClick();
        awaitProfile(main, "Aarav Sharma");
        DrawerTest.attendance(main);
        offline();
        // A new MainActivity started offline must rebuild the header and the attendance figures
        // from what the earlier online visits stored.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Aarav Sharma", text(main, R.id.username));
        DrawerTest.attendance(main);
        assertEquals("Aarav Sharma", text(main, R.id.tvname));
    }

    @Test
    public void offlineWithNothingStoredWarnsInsteadOfCrashing() throws Exception {
        // Only the login happens before going offline, with no visit to Profile or Attendance,
        // which is the case the test calls nothing stored.
        loginParent();
        offline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // showedToast searches every toast shown, not just the latest one.
        assertTrue(ShadowToast.showedToast("No Internet connection"));
        tapDrawer(main, "Attendance");
        assertEquals("Check Internet Connection", ShadowToast.getTextOfLatestToast());
    }
}
