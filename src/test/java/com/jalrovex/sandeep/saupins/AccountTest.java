/*
 * Checks the change-password and change-session screens of a logged-in parent, opened from the
 * drawer, against the web service that AppTest starts for each test. The password tests fill the
 * three fields and click through changePassword, then read the latest toast. Refusals made before
 * any request can be read at once, while answers that need the server are polled with await. The
 * session test goes from the session list into Profile and back, then checks that Messages and
 * Periodic Test show the rows of the session it picked.
 */
package com.jalrovex.sandeep.saupins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {
    /**
     * Sets old, new and confirm in that order and clicks without waiting or idling the looper, so
     * a caller reads the toast directly for checks made before a request, and polls for answers
     * from the server.
     */
    static void changePassword(MainActivity main, String old, String fresh, String again) {
        ((EditText) main.findViewById(R.id.edtOldPassword)).setText(old);
        ((EditText) main.findViewById(R.id.edtNewPassword)).setText(fresh);
        ((EditText) main.findViewById(R.id.edtConfirmPassword)).setText(again);
        main.findViewById(R.id.btnChangePassword).performClick();
    }

    @Test
    public void changePasswordRefusesEmptyMismatchedAndWrongOld() throws Exception {
        MainActivity main = loginParent();
        tapDrawer(main, "Change Password");
        assertEquals("Change Password", main.getTitle().toString());
        changePassword(main, "parent123", "", "");
        assertEquals("Please fill all the fields", ShadowToast.getTextOfLatestToast());
        changePassword(main, "parent123", "newpass1", "newpass2");
        assertEquals("New passwords do not match", ShadowToast.getTextOfLatestToast());
        // Both refusals above must happen before any request, so no URL recorded by the service
        // may mention ChangePassword.
        assertTrue(service.requests.stream().noneMatch(url -> url.contains("ChangePassword")));
        changePassword(main, "wrong", "newpass1", "newpass1");
        // Only the service can tell that the old password is wrong, so this toast arrives later
        // and is polled.
        await(() -> "Old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        MainActivity main = loginParent();
        tapDrawer(main, "Change Password");
        // The space and ampersand check that the password is stored verbatim under PasswordKey
        // and, after logout, is accepted by the service exactly as typed.
        changePassword(main, "parent123", "new pass&1", "new pass&1");
        await(() -> "Password changed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new pass&1", main.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("PasswordKey", null));

        tapDrawer(main, "Log Out");
        // After logout the old password must be refused by the service, which proves the change
        // reached it.
        final LoginActivity login = typeLogin(next(main, LoginActivity.class), "rsharma", "parent123");
        await(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
        typeLogin(login, "rsharma", "new pass&1");
        // LoginActivity finishes only on success, and next then confirms that it started
        // MainActivity.
        await(() -> login.isFinishing());
        next(login, MainActivity.class);
    }

    @Test
    public void changeSessionShowsThatSessionsRows() throws Exception {
        MainActivity main = loginParent();
        tapDrawer(main, "Change Session");
        ListView list = list(main);
        assertEquals("Change Session", main.getTitle().toString());
        // The current session is the first row and is marked -Selected, while the other row's
        // marker is empty.
        assertEquals("2026-2027", text(list, 0, R.id.txtName));
        assertEquals("-Selected", text(list, 0, R.id.textview6));
        assertEquals("2025-2026", text(list, 1, R.id.txtName));
        assertEquals("", text(list, 1, R.id.textview6));
        tapRow(list, 1);
        assertEquals("Profile", main.getTitle().toString());
        // Back from Profile returns to the session list, which must still hold both rows.
        main.onBackPressed();
        assertEquals(2, list(main).getAdapter().getCount());

        tapDrawer(main, "Messages");
        list = list(main);
        // With 2025-2026 picked, Messages has one row where DrawerTest sees two for the default
        // session, so the lists follow the chosen session.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Winter break ends on 20 January.", text(list, 0, R.id.txtDescription));
        tapDrawer(main, "Periodic Test");
        list = list(main);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("English", text(list, 0, R.id.txtHeading));
    }
}
