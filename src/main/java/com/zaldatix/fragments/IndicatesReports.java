/*
 * Shows how much the user earned from invitations and how many people they invited. onCreateView
 * binds the two TextViews, and onViewCreated starts a GetIndicatesReportTask. The task's reply
 * fills both views from its "resp" object, with the earnings prefixed by "R$ ".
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
import com.zaldatix.asynctasks.GetIndicatesReportTask;
import com.zaldatix.utilities.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class IndicatesReports extends Fragment {

    private TextView earnings_from_indicates, indicates_total;
    private static final String TAG = "IndicatesReports";

    public IndicatesReports() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_indicates_report, container, false);
        earnings_from_indicates = (TextView) v.findViewById(R.id.earning_from_indicates);
        indicates_total = (TextView) v.findViewById(R.id.indicates_total);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The task is started here, after onCreateView, so both TextViews are bound before any
        // reply arrives.
        GetIndicatesReportTask getIndicatesReportTask = new GetIndicatesReportTask(getActivity()) {
            @Override
            public void receiveData(JSONObject json) {
                if (json != null) {
                    Log.e(TAG, json.toString());
                    try {
                        // If "resp" or "invited_earn" is missing, the exception skips both views.
                        // A missing "totalInvited" leaves only the count unset.
                        earnings_from_indicates.setText("R$ " + Utilities.createZeroAfter(json.getJSONObject("resp").getInt("invited_earn")));
                        indicates_total.setText(json.getJSONObject("resp").getString("totalInvited"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        getIndicatesReportTask.execute();
    }
}
