/*
 * Checks the gallery, homework, documents and finance lists of the logged-in parent against the
 * service's sample rows. It also checks that homework follows the child picked in Switch Child,
 * and that finance opens both from the drawer and from the attendance screen's button. The last
 * test turns the network off once and expects each of the four items to give the same warning.
 */
package com.jalrovex.sandeep.saupins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ListScreensTest extends AppTest {
    @Test
    public void galleryListsPicturesOfTheSession() throws Exception {
        MainActivity main = loginParent();
        tapDrawer(main, "Gallery");
        ListView list = list(main);
        assertEquals("Gallery", main.getTitle().toString());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Science Fair", text(list, 1, R.id.txtHeading));
        // Images are fetched from the portal host in the background, so the request for the second
        // picture is polled.
        await(() -> service.requests.contains("http://portal.school.example/Gallery/fair.jpg"));
    }

    @Test
    public void homeworkListsTheChildsAndTheOtherChildsAfterSwitch() throws Exception {
        MainActivity main = loginParent();
        tapDrawer(main, "Homework");
        ListView list = list(main);
        assertEquals("Homework", main.getTitle().toString());
        assertEquals("Mathematics", text(list, 0, R.id.txtHeading));
        assertEquals("Exercise 7.2, questions 1 to 10.", text(list, 0, R.id.txtDescription));

        tapDrawer(main, "Switch Child");
        // Row 1 is the second child, so Homework must then show only that child's single entry.
        tapRow(list(main), 1);
        tapDrawer(main, "Homework");
        list = list(main);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Hindi", text(list, 0, R.id.txtHeading));
    }

    @Test
    public void documentsOpenTheTappedOne() throws Exception {
        MainActivity main = loginParent();
        tapDrawer(main, "Documents");
        ListView list = list(main);
        assertEquals("Documents", main.getTitle().toString());
        assertEquals("Bus pass", text(list, 1, R.id.txtHeading));
        tapRow(list, 1);
        Intent document = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, document.getAction());
        assertEquals("http://portal.school.example/Documents/buspass-A100.pdf", document.getDataString());
    }

    @Test
    public void financeFromDrawerAndAttendance() throws Exception {
        MainActivity main = loginParent();
        tapDrawer(main, "Finance");
        ListView list = list(main);
        assertEquals("Finance", main.getTitle().toString());
        assertEquals("April - June", text(list, 0, R.id.txtHeading));
        assertEquals("10/04/2026", text(list, 0, R.id.txtDate));
        // Each row joins the amount with its status: the paid 5000 for April to June, and the 5250
        // still due that PayNow offers to pay.
        assertEquals("5000 - Paid", text(list, 0, R.id.txtDescription));
        assertEquals("5250 - Due", text(list, 1, R.id.txtDescription));

        tapDrawer(main, "Attendance");
        main.findViewById(R.id.btnFinance).performClick();
        list = list(main);
        assertEquals("Finance", main.getTitle().toString());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void offlineEachSaysSo() throws Exception {
        MainActivity main = loginParent();
        offline();
        for (String item : new String[]{"Gallery", "Homework", "Documents", "Finance"}) {
            // Clearing toasts first means each check sees only this item's warning, not one left
            // by the previous item.
            ShadowToast.reset();
            tapDrawer(main, item);
            // The item's name is the assertion message, so a failure names the screen.
            assertEquals(item, "Check Internet Connection", ShadowToast.getTextOfLatestToast());
        }
    }
}
