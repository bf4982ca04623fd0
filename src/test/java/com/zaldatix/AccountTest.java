/*
 * Robolectric tests that drive MainActivity's sign-up, log-in and forgot-password forms against
 * the test server of AppTest. Each test sets the reply for a request method in replies, works the
 * form through the AppTest helpers, then checks the request sent, the message shown and the stored
 * session values. The Facebook test also routes the Graph API to the test server by installing a
 * URL stream handler factory and hands MainActivity a token result built by reflection.
 */
package com.zaldatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.zaldatix.activties.Dashboard;
import com.zaldatix.activties.MainActivity;
import com.zaldatix.fragments.LoginFragment;
import com.zaldatix.utilities.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    /**
     * The application context, whose preferences file holds the values the app stores.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The confirmation is a separate argument so a test can make it differ from the password;
     * "BOB7" is expected back as invitation_code.
     */
    private void fillSignUp(View form, String password, String confirm) {
        type(form, R.id.name, "Ann");
        type(form, R.id.email, "ann@example.com");
        type(form, R.id.password, password);
        type(form, R.id.password_confirm, confirm);
        type(form, R.id.invitation, "BOB7");
    }

    /**
     * Checks the stored values that the MEMBER reply must leave behind, that Dashboard was started
     * and that MainActivity is finishing.
     */
    private void assertLoggedInToDashboard(MainActivity main) {
        assertEquals("42", Utilities.getValueFromSharedPreference("user_id", "", app));
        assertEquals("ANN42", Utilities.getValueFromSharedPreference("code", "", app));
        assertEquals(400, Utilities.getValueFromSharedPreference("balance", 0, app));
        assertEquals(Dashboard.class.getName(), started(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /**
     * The already_have_account link on the sign-up form must put a LoginFragment on top of the
     * container.
     */
    private View openLogin(MainActivity main) {
        click(top(main, R.id.container), R.id.already_have_account);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
        return top(main, R.id.container);
    }

    @Test
    public void signUpStoresTheAccountAndOpensDashboardWithTheFirstDialog() throws Exception {
        replies.put("register", MEMBER);
        MainActivity main = start();
        View form = top(main, R.id.container);
        fillSignUp(form, "secret", "secret");
        ((CheckBox) form.findViewById(R.id.checkbox)).setChecked(true);
        click(form, R.id.register);

        JSONObject asked = request("register");
        assertEquals("ann@example.com", asked.getString("email"));
        assertEquals("BOB7", asked.getString("invitation_code"));
        assertLoggedInToDashboard(main);
        // Dashboard is built separately because Robolectric only records the started intent;
        // building it lets its first-run dialog show.
        Robolectric.buildActivity(Dashboard.class).setup();
        assertTrue(dialogShows(app.getString(R.string.task_dialog_text_first)));
    }

    @Test
    public void signUpFormChecksFieldsPasswordsTermsAndTheServersRefusal() {
        replies.put("register", json("{'msg':'This email is already registered'}"));
        MainActivity main = start();
        View form = top(main, R.id.container);
        click(form, R.id.register);
        assertEquals("Please fill required details", snackbar(main));
        fillSignUp(form, "secret", "other");
        click(form, R.id.register);
        assertEquals("Password does not match", snackbar(main));
        fillSignUp(form, "secret", "secret");
        click(form, R.id.register);
        assertEquals("Please except the terms and conditions", snackbar(main));
        // None of the failed local checks may send a request.
        assertNull(request("register"));

        ((CheckBox) form.findViewById(R.id.checkbox)).setChecked(true);
        click(form, R.id.register);
        assertEquals("This email is already registered", snackbar(main));
        // A refused sign-up must store no user id.
        assertEquals("", Utilities.getValueFromSharedPreference("user_id", "", app));
    }

    @Test
    public void loginWithEmailAndPasswordOpensDashboard() throws Exception {
        replies.put("login", MEMBER);
        MainActivity main = start();
        View login = openLogin(main);
        type(login, R.id.email, "ann@example.com");
        type(login, R.id.password, "secret");
        click(login, R.id.login);

        // The password travels as typed in the request body.
        assertEquals("secret", request("login").getString("password"));
        assertLoggedInToDashboard(main);
    }

    @Test
    public void loginShowsTheRefusalAndDoesNothingWithoutNetwork() {
        replies.put("login", json("{'msg':'Invalid email or password'}"));
        MainActivity main = start();
        View login = openLogin(main);
        click(login, R.id.login);
        // Empty fields are caught before any request is sent.
        assertEquals("Please fill required details", snackbar(main));
        type(login, R.id.email, "ann@example.com");
        type(login, R.id.password, "wrong");
        click(login, R.id.login);
        assertEquals("Invalid email or password", snackbar(main));

        // Clearing the record keeps the earlier login request from satisfying the check below.
        sent.clear();
        // With no active network executeIfOnline returns null, so no request is recorded,
        // receiveData is not called and no activity starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(login, R.id.login);
        assertNull(request("login"));
        assertNull(started(main));
    }

    @Test
    public void loginWithGoogleUsesTheDevicesAccount() throws Exception {
        replies.put("google_login", MEMBER);
        MainActivity main = start();
        View login = openLogin(main);
        click(login, R.id.google_login);
        // With no Google account on the device the connection fails and only the message is shown.
        assertEquals(app.getString(R.string.google_failed), snackbar(main));

        // Adding a Google account to the shadow AccountManager lets the next connect reach
        // onConnected.
        shadowOf(AccountManager.get(app)).addAccount(new Account("ann@gmail.example", "com.google"));
        click(login, R.id.google_login);
        JSONObject asked = request("google_login");
        assertEquals("ann@gmail.example", asked.getString("email"));
        // The test expects first_name to be "ann" for this account.
        assertEquals("ann", asked.getString("first_name"));
        assertLoggedInToDashboard(main);
    }

    @Test
    public void loginWithFacebookSendsTheGraphProfile() throws Exception {
        replies.put("facebook_login", MEMBER);
        // The reply the test server gives to the Graph "me" request.
        replies.put("me", json("{'id':'7','email':'ann@fb.example','name':'Ann F','picture':{'data':{'url':'http://app-host.example/ann.png'}}}"));
        // Points the Facebook SDK at graph.example so its Graph requests reach the test server.
        FacebookSdk.setFacebookDomain("example"); // the Graph API at graph.example: the test's server
        // Created before the factory is installed, so it keeps the JDK's own https handler for the
        // lookups below.
        URL jdkHttps = new URL("https://graph.example/"); // with the JDK's own https
        try {
            // The factory can be set only once per JVM; a second call throws an Error, which is
            // caught below.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // Resolving against jdkHttps makes the new URL use the JDK handler instead of
                    // recursing into this factory.
                    HttpURLConnection connection = (HttpURLConnection) new URL(jdkHttps, url.toString()).openConnection();
                    // Only Graph requests are wrapped; every other https connection passes through
                    // unchanged.
                    return url.getHost().equals("graph.example") ? new LocalConnection(connection) : connection;
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier test in this JVM
        }
        MainActivity main = start();
        click(openLogin(main), R.id.facebook_login);
        // The Facebook button starts FacebookActivity for a result, which is captured here instead
        // of being run.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());

        // What the Facebook app hands back once the member allowed the log-in.
        Parcelable request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("token", app.getString(R.string.facebook_app_id), "7",
                Arrays.asList("email", "public_profile"), null, null, null, null, null);
        // The token result is built through the SDK's own factory method, reached by reflection
        // because it is not public.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        // Delivers the result to the fragment's onActivityResult, which forwards it to
        // callbackManager and runs onSuccess.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));
        // The Graph request runs asynchronously, so the test polls until the log-in request has
        // been sent.
        waitFor(() -> request("facebook_login") != null);

        JSONObject asked = request("facebook_login");
        assertEquals("ann@fb.example", asked.getString("email"));
        assertEquals("Ann F", asked.getString("first_name"));
        assertEquals("http://app-host.example/ann.png", asked.getString("facebook_imageLink"));
        // Storing the reply and finishing MainActivity also happen after the asynchronous Graph
        // reply, so the test waits for that too.
        waitFor(() -> main.isFinishing());
        assertLoggedInToDashboard(main);
    }

    @Test
    public void forgotPasswordResetsAndClosesItsForm() throws Exception {
        // Both refusals come from the msg key; the same reply covers the empty-field click as
        // well.
        replies.put("forgot", json("{'msg':'This email is not registered'}"));
        MainActivity main = start();
        click(openLogin(main), R.id.forgot_password);
        View forgot = top(main, R.id.container);
        click(forgot, R.id.forgot);
        // An empty email is caught before any request is sent, and is reported by a toast rather
        // than a snackbar.
        assertEquals("Please fill required fields", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.email, "nobody@example.com");
        click(forgot, R.id.forgot);
        assertEquals("This email is not registered", ShadowToast.getTextOfLatestToast());

        // A reply with resp counts as success for the forgot form.
        replies.put("forgot", json("{'resp':{'email':'ann@example.com'}}"));
        click(forgot, R.id.forgot);
        // The typed email is sent unchanged, even though the reply names a different address.
        assertEquals("nobody@example.com", request("forgot").getString("email"));
        assertEquals("Password reset successfully", ShadowToast.getTextOfLatestToast());
        // After success the forgot form is closed and the login form is on top again.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
    }

    /** The Graph API's request; chunked streaming (which the JDK, unlike Android, applies to a GET) is left out. */
    private static class LocalConnection extends HttpURLConnection {
        /**
         * The real connection; only the overridden methods below reach it.
         */
        private final HttpURLConnection local;

        LocalConnection(HttpURLConnection local) {
            // Calls that are not overridden, such as setChunkedStreamingMode, act on this
            // wrapper's own fields and never reach the real connection.
            super(local.getURL());
            this.local = local;
        }

        @Override
        public void connect() throws IOException {
            local.connect();
        }

        @Override
        public void disconnect() {
            local.disconnect();
        }

        @Override
        public boolean usingProxy() {
            // Fixed at false rather than asking the real connection.
            return false;
        }

        @Override
        public int getResponseCode() throws IOException {
            return local.getResponseCode();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return local.getInputStream();
        }
    }
}
