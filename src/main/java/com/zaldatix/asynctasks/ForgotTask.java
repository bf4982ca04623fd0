/*
 * Builds a forgot request for the login address with the given email; the caller's subclass
 * handles the reply in receiveData.
 */
package com.zaldatix.asynctasks;

import android.content.Context;

import com.zaldatix.utilities.Constants;

public abstract class ForgotTask extends ServerTask {

	public ForgotTask(String email, Context context) {
		super(context, Constants.LOGIN_URL, "forgot", "Resetting password");
		put("email", email);
	}
}
