/*
 * Checks that Periodic Test lists each subject with its initial, and that tapping a subject opens
 * PeriodicTestDetails titled with that subject and listing its tests with maximum and obtained
 * marks.
 */
package com.jalrovex.sandeep.saupins;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;

public class PeriodicTestTest extends AppTest {
    @Test
    public void subjectsOpenTheirMarks() throws Exception {
        MainActivity main = loginParent();
        tapDrawer(main, "Periodic Test");
        ListView subjects = list(main);
        assertEquals("Periodic Test", main.getTitle().toString());
        assertEquals("M", text(subjects, 0, R.id.txtSubject));
        assertEquals("Mathematics", text(subjects, 0, R.id.txtHeading));

        tapRow(subjects, 0);
        PeriodicTestDetails details = next(main, PeriodicTestDetails.class);
        ListView marks = list(details);
        assertEquals("Mathematics", details.getTitle().toString());
        assertEquals(2, marks.getAdapter().getCount());
        assertEquals("Periodic Test 2", text(marks, 1, R.id.txtHeading));
        assertEquals("Maximum marks: 25", text(marks, 1, R.id.txtDate));
        assertEquals("Marks: 19", text(marks, 1, R.id.txtDescription));

        // The subject list stays on MainActivity, so the second tap starts a new details screen,
        // which next takes off the queue.
        tapRow(subjects, 1);
        details = next(main, PeriodicTestDetails.class);
        marks = list(details);
        assertEquals("Science", details.getTitle().toString());
        assertEquals(1, marks.getAdapter().getCount());
        assertEquals("Marks: 24", text(marks, 0, R.id.txtDescription));
    }
}
