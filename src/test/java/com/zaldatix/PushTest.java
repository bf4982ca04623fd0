/*
 * Feeds push intents straight into the app's GCM intent service and checks the outcome. A
 * registration stores the token and sends it to the server, and a message becomes a notification
 * that opens Dashboard. Deleted-message and error events are broadcast to MessageHandler as text.
 * deliver builds, creates and runs the service for one intent, then idles so any posted work runs.
 */
package com.zaldatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.zaldatix.activties.Dashboard;
import com.zaldatix.receivers.MessageHandler;
import com.zaldatix.utilities.Constants;
import com.zaldatix.utilities.Utilities;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void deliver(Intent intent) {
        // handleIntent runs the service's work for this one intent on the test thread.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
        idle();
    }

    private String displayedMessage() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        // The last broadcast must resolve to MessageHandler; only the first matching receiver is
        // compared.
        assertEquals(MessageHandler.class.getName(), app.getPackageManager().queryBroadcastReceivers(last, 0).get(0).activityInfo.name);
        return last.getStringExtra(Constants.EXTRA_MESSAGE);
    }

    private static Intent error(String errorId) {
        // Builds a registration result that carries only an error id.
        return new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("error", errorId);
    }

    @Test
    public void registrationStoresTheTokenAndSendsItToTheServer() throws Exception {
        dashboard(0);
        // Hands the service intent queued while the Dashboard was built to the GCM service.
        deliver(shadowOf(app).getNextStartedService());
        String token = Utilities.getValueFromSharedPreference("device_token", "", app);
        assertEquals(GCMRegistrar.getRegistrationId(app), token);
        assertTrue(token.length() > 0);
        // Polls because the token may reach the server after deliver returns. The null check keeps
        // the condition from failing on a missing request.
        waitFor(() -> request("device_token") != null && token.equals(request("device_token").optString("device_token")));
        assertEquals("42", request("device_token").optString("user_id"));
    }

    @Test
    public void messageIsANotificationThatOpensDashboard() {
        deliver(new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("message", "New offers today"));
        // The notification is expected under id 0.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("New offers today", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Dashboard.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void deletedMessagesAndErrorsAreBroadcastAndARecoverableErrorRegistersAgain() {
        deliver(new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
        // The "3" from the extra appears as the number in the formatted text.
        assertEquals(app.getString(R.string.gcm_deleted, 3), displayedMessage());
        deliver(error("ACCOUNT_MISSING"));
        assertEquals(app.getString(R.string.gcm_error, "ACCOUNT_MISSING"), displayedMessage());

        deliver(error("SERVICE_NOT_AVAILABLE"));
        assertEquals(app.getString(R.string.gcm_recoverable_error, "SERVICE_NOT_AVAILABLE"), displayedMessage());
        // Delivers the retry queued by the recoverable error, after which the app counts as
        // registered.
        deliver(shadowOf(app).getNextStartedService());
        assertTrue(GCMRegistrar.isRegistered(app));
    }
}
