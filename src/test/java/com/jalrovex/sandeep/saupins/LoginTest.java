package com.jalrovex.sandeep.saupins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.iid.FirebaseInstanceId;

import android.widget.ListView;

import org.junit.Test;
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
        await(() -> service.requests.contains("http://api.school.example/Classes.asmx/UpdateMobileid?studentid=11&Mobileid="
                + FirebaseInstanceId.getInstance().getToken()));
    }
}
