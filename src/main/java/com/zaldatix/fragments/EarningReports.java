/*
 * Shows four earnings totals (month, last seven days, all time and today) in a fragment. The
 * TextViews are bound in onCreateView, which also starts a GetEarningsTask. When the task delivers
 * JSON, parseData fills the four float fields, the Dashboard host refreshes its balance, and each
 * field is written to its TextView with an "R$ " prefix. The fields are shared between parseData
 * and the callback, so parsing must finish before the texts are set.
 */
package com.zaldatix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldatix.R;
import com.zaldatix.activties.Dashboard;
import com.zaldatix.asynctasks.GetEarningsTask;
import com.zaldatix.utilities.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class EarningReports extends Fragment {


    private static final String TAG = "EarningReports";
    private TextView earnings_month, earnings_week, earnings_total, earnings_today;
    /**
     * Each total is the sum of an invited part and a shareoffers part. They are filled only by
     * parseData, and keep their previous values when parsing stops early.
     */
    private float monthly_earnings, weekly_earnings, total_earnings, today_earnings;

    public EarningReports() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_earning_report, container, false);
        earnings_month = (TextView) v.findViewById(R.id.earnings_of_current_month);
        earnings_week = (TextView) v.findViewById(R.id.earnings_of_seven_day);
        earnings_total = (TextView) v.findViewById(R.id.earnings_total);
        earnings_today = (TextView) v.findViewById(R.id.earnings_of_day);
        // The task is started from onCreateView, so the TextViews assigned just above already
        // exist when the callback runs.
        GetEarningsTask getEarningsTask = new GetEarningsTask(getActivity()) {
            @Override
            public void receiveData(JSONObject json) {
                // A null response, or a fragment no longer attached to an activity, skips every
                // update. Without the getActivity check, the Dashboard cast and refresh below
                // would fail after the fragment is detached.
                if (json != null && getActivity() != null) {
                    Log.e(TAG, json.toString());
                    parseData(json);
                    ((Dashboard) getActivity()).refreshBalance();
                    // Example: a month section with invited 30 and shareoffers 20 gives 50, shown
                    // as "R$ " followed by Utilities.createZeroAfter(50).
                    earnings_month.setText("R$ " + Utilities.createZeroAfter(monthly_earnings));
                    earnings_week.setText("R$ " + Utilities.createZeroAfter(weekly_earnings));
                    earnings_total.setText("R$ " + Utilities.createZeroAfter(total_earnings));
                    earnings_today.setText("R$ " + Utilities.createZeroAfter(today_earnings));

                }
            }
        };
        getEarningsTask.execute();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Reads the "resp" object and sums two integers per period into the fields. optInt yields 0
     * for a missing key, so an absent component adds nothing. getJSONObject throws for a missing
     * section, and the catch then leaves that field and every later field unchanged.
     */
    private void parseData(JSONObject jsonObject) {

        try {
            JSONObject json = jsonObject.getJSONObject("resp");

            // The month and week sections are read through the keys ending in "_week", while the
            // total and today sections use the keys without that suffix.
            monthly_earnings = json.getJSONObject("month_earn_money").optInt("invited_earn_week");
            monthly_earnings += json.getJSONObject("month_earn_money").optInt("shareoffers_earn_week");

            weekly_earnings = json.getJSONObject("week_earn_money").optInt("invited_earn_week");
            weekly_earnings += json.getJSONObject("week_earn_money").optInt("shareoffers_earn_week");

            total_earnings = json.getJSONObject("Total_earn_money").optInt("invited_earn");
            total_earnings += json.getJSONObject("Total_earn_money").optInt("shareoffers_earn");

            today_earnings = json.getJSONObject("today_earn_money").optInt("invited_earn");
            today_earnings += json.getJSONObject("today_earn_money").optInt("shareoffers_earn");


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
