/*
 * Builds an earning_report request for the offer address with no extra fields; the reply reaches
 * the subclass's receiveData.
 */
package com.zaldatix.asynctasks;

import android.content.Context;

import com.zaldatix.utilities.Constants;

public abstract class GetEarningsTask extends ServerTask {

	public GetEarningsTask(Context context) {
		super(context, Constants.OFFER_URL, "earning_report", "Loading report");
	}
}
