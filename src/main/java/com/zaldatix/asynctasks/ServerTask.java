package com.zaldatix.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zaldatix.listeners.CallBackListener;
import com.zaldatix.utilities.Constants;
import com.zaldatix.utilities.GetJsonFromServer;
import com.zaldatix.utilities.Utilities;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form of the web service's tasks, as RegisterTask has it: a progress dialog while a JSON
 * request with its "method" (and the stored user_id, once a member is logged in) is posted, then
 * receiveData with the reply. No reply (no network) calls nothing.
 */
public abstract class ServerTask extends AsyncTask<Void, Void, Void> implements CallBackListener {
	private Context context;
	private GetJsonFromServer fromServer;
	private JSONObject requestJSON = new JSONObject();
	private JSONObject response;
	private ProgressDialog progressDialog;
	private String progressMessage;

	protected ServerTask(Context context, String url, String method, String progressMessage) {
		this.context = context;
		this.progressMessage = progressMessage;
		fromServer = new GetJsonFromServer(url);
		put("method", method);
		String user_id = Utilities.getValueFromSharedPreference(Constants.USER_ID, "", context);
		if (user_id.length() > 0) {
			put(Constants.USER_ID, user_id);
		}
	}

	protected void put(String key, Object value) {
		try {
			requestJSON.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(progressMessage);
		progressDialog.setCancelable(false);
		progressDialog.show();
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... v) {
		try {
			response = fromServer.executeIfOnline(requestJSON, context);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		if (response != null)
			receiveData(response);
		super.onPostExecute(result);
	}
}
