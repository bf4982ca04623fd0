/*
 * Drives the Dashboard screen end to end against the local server from AppTest. Each test sets
 * replies, builds a Dashboard with a seeded balance through dashboard, acts on the UI, then checks
 * what was sent, the stored preferences and the text on screen. Amounts are stored as whole
 * numbers and shown with two decimals, so a balance of 400 reads "R$ 400.00". Several tests
 * destroy the activity through screen while a result is still queued; these pass only if a late
 * reply to a closed Dashboard does not throw.
 */
package com.zaldatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.zaldatix.activties.Dashboard;
import com.zaldatix.activties.MainActivity;
import com.zaldatix.utilities.Utilities;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class DashboardTest extends AppTest {

    /**
     * The Robolectric application, which holds the preferences, system services and broadcasts
     * used by these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static View root(Dashboard dashboard) {
        // Searching the whole window also finds views inside fragments and inside the drawer.
        return dashboard.getWindow().getDecorView();
    }

    private int balance() {
        // A result of -1 means no balance was stored.
        return Utilities.getValueFromSharedPreference("balance", -1, app);
    }

    @Test
    public void drawerShowsTheMemberAndTheBalanceOnTopShowsInASnackbar() {
        Dashboard dashboard = dashboard(400);
        assertEquals("Ann", text(root(dashboard), R.id.drawer_username));
        assertEquals("ann@example.com", text(root(dashboard), R.id.drawer_email));
        click(root(dashboard), R.id.menu);
        DrawerLayout drawer = (DrawerLayout) dashboard.findViewById(R.id.drawer_layout);
        // Advances the main looper clock by one second so the drawer's animation steps that were
        // scheduled for later get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the slide, which a drawn frame would move on
        idle();
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // The seeded 400 is shown with two decimals.
        assertEquals("R$ 400.00", text(root(dashboard), R.id.current_balance));
        click(root(dashboard), R.id.current_balance);
        // Tapping the balance repeats it, with a label, in a snackbar.
        assertEquals("Current balance : R$ 400.00", snackbar(dashboard));
    }

    @Test
    public void homeShowsTheServersOffersAndOpensClaimsAndSupport() throws Exception {
        // The server's list differs from the cached one only in the first name. "News" on screen
        // therefore proves that the screen used the reply and not the stored offers.
        replies.put("get_offers", json("{'resp':{'offer':" + OFFERS.replace("App 1", "News") + ",'video_price':{'price':70},"
                + "'banner_image':{'image':'top.png'}}}"));
        Dashboard dashboard = dashboard(0);
        // The request carries the logged-in member's id from the preferences.
        assertEquals("42", request("get_offers").getString("user_id"));
        assertEquals("News", text(root(dashboard), R.id.offer_app_name1));
        assertEquals("Install 3", text(root(dashboard), R.id.offer_app_description3));
        // The second card's commission comes from offer 2's price "200".
        assertEquals("R$ 200.00", text(root(dashboard), R.id.offer_app_commission2));
        assertEquals(70, Utilities.getValueFromSharedPreference("video_commission", 0, app));
        // The banner file name from the reply is stored with a host and path placed in front of
        // it.
        assertEquals("http://app-host.example/media/offer_image/top.png", Utilities.getValueFromSharedPreference("banner_image", "", app));

        // Each claim or support button starts an activity, and its data is checked against the
        // expected link.
        click(root(dashboard), R.id.offer_app_claim2);
        assertEquals(Uri.parse("http://offers.example/go/2"), started(dashboard).getData());
        click(root(dashboard), R.id.email_support);
        assertEquals(Uri.parse("mailto:contact@offers.example"), started(dashboard).getData());
        click(root(dashboard), R.id.facebook_group_support);
        assertEquals(Uri.parse("https://social.example/groups/example-app/"), started(dashboard).getData());

        // The server now returns an empty offer list. The click has no assertion and passes as
        // long as it does not throw.
        replies.put("get_offers", json("{'resp':{'offer':[],'video_price':{'price':70},'banner_image':{'image':'top.png'}}}"));
        click(root(dashboard(0)), R.id.offer_app_claim1); // no offer to open
    }

    @Test
    public void videoIsCreditedAndWithoutAnAdASnackbarShows() throws Exception {
        // Sets the amount a video earns before the Dashboard is built.
        Utilities.saveValueToSharedPreference("video_commission", 50, app);
        replies.put("update_credits", earned(100, 350, 0, 0));
        Dashboard dashboard = dashboard(400);
        click(root(dashboard), R.id.to_watch_vungle);
        // The tap leads to an update_credits request carrying the video commission as points.
        JSONObject asked = request("update_credits");
        assertEquals(50, asked.getInt("points"));
        assertEquals("Video", asked.getString("type"));
        // The seeded 400 plus the commission of 50 gives 450.
        assertEquals(450, balance());
        assertEquals("R$ 450.00", text(root(dashboard), R.id.current_balance));
        assertTrue(dialogShows("You earned R$ 50.00"));
        // This second tap has no idle after it. The request goes out, but its result is still
        // queued on the main looper when the activity is destroyed.
        root(dashboard).findViewById(R.id.to_watch_vungle).performClick();
        screen.destroy(); // before the reply
        idle();

        dashboard = dashboard(400);
        // With no active network, both video buttons are expected to show the video_not_ready
        // snackbar.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(root(dashboard), R.id.to_watch_adcolony);
        assertEquals(app.getString(R.string.video_not_ready), snackbar(dashboard));
        click(root(dashboard), R.id.to_watch_vungle);
        assertEquals(app.getString(R.string.video_not_ready), snackbar(dashboard));
    }

    @Test
    public void earnTabListsTheOffersAfterTheFirstThree() {
        Dashboard dashboard = dashboard(0);
        tab(dashboard, "earning");
        ListView offers = (ListView) dashboard.findViewById(R.id.offers_list);
        // Five cached offers, of which the home screen shows the first three, leave two rows:
        // offers 4 and 5.
        assertEquals(2, offers.getAdapter().getCount());
        View first = offers.getAdapter().getView(0, null, offers);
        assertEquals("App 4", text(first, R.id.offer_app_name));
        // Offer 4's price "400", shown as currency.
        assertEquals("R$ 400.00", text(first, R.id.offer_app_commission));
        click(first, R.id.offer_app_claim);
        assertEquals(Uri.parse("http://offers.example/go/4"), started(dashboard).getData());
    }

    @Test
    public void installedOfferIsCreditedCountedAndTheTenthEarnsTheBonus() throws Exception {
        replies.put("claim_offer", earned(0, 900, 0, 3));
        Dashboard dashboard = dashboard(500);
        // Announces the install of offer 4's app the way the system does: a package-added
        // broadcast whose data is "package:" followed by the app_id.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app4")));
        idle();
        JSONObject asked = request("claim_offer");
        assertEquals("4", asked.getString("offer_id"));
        // The claim sends the offer's id, with its price as the points.
        assertEquals(400, asked.getInt("points"));
        // The starting 500 plus the 400 points gives 900, which matches the reply's
        // shareoffers_earn.
        assertEquals(900, balance());
        assertTrue(dialogShows("You earned R$ 400.00"));
        // The reply has a total count of 3, and the expected dialog names 7, which is ten minus
        // that count.
        assertTrue(dialogShows("Install 7 " + app.getString(R.string.task_dialog_text_post)));
        // No bonus is requested below a count of ten.
        assertNull(request("bonus_self"));

        // Offer 5 takes the balance from 900 to 1400, and this reply's count reaches 10, so
        // bonus_self is expected next.
        replies.put("claim_offer", earned(0, 1400, 0, 10));
        replies.put("bonus_self", earned(0, 2400, 0, 10));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app5")));
        idle();
        assertEquals("42", request("bonus_self").getString("user_id"));
        // The bonus reply's 2400 becomes the balance. The dialog's 1000 is 2400 minus the 1400
        // from the claim reply.
        assertEquals(2400, balance());
        assertEquals("R$ 2400.00", text(root(dashboard), R.id.current_balance));
        assertTrue(dialogShows("You earned R$ 1000.00"));
    }

    @Test
    public void sponsorBonusIsAskedForOnceWhenTheBalanceReaches1000() {
        // Just below the threshold, so no request is sent.
        dashboard(999);
        assertNull(request("bonus_sponsor"));
        Dashboard dashboard = dashboard(1000);
        // Counts across every request sent, not only the latest one.
        assertEquals(1, sent.stream().filter(r -> r.optString("method").equals("bonus_sponsor")).count());
        tab(dashboard, "withdraw");
        // Switching tabs and building another Dashboard above the threshold must not ask a second
        // time.
        dashboard(1200);
        assertEquals(1, sent.stream().filter(r -> r.optString("method").equals("bonus_sponsor")).count());
    }

    @Test
    public void indicateShowsTheCodeAndInvitesAValidEmail() throws Exception {
        replies.put("invite", json("{'msg':'Invitation sent'}"));
        Dashboard dashboard = dashboard(0);
        tab(dashboard, "indicate");
        // The member's stored code appears as the sponsor id.
        assertEquals("ANN42", text(root(dashboard), R.id.sponsor_id));
        click(root(dashboard), R.id.send_invite);
        AlertDialog invite = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fills the dialog's text field before pressing the positive button. An invalid address
        // must stay local: a snackbar appears and no invite request is sent.
        type(invite.getWindow().getDecorView(), R.id.edittext, "not an email");
        invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.valid_email), snackbar(dashboard));
        assertNull(request("invite"));

        type(invite.getWindow().getDecorView(), R.id.edittext, "bob@example.com");
        invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The valid address goes out as the email field, and success shows the invite_sent string.
        assertEquals("bob@example.com", request("invite").getString("email"));
        assertEquals(app.getString(R.string.invite_sent), snackbar(dashboard));

        // the reply after the Dashboard closed is dropped
        invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.destroy();
        idle();
    }

    @Test
    public void withdrawPaysTheWholeBalanceToAValidPaypalEmailOnly() throws Exception {
        replies.put("payment", earned(1000, 5500, 6500, 0));
        Dashboard dashboard = dashboard(6500);
        tab(dashboard, "withdraw");
        // A value that is not an email address is rejected with the valid_paypal_id snackbar.
        type(root(dashboard), R.id.paypal_email, "ann.paypal");
        click(root(dashboard), R.id.withdraw);
        assertEquals(app.getString(R.string.valid_paypal_id), snackbar(dashboard));
        type(root(dashboard), R.id.paypal_email, "ann@pay.example");
        click(root(dashboard), R.id.withdraw);
        JSONObject payment = request("payment");
        // The whole seeded balance of 6500 is requested, and the balance is 0 afterwards.
        assertEquals(6500, payment.getInt("amount"));
        assertEquals("ann@pay.example", payment.getString("paypal_email"));
        assertEquals(0, balance());
        assertEquals("R$ 0.00", text(root(dashboard), R.id.amount));

        // Clearing sent lets the null check below prove that no new payment request was made.
        sent.clear();
        click(root(dashboard), R.id.withdraw);
        // With a balance of 0, withdrawing shows withdraw_warning and sends nothing.
        assertEquals(app.getString(R.string.withdraw_warning), snackbar(dashboard));
        assertNull(request("payment"));

        // the reply after the Dashboard closed is dropped
        dashboard = dashboard(6500);
        tab(dashboard, "withdraw");
        type(root(dashboard), R.id.paypal_email, "ann@pay.example");
        // No idle after the click, so the payment result is still queued when the activity is
        // destroyed.
        root(dashboard).findViewById(R.id.withdraw).performClick();
        screen.destroy();
        idle();
    }

    @Test
    public void earningReportShowsTodaySevenDaysMonthAndTotal() {
        // Each period's total is the sum of its two fields. The month entry uses the keys with the
        // _week suffix as well.
        replies.put("earning_report", json("{'resp':{'today_earn_money':{'invited_earn':10,'shareoffers_earn':5},"
                + "'week_earn_money':{'invited_earn_week':20,'shareoffers_earn_week':30},"
                + "'month_earn_money':{'invited_earn_week':40,'shareoffers_earn_week':60},"
                + "'Total_earn_money':{'invited_earn':500,'shareoffers_earn':700}}}"));
        Dashboard dashboard = dashboard(0);
        drawer(dashboard, R.id.earning_report);
        // Today's 10 + 5 gives 15; likewise 20 + 30 = 50, 40 + 60 = 100 and 500 + 700 = 1200
        // below.
        assertEquals("R$ 15.00", text(root(dashboard), R.id.earnings_of_day));
        assertEquals("R$ 50.00", text(root(dashboard), R.id.earnings_of_seven_day));
        assertEquals("R$ 100.00", text(root(dashboard), R.id.earnings_of_current_month));
        assertEquals("R$ 1200.00", text(root(dashboard), R.id.earnings_total));
    }

    @Test
    public void indicatesReportAndHistoryShowWhatTheServerCounted() {
        replies.put("indicates_report", json("{'resp':{'invited_earn':300,'totalInvited':4}}"));
        replies.put("history", json("{'resp':{'history':[{'amount':5000,'paypal_email':'ann@pay.example','date':'2026-12-01'}]}}"));
        Dashboard dashboard = dashboard(0);
        drawer(dashboard, R.id.indicates_report);
        // invited_earn is shown as currency, and totalInvited as a plain count.
        assertEquals("R$ 300.00", text(root(dashboard), R.id.earning_from_indicates));
        assertEquals("4", text(root(dashboard), R.id.indicates_total));
        drawer(dashboard, R.id.history);
        ListView payouts = (ListView) dashboard.findViewById(R.id.history_list);
        // Each history row is one string: the date, the amount as currency and the PayPal address,
        // separated by two spaces.
        assertEquals("2026-12-01  R$ 5000.00  ann@pay.example", payouts.getAdapter().getItem(0));
    }

    @Test
    public void profileNeedsTheOldPasswordAndMatchingNewOnes() throws Exception {
        Dashboard dashboard = dashboard(0);
        drawer(dashboard, R.id.profile);
        View root = root(dashboard);
        // An empty old password is rejected before anything else is checked.
        click(root, R.id.update_profile);
        assertEquals("Old password is required to update", snackbar(dashboard));
        type(root, R.id.old_password, "secret");
        type(root, R.id.password, "new");
        // A new password without a matching confirmation is rejected with its own message.
        click(root, R.id.update_profile);
        assertEquals("Password does not match", snackbar(dashboard));

        // A reply carrying only msg is shown as the snackbar text.
        replies.put("profile_update", json("{'msg':'The old password is wrong'}"));
        type(root, R.id.password_confirm, "new");
        click(root, R.id.update_profile);
        assertEquals("The old password is wrong", snackbar(dashboard));

        // A full member reply with the new phone; the stored phone is expected to follow it.
        replies.put("profile_update", MEMBER.replace("555", "777"));
        type(root, R.id.phone, "777");
        click(root, R.id.update_profile);
        JSONObject asked = request("profile_update");
        // The request carries the new password and the edited phone.
        assertEquals("new", asked.getString("newpassword"));
        assertEquals("777", asked.getString("phone"));
        assertEquals("777", Utilities.getValueFromSharedPreference("phone", "", app));
    }

    @Test
    public void needHelpWritesToTheContactAddress() {
        Dashboard dashboard = dashboard(0);
        drawer(dashboard, R.id.need_help);
        // The help item starts a SENDTO mail intent to the contact address.
        Intent mail = started(dashboard);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:contact@offers.example"), mail.getData());
    }

    @Test
    public void logoutClearsTheAccountAndReturnsToTheStart() {
        Dashboard dashboard = dashboard(0);
        // Drains any start queued during creation, so the later started call sees the one caused
        // by logout.
        started(dashboard);
        drawer(dashboard, R.id.logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Logout is expected to clear the logged-in flag and the user id.
        assertFalse(Utilities.getValueFromSharedPreference("is_logged_in", false, app));
        assertEquals("", Utilities.getValueFromSharedPreference("user_id", "", app));
        assertEquals(MainActivity.class.getName(), started(dashboard).getComponent().getClassName());
        // The Dashboard finishes after it starts MainActivity.
        assertTrue(dashboard.isFinishing());
        List<Intent> services = shadowOf(app).getAllStartedServices();
        // The last service started is expected to carry an "unregistered" extra.
        assertTrue(services.get(services.size() - 1).hasExtra("unregistered"));
    }
}
