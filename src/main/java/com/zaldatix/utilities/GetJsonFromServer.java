package com.zaldatix.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a JSON request to one web service address and reads its JSON reply.
 */
public class GetJsonFromServer {

	private String url;

	public GetJsonFromServer(String url) {
		this.url = url;
	}

	/**
	 * Returns the server's reply, or null when the device has no network.
	 */
	public JSONObject execeuteIfOnline(JSONObject json, Context context) throws IOException, JSONException {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			return null;
		}
		HttpPost post = new HttpPost(url);
		post.setHeader("Content-Type", "application/json");
		post.setEntity(new StringEntity(json.toString(), "UTF-8"));
		HttpResponse response = new DefaultHttpClient().execute(post);
		return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
	}
}
