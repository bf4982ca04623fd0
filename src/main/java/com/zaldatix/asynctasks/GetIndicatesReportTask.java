/*
 * Builds an indicates_report request for the invite address with no extra fields; the subclass's
 * receiveData gets the reply.
 */
package com.zaldatix.asynctasks;

import android.content.Context;

import com.zaldatix.utilities.Constants;

public abstract class GetIndicatesReportTask extends ServerTask {

	public GetIndicatesReportTask(Context context) {
		super(context, Constants.INVITE_URL, "indicates_report", "Loading report");
	}
}
