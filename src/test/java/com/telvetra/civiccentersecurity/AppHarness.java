/*
 * Base for the app's Robolectric tests. It picks a free port once per JVM, points the app's server
 * setting at it, and starts a new ApiServer on that port before each test, stopping it after.
 * Background server calls queue on a paused executor in place of AsyncTask's own, so nothing runs
 * until await drains both that executor and the main looper. The helpers start the activity, click
 * views, menu items and dialog buttons (each followed by await) and read text back. call and
 * callAsAdmin post straight to the server to set up or check its state.
 */
package com.telvetra.civiccentersecurity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.telvetra.civiccentersecurity.settings.Credentials;
import com.telvetra.civiccentersecurity.standin.ApiServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app in Robolectric against the stand-in API server, with fresh server state for each
 * test, and drives it as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    /**
     * Used both to save credentials on the device and to sign direct admin calls to the server.
     */
    public static final String ADMIN_EMAIL = "admin@example.org";
    public static final String ADMIN_PASSWORD = "changeme";

    // The server setting is read once, when Server is first loaded, so the port is fixed here.
    private static final int PORT = freePort();

    static {
        // Set in a static block so the value is in place before any test touches Server.
        System.setProperty("civiccentersecurity.server", "http://127.0.0.1:" + PORT + "/api/v2/");
    }

    protected ApiServer server;
    protected PausedExecutorService executor;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // A new server for each test, so messages, tokens and settings from one test do not carry
        // into the next.
        server = ApiServer.start(PORT);
        executor = new PausedExecutorService();
        // AsyncTask work now waits in this executor instead of running at once, and await decides
        // when it runs.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Starts MainActivity as the launcher does and waits for its server calls.
     */
    protected MainActivity startApp() {
        return startApp(MainActivity.class);
    }

    protected MainActivity startApp(Class<? extends MainActivity> activityClass) {
        // setup() takes the activity through create, start and resume, and onCreate fires its
        // server calls on the way.
        activity = Robolectric.buildActivity(activityClass).setup().get();
        await();
        return activity;
    }

    /**
     * Runs the queued server calls and the UI work they post, until none is left.
     */
    protected void await() {
        // A server call can post UI work that starts another call, so the loop repeats until
        // runAll finds nothing queued. The looper is idled first in each pass, so work posted by
        // the last pass also runs.
        do {
            shadowOf(getMainLooper()).idle();
        } while (executor.runAll() > 0);
    }

    /**
     * Each action ends with await, so assertions see the result of any server call it set off.
     */
    protected void clickMenu(int id) {
        shadowOf(activity).clickMenuItem(id);
        await();
    }

    protected void click(int id) {
        click(activity.findViewById(id));
    }

    protected void click(View view) {
        view.performClick();
        await();
    }

    protected void answerDialog(int button) {
        // Takes the newest dialog, so the action that opens it must come just before.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        await();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected Fragment shownFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected void saveAdminCredentials() {
        Credentials.saveCredentials(RuntimeEnvironment.getApplication(), ADMIN_EMAIL, ADMIN_PASSWORD);
    }

    /**
     * Calls the stand-in server directly with field name and value pairs.
     */
    protected String call(String path, Object... fields) throws Exception {
        List<Pair> params = new ArrayList<>();
        // Fields come as name, value, name, value. For example, ("message", "x") gives one pair,
        // and an odd count makes fields[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            params.add(new Pair<Object, Object>(fields[i], fields[i + 1]));
        }
        return UrlHelper.callURL(server.getAddress() + path, params, "POST");
    }

    protected String callAsAdmin(String path, Object... fields) throws Exception {
        // Copies the four credential entries into a longer array, then puts the caller's fields
        // after them. Two fields give an array of six.
        Object[] all = Arrays.copyOf(new Object[] {"email", ADMIN_EMAIL, "password", ADMIN_PASSWORD}, 4 + fields.length);
        System.arraycopy(fields, 0, all, 4, fields.length);
        return call(path, all);
    }

    private static int freePort() {
        // Port 0 has the OS pick a free port, and closing the socket releases it for the server.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
