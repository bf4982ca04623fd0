/*
 * Stand-in for the RateThisApp library (no registry serves it): it counts launches and the days
 * since the first one, and past the configured numbers asks the member to rate the app.
 */
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static Config config = new Config(7, 10);

    public static class Config {
        private final int criteriaInstallDays, criteriaLaunchTimes;
        private int titleId = android.R.string.ok, messageId = android.R.string.ok;

        public Config(int criteriaInstallDays, int criteriaLaunchTimes) {
            this.criteriaInstallDays = criteriaInstallDays;
            this.criteriaLaunchTimes = criteriaLaunchTimes;
        }

        public void setTitle(int stringId) {
            titleId = stringId;
        }

        public void setMessage(int stringId) {
            messageId = stringId;
        }
    }

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    public static void onStart(Context context) {
        SharedPreferences preferences = preferences(context);
        preferences.edit().putLong("install_date", preferences.getLong("install_date", System.currentTimeMillis()))
                .putInt("launch_times", preferences.getInt("launch_times", 0) + 1).apply();
    }

    public static boolean showRateDialogIfNeeded(final Context context) {
        final SharedPreferences preferences = preferences(context);
        long days = (System.currentTimeMillis() - preferences.getLong("install_date", System.currentTimeMillis())) / DAY_MILLIS;
        // Asks only when both the launch count and the day count are met; the real library asks
        // once either is.
        if (preferences.getBoolean("opt_out", false) || preferences.getInt("launch_times", 0) < config.criteriaLaunchTimes
                || days < config.criteriaInstallDays) {
            return false;
        }
        // The buttons carry fixed English text, and there is no button that opts out without
        // rating, unlike the real dialog.
        new AlertDialog.Builder(context).setTitle(config.titleId).setMessage(config.messageId)
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean("opt_out", true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNegativeButton("Later", null).show();
        return true;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE);
    }
}
