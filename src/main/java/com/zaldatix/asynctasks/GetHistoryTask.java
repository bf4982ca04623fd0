/*
 * Builds a history request for the offer address with no extra fields; History reads its reply in
 * receiveData.
 */
package com.zaldatix.asynctasks;

import android.content.Context;

import com.zaldatix.utilities.Constants;

public abstract class GetHistoryTask extends ServerTask {

	public GetHistoryTask(Context context) {
		super(context, Constants.OFFER_URL, "history", "Loading history");
	}
}
