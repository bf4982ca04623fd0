/*
 * Sends a JSON body to one fixed address and parses the reply body as a JSON object. The network
 * check comes first, so an offline device gets null without any connection being opened, which
 * ServerTask treats as no reply. HTTP errors, I/O failures and malformed replies surface as
 * exceptions to the caller.
 */
package com.zaldatix.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a JSON request to one web service address and reads its JSON reply.
 */
public class GetJsonFromServer {

	/**
	 * The one address this instance posts to; ServerTask and registerGcmOnServer create one per
	 * request.
	 */
	private String url;

	public GetJsonFromServer(String url) {
		this.url = url;
	}

	/**
	 * Returns the server's reply, or null when the device has no network.
	 */
	public JSONObject executeIfOnline(JSONObject json, Context context) throws IOException, JSONException {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Offline returns null instead of throwing, so callers can tell no network apart from a
		// failed request.
		if (network == null || !network.isConnected()) {
			return null;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Enabling output turns the request into a POST carrying the JSON body.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		OutputStream request = connection.getOutputStream();
		request.write(json.toString().getBytes("UTF-8"));
		request.close();
		// For an error status HttpURLConnection throws an IOException here instead of returning
		// the error body.
		InputStream reply = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads until read returns -1 at the end of the stream; the buffer size only limits each
		// chunk, not the reply size.
		for (int n; (n = reply.read(buffer)) > 0; ) {
			body.write(buffer, 0, n);
		}
		reply.close();
		// A body that is not a JSON object, such as an HTML error page, throws a JSONException.
		return new JSONObject(body.toString("UTF-8"));
	}
}
