/*
 * Builds a bonus_sponsor request for the offer address with no extra fields; the subclass's
 * receiveData handles what the server answers.
 */
package com.zaldatix.asynctasks;

import android.content.Context;

import com.zaldatix.utilities.Constants;

public abstract class UpdateBonusSponsorTask extends ServerTask {

	public UpdateBonusSponsorTask(Context context) {
		super(context, Constants.OFFER_URL, "bonus_sponsor", "Crediting bonus");
	}
}
