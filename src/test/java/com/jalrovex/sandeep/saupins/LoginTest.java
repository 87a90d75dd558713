/*
 * Covers logging in. A parent lands on Notifications with the child shown in the drawer header and
 * registers the device token, a teacher reaches the dashboard and logs out, and empty, wrong and
 * offline attempts are each refused with their own toast.
 */
package com.jalrovex.sandeep.saupins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
    @Test
    public void parentLogsInToNotificationsWithChildInDrawerHeader() throws Exception {
        MainActivity main = loginParent();
        assertEquals("Aarav Sharma", text(main, R.id.username));
        assertEquals("V-A", text(main, R.id.studentclass));
        ListView list = list(main);
        assertEquals("Notifications", main.getTitle().toString());
        assertEquals("Parent-teacher meeting", text(list, 0, R.id.txtHeading));
        // Registration uses the child's id 11 and the current Firebase token and is sent in the
        // background after login, so it is polled.
        await(() -> service.requests.contains("http://api.school.example/Classes.asmx/UpdateMobileid?studentid=11&Mobileid="
                + FirebaseInstanceId.getInstance().getToken()));
    }

    @Test
    public void teacherLogsInToDashboardAndOut() throws Exception {
        final LoginActivity login = typeLogin("mverma", "teacher123");
        await(() -> login.isFinishing());
        TeacherDashboard dashboard = next(login, TeacherDashboard.class);
        assertEquals("Meena Verma", text(dashboard, R.id.txtTeacherName));
        dashboard.findViewById(R.id.btnLogout).performClick();
        next(dashboard, LoginActivity.class);
        // A fresh MainActivity after the teacher logs out must open LoginActivity again, so the
        // teacher's login was not kept.
        next(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
    }

    @Test
    public void refusesEmptyAndWrongInputs() throws Exception {
        LoginActivity login = typeLogin("rsharma", "");
        assertEquals("Enter user name and password", ShadowToast.getTextOfLatestToast());
        // An empty password is refused before any request reaches the service.
        assertTrue(service.requests.isEmpty());

        login = typeLogin("rsharma", "wrong");
        await(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves the screen open, and the offline attempt below reuses that
        // screen.
        assertFalse(login.isFinishing());

        offline();
        typeLogin(login, "rsharma", "parent123");
        // Offline, the refusal comes before any request, so the toast is there at once without
        // await.
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }
}
