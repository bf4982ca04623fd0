/*
 * Sends a Facebook-based login to the backend on a worker thread and hands the JSON reply to the
 * subclass's receiveData. onPreExecute shows a progress dialog the user cannot cancel, and
 * doInBackground builds the request and calls executeIfOnline. onPostExecute then dismisses the
 * dialog and passes the reply on. A JSON or network exception is only printed and leaves response
 * null, and the subclass then gets no callback at all.
 */
package com.zaldatix.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zaldatix.listeners.CallBackListener;
import com.zaldatix.utilities.GetJsonFromServer;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FacebookLoginTask extends AsyncTask<Void, Void, Void> implements
CallBackListener{
	private String email,name,image;
	private Context context;
	private GetJsonFromServer fromServer;
	private JSONObject requestJSON=new JSONObject();
	/**
	 * Set on the background thread and read in onPostExecute, which AsyncTask runs on the UI
	 * thread after doInBackground returns.
	 */
	private JSONObject response;
	private ProgressDialog progressDialog;
	
	public FacebookLoginTask(String email, String name, String image,Context context) {
		super();
		this.email = email;
		this.name = name;
		this.image = image;
		this.context = context;
		fromServer=new GetJsonFromServer("https://backend.example/WebServices/users/login.php");
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog=new ProgressDialog(context);
		progressDialog.setMessage("Logging in");
		progressDialog.setCancelable(false);
		progressDialog.show();
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(Void... v) {
		try {
			// The "facebook_login" method name and the facebook_imageLink key set this request
			// apart from the Google login sent to the same endpoint.
			requestJSON.put("method","facebook_login");
			requestJSON.put("email",email);
			requestJSON.put("first_name",name);
			requestJSON.put("facebook_imageLink",image);
			Log.e(getClass().toString(), requestJSON.toString());
			response=fromServer.executeIfOnline(requestJSON, context);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;		
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// The dialog is dismissed before the callback, so receiveData runs with the dialog already
		// closed.
		if(progressDialog!=null&&progressDialog.isShowing())
			progressDialog.dismiss();
		// When response is null the callback is skipped, so the caller must not rely on
		// receiveData to learn about a failure.
		if(response!=null)
			receiveData(response);
		super.onPostExecute(result);
	}

}
