/*
 * Builds an invite request for the invite address with the email to invite; the subclass's
 * receiveData handles the server's answer.
 */
package com.zaldatix.asynctasks;

import android.content.Context;

import com.zaldatix.utilities.Constants;

public abstract class InviteUserTask extends ServerTask {

	public InviteUserTask(String email, Context context) {
		super(context, Constants.INVITE_URL, "invite", "Sending invitation");
		put("email", email);
	}
}
