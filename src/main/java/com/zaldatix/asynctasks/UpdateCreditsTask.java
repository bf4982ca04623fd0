/*
 * Builds an update_credits request for the offer address with the points to credit and a type
 * string; the subclass handles the reply.
 */
package com.zaldatix.asynctasks;

import android.content.Context;

import com.zaldatix.utilities.Constants;

public abstract class UpdateCreditsTask extends ServerTask {

	public UpdateCreditsTask(Context context, int points, String type) {
		super(context, Constants.OFFER_URL, "update_credits", "Crediting video");
		put("points", points);
		put("type", type);
	}
}
