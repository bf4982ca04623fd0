/*
 * Builds a claim_offer request for the offer address, carrying the reward as points and the offer
 * id; the caller's subclass reads the reply in receiveData.
 */
package com.zaldatix.asynctasks;

import android.content.Context;

import com.zaldatix.utilities.Constants;

public abstract class ClaimOfferTask extends ServerTask {

	public ClaimOfferTask(Context context, int reward, String offer_id) {
		super(context, Constants.OFFER_URL, "claim_offer", "Claiming offer");
		put("points", reward);
		put("offer_id", offer_id);
	}
}
