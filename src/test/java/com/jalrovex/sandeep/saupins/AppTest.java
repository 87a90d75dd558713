/*
 * Base class for the Robolectric tests. Before each test it starts a SchoolService from the SQL
 * and keystore under stubs/school, points the JVM's HTTP and HTTPS proxy properties at it and
 * installs its SSL socket factory, so the app's URL connections reach that service and are
 * recorded in service.requests. After each test it stops the service. The static helpers drive the
 * UI the way the subclasses need: logging in, opening drawer items, waiting for lists and reading
 * row text. Results that come back in the background must be polled with await, which idles the
 * main looper on each pass.
 */
package com.jalrovex.sandeep.saupins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import school.SchoolService;

/** Runs the app against a fresh stand-in web service (stubs/school) for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A new service is made for each test, so requests lists only what the current test caused.
     */
    SchoolService service;

    @Before
    public void startService() throws Exception {
        service = new SchoolService("stubs/school/school.sql", "stubs/school/school.p12");
        // Plain and secure traffic go to two different ports of the service.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(service.httpsProxyPort()));
        // Set in each @Before because the service, and with it its SSL context, is new for every
        // test.
        HttpsURLConnection.setDefaultSSLSocketFactory(service.ssl.getSocketFactory());
    }

    @After
    public void stopService() throws Exception {
        service.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds, idling the main looper before each check so that
        // callbacks posted from background work run; a condition that is already true returns
        // after one idle, without sleeping.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, ConnectivityManager reports no connection, and this lasts
        // for the rest of the test because nothing here restores it.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Starts the activity that {@code from} started last, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next recorded start off the activity's queue, so each start can be consumed
        // only once; with none left the intent is null and getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup carries the activity through create, start, resume and visible, so the returned
        // screen is live and holds the intent's extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches MainActivity with nobody logged in and logs in through the LoginActivity that it opens. */
    static LoginActivity typeLogin(String username, String password) {
        // Valid only while nobody is stored as logged in, as at the start of a test, because only
        // then does MainActivity open LoginActivity.
        return typeLogin(next(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class), username, password);
    }

    static LoginActivity typeLogin(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.edtUsername)).setText(username);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        // Clicks without waiting: the login screen's own checks toast at once, while the server's
        // answer needs await.
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    static MainActivity loginParent() throws InterruptedException {
        // rsharma with parent123 is the parent account in the service's sample data, and its first
        // child's id is 11 in the URLs that the tests check.
        final LoginActivity login = typeLogin("rsharma", "parent123");
        await(() -> login.isFinishing());
        return next(login, MainActivity.class);
    }

    /** Opens the drawer with the toolbar's button and taps the drawer's item of that title. */
    static void tapDrawer(MainActivity main, String title) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, which is where the navigation button
        // sits, and the assertion below then checks that the drawer really opened.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        // Child 0 of the NavigationView is its vertical column: the header first, then one
        // TextView per menu item, so the header never matches a title.
        ViewGroup rows = (ViewGroup) ((NavigationView) main.findViewById(R.id.nav_view)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row instanceof TextView && ((TextView) row).getText().toString().equals(title)) {
                row.performClick();
                // Idling lets the work started by the item's handler run before the caller
                // inspects the screen.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no drawer item " + title);
    }

    /** Waits for the list of the screen to fill, and returns it. */
    static ListView list(Activity activity) throws InterruptedException {
        // Idles first so that pending UI work is done before listView2 is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = (ListView) activity.findViewById(R.id.listView2);
        // A list counts as filled only once it has at least one row, so a screen whose list stays
        // empty times out here.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    static void tapRow(ListView list, int position) {
        // Builds the row view anew and passes the position as both the position and the id to the
        // item-click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(ListView list, int position, int viewId) {
        // Builds a new row view on each call rather than reading an attached child, so it works
        // for rows that are off screen too.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }
}
