/*
 * Static helpers shared across the app: typed reads and writes of one private preferences file,
 * money formatting, email checks, snackbars, toasts and the credit dialog, contact intents, the
 * push message broadcast and sending the push token to the server. Session values such as the user
 * id and the login flag live in that preferences file, and ServerTask reads the user id from it
 * for every request.
 */
package com.zaldatix.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.zaldatix.R;
import com.zaldatix.enums.Contact;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; everything persistent goes through the preferences file named below.
 */
public class Utilities {

	/**
	 * One file for all keys, so clearValuesOfSharedPreference wipes the whole session at once.
	 */
	private static final String PREFERENCES = "Zaldatix";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static void saveValueToSharedPreference(String key, String value, Context context) {
		// apply writes in the background; a read right afterwards in the same process already sees
		// the new value.
		preferences(context).edit().putString(key, value).apply();
	}

	public static void saveValueToSharedPreference(String key, boolean value, Context context) {
		preferences(context).edit().putBoolean(key, value).apply();
	}

	public static void saveValueToSharedPreference(String key, int value, Context context) {
		preferences(context).edit().putInt(key, value).apply();
	}

	/**
	 * The getter must match the type the key was saved with, because SharedPreferences throws
	 * ClassCastException on a type mismatch.
	 */
	public static String getValueFromSharedPreference(String key, String defaultValue, Context context) {
		return preferences(context).getString(key, defaultValue);
	}

	public static boolean getValueFromSharedPreference(String key, boolean defaultValue, Context context) {
		return preferences(context).getBoolean(key, defaultValue);
	}

	public static int getValueFromSharedPreference(String key, int defaultValue, Context context) {
		return preferences(context).getInt(key, defaultValue);
	}

	/**
	 * Removes every stored key, including the user id and login flag, so MainActivity shows the
	 * sign-up form again on its next start.
	 */
	public static void clearValuesOfSharedPreference(Context context) {
		preferences(context).edit().clear().apply();
	}

	/** Money with two decimals: 5 gives "5.00". */
	public static String createZeroAfter(float amount) {
		// Locale.US fixes the decimal point, so 2.5 gives "2.50" even on a device whose locale
		// uses a comma.
		return String.format(Locale.US, "%.2f", amount);
	}

	public static boolean isEmailValid(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * The view must be attached to a window, because Snackbar looks up a parent layout from it.
	 */
	public static void snackBar(View view, String text) {
		Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/** Tells the member how much was credited. */
	public static void showFancyDialog(Context context, String amount) {
		new AlertDialog.Builder(context).setTitle(R.string.alert).setIcon(R.drawable.default_logo)
				.setMessage(context.getString(R.string.credited) + " " + amount).setPositiveButton("OK", null).show();
	}

	public static void contact(Contact contact, Context context) {
		// Any other Contact value matches no case and does nothing.
		switch (contact) {
			case EMAIL:
				context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Constants.CONTACT_EMAIL)));
				break;
			case FACEBOOK:
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.FACEBOOK_PAGE)));
				break;
			case GROUP:
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.FACEBOOK_GROUP)));
				break;
		}
	}

	/** Broadcasts a push service message; MessageHandler reads it. */
	public static void displayMessage(Context context, String message) {
		// Receivers registered for DISPLAY_MESSAGE_ACTION get the text under EXTRA_MESSAGE.
		Intent intent = new Intent(Constants.DISPLAY_MESSAGE_ACTION);
		intent.putExtra(Constants.EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

	/** Sends the stored push token of the member to the web service. */
	public static void registerGcmOnServer(final Context context) {
		final JSONObject json = new JSONObject();
		try {
			json.put("method", "device_token");
			// With nothing stored, both the user id and the token are sent as empty strings.
			json.put(Constants.USER_ID, getValueFromSharedPreference(Constants.USER_ID, "", context));
			json.put(Constants.DEVICE_TOKEN, getValueFromSharedPreference(Constants.DEVICE_TOKEN, "", context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs on AsyncTask's shared background executor; the reply is ignored, and an offline
		// device sends nothing and never retries.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					new GetJsonFromServer(Constants.LOGIN_URL).executeIfOnline(json, context);
				} catch (IOException | JSONException e) {
					Log.e("Utilities", "Token not sent: " + e);
				}
			}
		});
	}
}
