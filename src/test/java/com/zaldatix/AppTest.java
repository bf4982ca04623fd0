/*
 * Gives each test a local HTTPS server and helpers for driving a Robolectric app. Before each
 * test, AsyncTask work is made to run inline and the server starts; after each test, the server
 * stops. The handler parses each request body, records it in sent and answers from replies. A test
 * therefore fills replies first, drives the UI with click, type, tab and drawer, then reads sent
 * through request and the screen through text, snackbar and dialogShows. The fixtures OFFERS,
 * MEMBER and earned build JSON replies, and dashboard seeds the preferences of a logged-in member
 * before it builds the activity.
 */
package com.zaldatix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zaldatix.activties.Dashboard;
import com.zaldatix.activties.MainActivity;
import com.zaldatix.utilities.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app under Robolectric against the test's own web service over TLS on 127.0.0.1:443
 * (stubs/tls/), which the hosts file of stubs/ points the app's host names at. It answers each
 * "method" with the reply that the test sets and keeps what the app sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Reply bodies keyed by the request's "method", or by the last path segment for bodies that
     * are not JSON; a key not found here is answered with "{}".
     */
    protected final Map<String, String> replies = new HashMap<String, String>();
    /**
     * Every parsed request, oldest first. It is a copy-on-write list because the server's thread
     * adds to it while the test thread iterates it.
     */
    protected final List<JSONObject> sent = new CopyOnWriteArrayList<JSONObject>();
    private HttpsServer server;

    @Before
    public void runTasksInline() {
        // Runs each AsyncTask's background work on the calling thread, so a request has reached
        // the server by the time a click returns. Results still come back through the main looper
        // and appear only after idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Before
    public void startServer() throws Exception {
        // A backlog of 0 leaves the queue length to the system default.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", exchange -> {
            String reply = "{}";
            try {
                // A body that is not JSON, or JSON without a "method" string, throws JSONException
                // and goes to the path-based lookup below.
                JSONObject request = new JSONObject(read(exchange.getRequestBody()));
                sent.add(request);
                reply = replies.getOrDefault(request.getString("method"), reply);
            } catch (JSONException e) {
                // not the app's web service: answered by the last part of the path
                String path = exchange.getRequestURI().getPath();
                // Keeps the text after the last slash, e.g. a path ending in "/list/top" gives the
                // key "top".
                reply = replies.getOrDefault(path.substring(path.lastIndexOf('/') + 1), reply);
            }
            // The header needs the byte length, which differs from the character count when a
            // reply has non-ASCII text.
            byte[] bytes = reply.getBytes("UTF-8");
            // The status is 200 even for the "{}" default, so an unset reply reaches the app as an
            // empty success.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            // Closing completes the exchange and frees the connection for the next request.
            exchange.close();
        });
        server.start();
    }

    /** The key and certificate of stubs/tls/. */
    private static SSLContext tls() throws Exception {
        // Uses the trust store named by the JVM properties as the server's key store, with one
        // password for both the file and the key. Both properties must be set, or this line or the
        // load fails.
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(System.getProperty("javax.net.ssl.trustStore")), password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are given, so the server presents its certificate and does not check
        // clients; null randomness selects the default source.
        tls.init(keyManagers.getKeyManagers(), null, null);
        return tls;
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies 4 KB at a time until read signals the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** The last request of that method that reached the server. */
    protected JSONObject request(String method) {
        // Scans from the newest entry backwards, so a method sent several times returns its latest
        // request; returns null when the method was never sent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            // optString gives "" for requests without a method, so those never match a named
            // method.
            if (sent.get(i).optString("method").equals(method)) {
                return sent.get(i);
            }
        }
        return null;
    }

    protected static void idle() {
        // Runs every task already due on the paused main looper, including posted AsyncTask
        // results and UI updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Tries at most 300 rounds of idling plus a 10 ms sleep, about three seconds, for work
        // that finishes off the main looper. The final assertion fails the test if the condition
        // never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idles after the click so the work its handler posted has run before the test checks
        // anything.
        idle();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The view of the fragment on top of that container. */
    protected static View top(FragmentActivity activity, int container) {
        // Throws a NullPointerException when no fragment sits in that container.
        return activity.getSupportFragmentManager().findFragmentById(container).getView();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void tab(Dashboard dashboard, String tag) {
        ((TabHost) dashboard.findViewById(R.id.tabhost)).setCurrentTabByTag(tag);
        idle();
    }

    protected static void drawer(Dashboard dashboard, int item) {
        ((NavigationView) dashboard.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** The text of the newest snackbar on screen, or null. */
    protected static String snackbar(Activity activity) {
        // Idles first so a snackbar posted by the last action is attached before the search.
        idle();
        return newest(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
    }

    private static String newest(View view, int id) {
        // Walks the tree depth-first, and a later match overwrites an earlier one. The result is
        // therefore the last match in child order, which is normally the most recently added
        // snackbar. The view with that id must be a TextView.
        String found = view.getId() == id ? ((TextView) view).getText().toString() : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String inChild = newest(((ViewGroup) view).getChildAt(i), id);
            found = inChild != null ? inChild : found;
        }
        return found;
    }

    /** Whether a dialog on screen shows that message. */
    protected static boolean dialogShows(String text) {
        idle();
        // The shadow's list keeps dialogs that were dismissed, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null && text.equals(message.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    protected static String json(String singleQuoted) {
        // Lets fixtures be written with single quotes. An apostrophe inside a value would also
        // become a double quote, so values must not contain one.
        return singleQuoted.replace('\'', '"');
    }

    /** Five offers as the web service lists them. */
    protected static final String OFFERS;

    static {
        StringBuilder offers = new StringBuilder();
        for (int i = 1; i <= 5; i++) {
            // Offer i gets id "i", name "App i", description "Install i" and price "i00". For
            // example, offer 4 costs "400", which the tests read as R$ 400.00, and its app_id ends
            // in "app4".
            offers.append(i > 1 ? "," : "").append(String.format("{'id':'%d','type':'app','name':'App %d','image':'a%d.png',"
                    + "'description':'Install %d','price':'%d00','url':'http://offers.example/go/%d','app_id':'com.example.app%d'}",
                    i, i, i, i, i, i, i));
        }
        OFFERS = json("[" + offers + "]");
    }

    /**
     * A reply carrying a member account together with the five offers; DashboardTest uses it as
     * the profile_update answer.
     */
    protected static final String MEMBER = json("{'resp':{'id':'42','username':'Ann','email':'ann@example.com',"
            + "'paypal_email':'ann@pay.example','photo':'','phone':'555','code':'ANN42','offer':" + OFFERS
            + ",'earn_money':{'invited_earn':300,'shareoffers_earn':200,'paidpoints':100}}}");

    /**
     * The arguments fill invited_earn, shareoffers_earn, paidpoints and totalcount in that order,
     * e.g. earned(0, 900, 0, 3).
     */
    protected static String earned(int invited, int own, int paid, int count) {
        return json(String.format("{'resp':{'invited_earn':%d,'shareoffers_earn':%d,'paidpoints':%d,'totalcount':%d}}",
                invited, own, paid, count));
    }

    protected static MainActivity start() {
        // setup drives the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The last Dashboard that dashboard() started, to close it. */
    protected static ActivityController<Dashboard> screen;

    /** The Dashboard of a member who is logged in with that balance. */
    protected static Dashboard dashboard(int balance) {
        Context context = RuntimeEnvironment.getApplication();
        // The preferences are written before the activity is built, so its creation reads a
        // logged-in member.
        Utilities.saveValueToSharedPreference("is_logged_in", true, context);
        Utilities.saveValueToSharedPreference("user_id", "42", context);
        Utilities.saveValueToSharedPreference("user_name", "Ann", context);
        Utilities.saveValueToSharedPreference("email", "ann@example.com", context);
        Utilities.saveValueToSharedPreference("code", "ANN42", context);
        // Stores the offers so the screens have them even when the server answers get_offers with
        // "{}".
        Utilities.saveValueToSharedPreference("offers_array", OFFERS, context);
        Utilities.saveValueToSharedPreference("balance", balance, context);
        // Kept in screen so a test can destroy this activity while a reply is still pending.
        screen = Robolectric.buildActivity(Dashboard.class).setup();
        idle();
        return screen.get();
    }

    protected static Intent started(Activity activity) {
        // Removes and returns the oldest start still queued, or null. Calling it once drains an
        // earlier start, so the next call sees a newer one.
        return shadowOf(activity).getNextStartedActivity();
    }
}
