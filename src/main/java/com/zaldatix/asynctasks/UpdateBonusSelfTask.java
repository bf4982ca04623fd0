/*
 * Builds a bonus_self request for the offer address with no extra fields; receiveData in the
 * subclass gets the reply.
 */
package com.zaldatix.asynctasks;

import android.content.Context;

import com.zaldatix.utilities.Constants;

public abstract class UpdateBonusSelfTask extends ServerTask {

	public UpdateBonusSelfTask(Context context) {
		super(context, Constants.OFFER_URL, "bonus_self", "Crediting bonus");
	}
}
