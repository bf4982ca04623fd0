/*
 * Reads the EXTRA_MESSAGE string extra from a broadcast and only logs it, and only when it is
 * present and contains GCM.
 */
package com.zaldatix.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MessageHandler extends BroadcastReceiver {
	private Context context;

	public MessageHandler() {
		super();

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String newMessage = intent.getStringExtra("EXTRA_MESSAGE");

		if (newMessage != null && newMessage.contains("GCM")) {
			Log.e("", "NOTIFICATION : " + newMessage);
		}
	}
}
