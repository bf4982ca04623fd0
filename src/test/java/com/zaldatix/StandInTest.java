package com.zaldatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zaldatix.activties.Dashboard;
import com.zaldatix.activties.MainActivity;
import com.zaldatix.utilities.Utilities;

import java.io.IOException;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app's jobs against the web service's stand-in, stubs/server.py, in place of the test's own server. */
public class StandInTest extends AppTest {

    private Process standIn;

    @Before
    @Override
    public void startServer() throws Exception {
        // The script path is relative, so the test must run from the directory that holds stubs/.
        standIn = new ProcessBuilder("python3", "stubs/server.py").inheritIO().start();
        waitFor(() -> {
            // A refused connection throws and yields false, so waitFor sees false until the server
            // listens.
            try (Socket listening = new Socket("127.0.0.1", 443)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    @After
    @Override
    public void stopServer() {
        standIn.destroy();
    }

    @Test
    public void signUpEarnPayOutReportAndLogInAgain() {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = start();
        View form = top(main, R.id.container);
        type(form, R.id.name, "Ann");
        type(form, R.id.email, "ann@example.com");
        type(form, R.id.password, "secret");
        type(form, R.id.password_confirm, "secret");
        ((CheckBox) form.findViewById(R.id.checkbox)).setChecked(true);
        click(form, R.id.register);
        // A finishing MainActivity is the sign-up's success signal; Dashboard is then built
        // directly rather than from the intent MainActivity started.
        assertTrue(main.isFinishing());

        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        idle();
        View root = dashboard.getWindow().getDecorView();
        assertEquals("App 1", text(root, R.id.offer_app_name1));
        for (int i = 1; i <= 12; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app" + i)));
            idle();
        }
        assertEquals("R$ 3350.00", text(root, R.id.current_balance)); // twelve offers and the bonus at ten
        // Reads the stored balance, not the screen, and stops only at 5000 or more, so each
        // watched ad must raise that value.
        while (Utilities.getValueFromSharedPreference("balance", 0, app) < 5000) {
            click(root, R.id.to_watch_vungle);
        }

        tab(dashboard, "indicate");
        click(root, R.id.send_invite);
        AlertDialog invite = (AlertDialog) ShadowDialog.getLatestDialog();
        type(invite.getWindow().getDecorView(), R.id.edittext, "bob@example.com");
        invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tab(dashboard, "withdraw");
        type(root, R.id.paypal_email, "ann@pay.example");
        click(root, R.id.withdraw);
        assertEquals("R$ 0.00", text(root, R.id.current_balance));

        drawer(dashboard, R.id.earning_report);
        assertEquals("R$ 5000.00", text(root, R.id.earnings_of_day));
        assertEquals("R$ 5000.00", text(root, R.id.earnings_total));
        drawer(dashboard, R.id.indicates_report);
        assertEquals("1", text(root, R.id.indicates_total));
        drawer(dashboard, R.id.history);
        assertTrue(((ListView) root.findViewById(R.id.history_list)).getAdapter().getItem(0).toString().contains("R$ 5000.00"));

        // Clears the app's stored values while the server process keeps its records, so the
        // balance read below has to come back through the login.
        Utilities.clearValuesOfSharedPreference(app);
        main = start();
        click(top(main, R.id.container), R.id.already_have_account);
        type(top(main, R.id.container), R.id.email, "ann@example.com");
        type(top(main, R.id.container), R.id.password, "secret");
        click(top(main, R.id.container), R.id.login);
        assertTrue(main.isFinishing());
        // The default -1 tells a missing value from a stored 0: this passes only if login stored
        // the server's post-withdrawal balance.
        assertEquals(0, Utilities.getValueFromSharedPreference("balance", -1, app));
    }
}
