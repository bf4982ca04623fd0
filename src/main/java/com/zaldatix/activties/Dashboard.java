/*
 * Main screen after login: a drawer with the user's details and report pages, a four-tab host, and
 * a balance label read from shared preferences. onCreate registers a package install and remove
 * receiver, which onDestroy releases. It then handles GCM registration and reads the stored name,
 * email and avatar. The drawer and tabs are built after setContentView, because both look up views
 * in the inflated layout. refreshBalance is shared by startup, tab changes and taps on the
 * balance, and it may launch a one-time bonus update once the stored balance reaches 1000. Logout
 * wipes preferences, unregisters from GCM and returns to MainActivity.
 */
package com.zaldatix.activties;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.kobakei.ratethisapp.RateThisApp;
import com.zaldatix.R;
import com.zaldatix.asynctasks.UpdateBonusSponsorTask;
import com.zaldatix.enums.Contact;
import com.zaldatix.fragments.EarningReports;
import com.zaldatix.fragments.Earnings;
import com.zaldatix.fragments.History;
import com.zaldatix.fragments.Home;
import com.zaldatix.fragments.Indicate;
import com.zaldatix.fragments.IndicatesReports;
import com.zaldatix.fragments.Profile;
import com.zaldatix.fragments.Withdraw;
import com.zaldatix.receivers.InstallReceiver;
import com.zaldatix.utilities.CircleTransform;
import com.zaldatix.utilities.Constants;
import com.zaldatix.utilities.Utilities;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class Dashboard extends FragmentActivity implements TabHost.OnTabChangeListener, View.OnClickListener {

    /**
     * Root view passed to the snackbar shown on balance taps; it is only valid after
     * setContentView in onCreate.
     */
    public View content;
    private DrawerLayout drawerLayout;
    private TextView user_name, user_email, balance;
    private String name, email;
    private Button menu;
    private final String TAG = "Dashboard";
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
     * unregistering a receiver that was never registered throws.
     */
    private InstallReceiver installReceiver;

    private String avatarUrl;

    private FragmentTabHost mTabHost;
    private GoogleApiClient mGoogleApiClient;

    /**
     * balanceValue caches the last value read by refreshBalance for the snackbar. isBonusUpdating
     * is true only while a bonus task is in flight, which blocks a second task.
     */
    private float balanceValue;
    private boolean isBonusUpdating = false;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // to make status bar yellow
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // System bar backgrounds must be drawn by the window for setStatusBarColor to take
            // effect; both calls exist only from Lollipop on.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.yellow));
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        installReceiver = new InstallReceiver(this);
        registerReceiver(installReceiver, filter);

        // When GCMRegistrar holds no registration id, registerGcmOnServer is called here. setupGCM
        // then registers with GCM, and GCMIntentService.onRegistered calls it again with the new
        // id.
        if (!GCMRegistrar.isRegistered(Dashboard.this)) {
            Utilities.registerGcmOnServer(this);
        }

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN).build();

        // With empty-string defaults, a missing preference fails the length checks below and
        // leaves the layout's own text or image in place.
        avatarUrl = Utilities.getValueFromSharedPreference("image", "", this);
        name = Utilities.getValueFromSharedPreference("user_name", "", this);
        email = Utilities.getValueFromSharedPreference("email", "", this);
        setContentView(R.layout.activity_dashboard);

        content = findViewById(R.id.content);//Home content view

        setupGCM();
        setupDrawerLayout();

        mTabHost = (FragmentTabHost) findViewById(R.id.tabhost);
        // Binds the tab host to the support fragment manager, with realtabcontent as the container
        // for each tab's fragment; tabs can only be added after this.
        mTabHost.setup(this, this.getSupportFragmentManager(), R.id.realtabcontent);

        ImageView avatar = (ImageView) findViewById(R.id.drawer_avatar);
        user_name = (TextView) findViewById(R.id.drawer_username);
        user_email = (TextView) findViewById(R.id.drawer_email);
        balance = (TextView) findViewById(R.id.current_balance);
        balance.setOnClickListener(this);
        // Called only after balance is assigned just above, because refreshBalance writes to it.
        refreshBalance();
        menu = (Button) findViewById(R.id.menu);
        menu.setOnClickListener(this);

        if (name != null && name.length() > 0) {
            user_name.setText(name);
        }
        if (email != null && email.length() > 0) {
            user_email.setText(email);
        }
        if (avatarUrl != null && avatarUrl.length() > 0) {
            Log.e(TAG, "getting image with url : " + avatarUrl);
            // Picasso loads the avatar off the main thread and applies CircleTransform before
            // setting it on the ImageView.
            Picasso.with(this).load(avatarUrl).transform(new CircleTransform()).into(avatar);
        }

        mTabHost.getTabWidget().setDividerDrawable(null);
        mTabHost.setOnTabChangedListener(this);

        // Each tab gets a fresh Bundle, so fragment arguments are not shared. The key string is
        // what the fragment receives, while tags such as earning are the ids onTabChanged sees.
        Bundle bundle = new Bundle();
        bundle.putString("key", "Home");
        mTabHost.addTab(mTabHost.newTabSpec("home").setIndicator(getTabIndicator(R.string.home, R.drawable.home)),
                Home.class, bundle);

        bundle = new Bundle();
        bundle.putString("key", "Earn");
        mTabHost.addTab(mTabHost.newTabSpec("earning").setIndicator(getTabIndicator(R.string.earning, R.drawable.earning)),
                Earnings.class, bundle);

        bundle = new Bundle();
        bundle.putString("key", "Indicate");
        mTabHost.addTab(mTabHost.newTabSpec("indicate").setIndicator(getTabIndicator(R.string.indicate, R.drawable.indicate)),
                Indicate.class, bundle);

        bundle = new Bundle();
        bundle.putString("key", "Withdraw");
        mTabHost.addTab(mTabHost.newTabSpec("withdraw").setIndicator(getTabIndicator(R.string.withdraw, R.drawable.withdraw)),
                Withdraw.class, bundle);

        // The flag is cleared before the dialog is shown, so the first-run dialog appears at most
        // once, even if the activity is recreated.
        if (Utilities.getValueFromSharedPreference("show_first_dialog", false, this)) {
            Utilities.saveValueToSharedPreference("show_first_dialog", false, this);
            showFirstDialog();
        }

    }

    private void setupGCM() {
        // Make sure the device has the proper dependencies.
        GCMRegistrar.checkDevice(this);

        // Make sure the manifest was properly set.
        GCMRegistrar.checkManifest(this);
        // An unregistered device is marked by an empty string rather than null, which is why the
        // test is equals("").
        final String regId = GCMRegistrar.getRegistrationId(this);
        Log.e("SPLASH ACTIVITY", regId);
        if (regId.equals("")) {
            // Automatically registers application on startup.
            GCMRegistrar.register(this, Constants.GOOGLE_PROJECT_NUMBER);
        } else {
            // Device is already registered on GCM, register it on the server.
            Utilities.registerGcmOnServer(this);
        }

    }

    public void refreshBalance() {

        // Reads the persisted balance, or 0 when it is absent. For example, 999.99 only updates
        // the label, while 1000.0 starts UpdateBonusSponsorTask if is_bonus_code_updated is still
        // false and no task is running.
        balanceValue = Utilities.getValueFromSharedPreference("balance", 0, this);
        Log.e(TAG, "VAlue : " + Utilities.getValueFromSharedPreference("is_bonus_code_updated", false, this));
        if (balanceValue >= 1000.0F && !Utilities.getValueFromSharedPreference("is_bonus_code_updated", false, this) && !isBonusUpdating) {
            // Set before execute, so a second refresh during the request, such as from a tab
            // change, cannot start another task.
            isBonusUpdating = true;
            UpdateBonusSponsorTask updateBonusSponsorTask = new UpdateBonusSponsorTask(Dashboard.this) {
                @Override
                public void receiveData(JSONObject data) {
                    // Reset on any reply. A null reply leaves is_bonus_code_updated false, so the
                    // next refresh tries again; non-null data stores true and stops further
                    // attempts.
                    isBonusUpdating = false;
                    if (data != null) {
                        Log.e(TAG, data.toString());
                        Utilities.saveValueToSharedPreference("is_bonus_code_updated", true, Dashboard.this);
                    }
                }
            };
            updateBonusSponsorTask.execute();
        }
        // The label is rewritten on every call, whether or not a bonus task started, with
        // createZeroAfter formatting the float.
        balance.setText("R$ " + Utilities.createZeroAfter(balanceValue));
    }

    @SuppressWarnings("deprecation")
    private View getTabIndicator(int tabTitle, int tabIcon) {
        // Inflated without a parent; the TabWidget attaches and lays out the returned view when
        // the tab is added.
        View view = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        ImageView iv = (ImageView) view.findViewById(R.id.icon_tab);
        iv.setImageResource(tabIcon);
        TextView tv = (TextView) view.findViewById(R.id.text_tab);
        tv.setText(tabTitle);
        return view;
    }

    /**
     * Builds a non-cancelable alert whose message puts the count between two string resources; the
     * OK button only dismisses it.
     */
    public void showCountDialog(int count) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.alert));
        alertDialogBuilder.setMessage(getResources().getString(R.string.task_dialog_text_pre) + " " + count + " " + getResources().getString(R.string.task_dialog_text_post)).setCancelable(false).setIcon(R.drawable.default_logo)

                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // don't do anything
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Called from onCreate on the first run only; like showCountDialog, it can be closed only with
     * OK.
     */
    public void showFirstDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.alert));
        alertDialogBuilder.setMessage(getResources().getString(R.string.task_dialog_text_first)).setCancelable(false).setIcon(R.drawable.default_logo)

                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // don't do anything
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate.
        unregisterReceiver(installReceiver);
    }

    @SuppressWarnings("deprecation")
    private void setupDrawerLayout() {

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Report and profile items add a new fragment into realtabcontent on top of the
                // current tab's fragment, without replacing it and without using the back stack.
                // Help and logout act directly.
                switch (item.getItemId()) {
                    case R.id.earning_report:
                        getSupportFragmentManager().beginTransaction().add(R.id.realtabcontent, new EarningReports()).commit();
                        break;
                    case R.id.indicates_report:
                        getSupportFragmentManager().beginTransaction().add(R.id.realtabcontent, new IndicatesReports()).commit();
                        break;
                    case R.id.history:
                        getSupportFragmentManager().beginTransaction().add(R.id.realtabcontent, new History()).commit();
                        break;
                    case R.id.profile:
                        getSupportFragmentManager().beginTransaction().add(R.id.realtabcontent, new Profile()).commit();
                        break;
                    case R.id.need_help:
                        Utilities.contact(Contact.EMAIL, Dashboard.this);
                        break;
                    case R.id.logout:
                        logout();
                        break;
                }
                // The drawer closes after every item, and returning true marks the item as
                // handled.
                drawerLayout.closeDrawers();
                return true;
            }
        });
    }

    private void logout() {
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.alert));
        alertDialogBuilder.setMessage(getResources().getString(R.string.logout_dialog)).setCancelable(false).setIcon(R.drawable.default_logo)

                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //logout
                        Utilities.clearValuesOfSharedPreference(Dashboard.this);
                        GCMRegistrar.unregister(Dashboard.this);
                        Intent intent = new Intent(Dashboard.this, MainActivity.class);
                        // The isLoggedOut extra is set for MainActivity to read; finish removes
                        // the Dashboard, so Back does not return to it.
                        intent.putExtra("isLoggedOut", true);
                        startActivity(intent);
                        finish();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onTabChanged(String tabId) {
        // Every tab switch rereads the stored balance, which may also start the bonus check.
        refreshBalance();
        switch (tabId) {
            case "earning":
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressWarnings("unused")
    private void showRatingDialog() {
        // Set specific conditions
        RateThisApp.Config config = new RateThisApp.Config(3, 5);
        // Set custom configuration
        config.setTitle(R.string.app_rate_title);
        config.setMessage(R.string.app_rate_msg);
        // init must run before onStart and showRateDialogIfNeeded, which rely on the configured
        // title, message and thresholds.
        RateThisApp.init(config);
        // Monitor launch times and interval from installation
        RateThisApp.onStart(Dashboard.this);
        // Show a dialog if meets conditions
        RateThisApp.showRateDialogIfNeeded(Dashboard.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu: {
                // Opens the navigation drawer from the left edge.
                drawerLayout.openDrawer(Gravity.LEFT);
            }
            break;
            case R.id.current_balance: {
                // Refreshing first makes the snackbar show the same just-read value as the label.
                refreshBalance();
                Utilities.snackBar(content, getResources().getString(R.string.current_balance) + " : R$ " + Utilities.createZeroAfter(balanceValue));
            }
            break;
            default:
                break;
        }
    }
}
