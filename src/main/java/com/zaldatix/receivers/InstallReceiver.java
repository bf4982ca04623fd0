/*
 * Rewards app installs. When a package is added, its name is matched against the shared offer
 * list, and each matching offer's commission is claimed through a background task. The claim
 * response gives a new balance and install count, which are stored in shared preferences and shown
 * in a dialog. When a Dashboard was supplied, it is refreshed and either told how many installs
 * remain or, at exactly ten, a bonus update task runs and stores its own balance.
 */
package com.zaldatix.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zaldatix.activties.Dashboard;
import com.zaldatix.asynctasks.ClaimOfferTask;
import com.zaldatix.asynctasks.UpdateBonusSelfTask;
import com.zaldatix.data.Offer;
import com.zaldatix.singleton.Offers;
import com.zaldatix.utilities.Constants;
import com.zaldatix.utilities.Utilities;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReceiver extends BroadcastReceiver {

	private ArrayList<Offer> list;
	private final String TAG = "InstallReceiver";
	private Dashboard dashboard;

	/**
	 * The Dashboard given here turns on the refresh, the remaining-count dialog and the bonus step
	 * after a claim.
	 */
	public InstallReceiver(Dashboard dashboard) {
		this.dashboard = dashboard;
	}

	/**
	 * Leaves dashboard null, so after a claim only the preferences and the reward dialog are
	 * updated.
	 */
	public InstallReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {

			list = Offers.getInstance().list;
			Uri data = intent.getData();
			// For a URI such as package:com.example.app this yields com.example.app, the form
			// compared with each offer's app id.
			String packageAdded = data.getEncodedSchemeSpecificPart();
			Log.i("The installed Added is: ", "" + packageAdded);

			// Every offer whose app id matches is claimed, so a duplicated offer triggers a claim
			// for each copy.
			for (Offer offer : list) {
				if (offer.getApp_id().equals(packageAdded)) {
					Log.e("PACKAGE ::::: " + offer.getApp_id(), packageAdded);
					// Integer.valueOf throws NumberFormatException if the commission text is not a
					// whole number.
					int commission = Integer.valueOf(offer.getOffer_commission());
					uploadPoints(commission, context, offer.getOffer_id());
				}
			}
		}
	}

	private void uploadPoints(final int reward, final Context context, String offer_id) {
		ClaimOfferTask claimOfferTask = new ClaimOfferTask(context, reward, offer_id) {
			@Override
			public void receiveData(JSONObject responseObject) {
				if (null != responseObject) {
					Log.e(TAG, responseObject.toString());
					try {
						if (responseObject.has("resp")) {
							JSONObject offer = responseObject.getJSONObject("resp");
							int invited_earn = offer.getInt("invited_earn");
							int shareoffers_earn = offer.getInt("shareoffers_earn");
							int totalcount = offer.getInt("totalcount");
							int paidpoints = offer.getInt("paidpoints");
							// Example: invited 300, share offers 200 and paid 100 give a balance
							// of 400.
							int balance = invited_earn + shareoffers_earn - paidpoints;

							Log.e(TAG, "New Balance : " + balance);
							Log.e(TAG, "New Count : " + totalcount);

							Utilities.saveValueToSharedPreference(Constants.TOTAL_COUNT, totalcount, context);
							Utilities.saveValueToSharedPreference(Constants.BALANCE, balance, context);

							Utilities.showFancyDialog(context, Constants.PRE_MONEY_TEXT
									+ Utilities.createZeroAfter(reward));
							if (dashboard != null) {
								dashboard.refreshBalance();
								// Example: a count of 7 asks for 3 more installs. Only a count of
								// exactly 10 starts the bonus, so counts above 10 do neither.
								if (totalcount < 10) {
									dashboard.showCountDialog(10 - totalcount);
								} else if (totalcount == 10) {
									updateBonus(context);
								}
							}

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		claimOfferTask.execute();
	}

	/**
	 * Uses dashboard as the preferences context and to refresh, so it needs the one-argument
	 * constructor. The dialog shows a fixed 1000, not the offer's reward.
	 */
	public void updateBonus(final Context context) {

		UpdateBonusSelfTask updateBonusSelfTask = new UpdateBonusSelfTask(context) {
			@Override
			public void receiveData(JSONObject updateBonusResp) {
				if (null != updateBonusResp) {
					Log.e("", "Update bonus task : " + updateBonusResp.toString());
					try {
						JSONObject offer = updateBonusResp.getJSONObject("resp");
						int invited_earn = offer.getInt("invited_earn");
						int shareoffers_earn = offer.getInt("shareoffers_earn");
						int totalcount = offer.getInt("totalcount");
						int paidpoints = offer.getInt("paidpoints");
						int balance = invited_earn + shareoffers_earn - paidpoints;

						Log.e(TAG, "New Balance : " + balance);
						Log.e(TAG, "New Count : " + totalcount);

						Utilities.saveValueToSharedPreference(Constants.TOTAL_COUNT, totalcount, dashboard);
						Utilities.saveValueToSharedPreference(Constants.BALANCE, balance, dashboard);
						dashboard.refreshBalance();

						Utilities.showFancyDialog(context, Constants.PRE_MONEY_TEXT + Utilities.createZeroAfter(1000f));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		updateBonusSelfTask.execute();
	}
}
