/*
 * Builds a login request with email, password and the stored device token, sending "no_token"
 * while no token has been stored; LoginFragment's subclass passes the reply to loggedIn.
 */
package com.zaldatix.asynctasks;

import android.content.Context;

import com.zaldatix.utilities.Constants;
import com.zaldatix.utilities.Utilities;

public abstract class LoginTask extends ServerTask {

	public LoginTask(String email, String password, Context context) {
		super(context, Constants.LOGIN_URL, "login", "Logging in");
		put("email", email);
		put("password", password);
		put(Constants.DEVICE_TOKEN, Utilities.getValueFromSharedPreference(Constants.DEVICE_TOKEN, "no_token", context));
	}
}
