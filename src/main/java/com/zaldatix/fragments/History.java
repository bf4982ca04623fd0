/*
 * Requests the member's payouts once the view exists and turns each entry of the reply into one
 * text line of a plain list. onCreateView keeps the list view in a field, and onViewCreated starts
 * a GetHistoryTask whose receiveData fills that field's adapter. A reply that arrives after the
 * fragment lost its activity is dropped.
 */
package com.zaldatix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaldatix.R;
import com.zaldatix.asynctasks.GetHistoryTask;
import com.zaldatix.utilities.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member's payouts, as the web service lists them.
 */
public class History extends Fragment {

    private static final String TAG = "History";
    /**
     * Set in onCreateView and read later in receiveData, so the task must not start before the
     * view is created.
     */
    private ListView payouts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_history, container, false);
        payouts = (ListView) v.findViewById(R.id.history_list);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started here rather than in onCreate so that payouts is already assigned by the time the
        // reply comes back.
        GetHistoryTask getHistoryTask = new GetHistoryTask(getActivity()) {
            @Override
            public void receiveData(JSONObject json) {
                // The fragment may be detached before the reply arrives; without an activity there
                // is no context for the adapter, so the reply is ignored.
                if (getActivity() == null) {
                    return;
                }
                Log.e(TAG, json.toString());
                ArrayList<String> lines = new ArrayList<String>();
                try {
                    // Expects a reply shaped as {"resp":{"history":[...]}}; a reply without resp
                    // or history throws and ends up in the catch below.
                    JSONArray history = json.getJSONObject("resp").getJSONArray("history");
                    for (int i = 0; i < history.length(); i++) {
                        JSONObject payout = history.getJSONObject(i);
                        // For a payout with amount 5 this gives date, two spaces, "R$ 5.00", two
                        // spaces and the PayPal email, since the int is widened to float for
                        // createZeroAfter.
                        lines.add(payout.getString("date") + "  R$ " + Utilities.createZeroAfter(payout.getInt("amount"))
                                + "  " + payout.getString("paypal_email"));
                    }
                } catch (JSONException e) {
                    // A parse failure keeps the lines built so far, and the adapter below is still
                    // set with them, possibly empty.
                    e.printStackTrace();
                }
                payouts.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, lines));
            }
        };
        getHistoryTask.execute();
    }
}
