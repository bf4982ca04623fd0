/*
 * Builds a get_offers request for the offer address with no extra fields; the reply goes to the
 * subclass's receiveData.
 */
package com.zaldatix.asynctasks;

import android.content.Context;

import com.zaldatix.utilities.Constants;

public abstract class GetOffersTask extends ServerTask {

	public GetOffersTask(Context context) {
		super(context, Constants.OFFER_URL, "get_offers", "Loading offers");
	}
}
