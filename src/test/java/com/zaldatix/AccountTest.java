package com.zaldatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;

import com.zaldatix.activties.Dashboard;
import com.zaldatix.activties.MainActivity;
import com.zaldatix.fragments.ForgotFragment;
import com.zaldatix.fragments.LoginFragment;
import com.zaldatix.utilities.Utilities;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private void fillSignUp(View form, String password, String confirm) {
        type(form, R.id.name, "Ann");
        type(form, R.id.email, "ann@example.com");
        type(form, R.id.password, password);
        type(form, R.id.password_confirm, confirm);
        type(form, R.id.invitation, "BOB7");
    }

    private void assertLoggedInToDashboard(MainActivity main) {
        assertEquals("42", Utilities.getValueFromSharedPreference("user_id", "", app));
        assertEquals("ANN42", Utilities.getValueFromSharedPreference("code", "", app));
        assertEquals(400, Utilities.getValueFromSharedPreference("balance", 0, app));
        assertEquals(Dashboard.class.getName(), started(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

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

        JSONObject sent = request("register");
        assertEquals("ann@example.com", sent.getString("email"));
        assertEquals("BOB7", sent.getString("invitation_code"));
        assertLoggedInToDashboard(main);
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
        assertNull(request("register"));

        ((CheckBox) form.findViewById(R.id.checkbox)).setChecked(true);
        click(form, R.id.register);
        assertEquals("This email is already registered", snackbar(main));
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

        assertEquals("secret", request("login").getString("password"));
        assertLoggedInToDashboard(main);
    }

    @Test
    public void loginShowsTheRefusalAndDoesNothingWithoutNetwork() {
        replies.put("login", json("{'msg':'Invalid email or password'}"));
        MainActivity main = start();
        View login = openLogin(main);
        click(login, R.id.login);
        assertEquals("Please fill required details", snackbar(main));
        type(login, R.id.email, "ann@example.com");
        type(login, R.id.password, "wrong");
        click(login, R.id.login);
        assertEquals("Invalid email or password", snackbar(main));

        sent.clear();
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
        assertEquals(app.getString(R.string.google_failed), snackbar(main));

        shadowOf(AccountManager.get(app)).addAccount(new Account("ann@gmail.example", "com.google"));
        click(login, R.id.google_login);
        JSONObject sent = request("google_login");
        assertEquals("ann@gmail.example", sent.getString("email"));
        assertEquals("ann", sent.getString("first_name"));
        assertLoggedInToDashboard(main);
    }

    @Test
    public void forgotPasswordResetsAndClosesItsForm() throws Exception {
        replies.put("forgot", json("{'msg':'This email is not registered'}"));
        MainActivity main = start();
        click(openLogin(main), R.id.forgot_password);
        View forgot = top(main, R.id.container);
        click(forgot, R.id.forgot);
        assertEquals("Please fill required fields", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.email, "nobody@example.com");
        click(forgot, R.id.forgot);
        assertEquals("This email is not registered", ShadowToast.getTextOfLatestToast());

        replies.put("forgot", json("{'resp':{'email':'ann@example.com'}}"));
        click(forgot, R.id.forgot);
        assertEquals("nobody@example.com", request("forgot").getString("email"));
        assertEquals("Password reset successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
    }
}
