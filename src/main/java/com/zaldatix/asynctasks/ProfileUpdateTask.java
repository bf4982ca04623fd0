/*
 * Sends a profile update with a PayPal email, a phone number and a password change to the backend
 * in the background, and passes the JSON reply to the subclass's receiveData. The user is
 * identified by the user_id kept in shared preferences. A modal "Updating Profile" dialog covers
 * the request from onPreExecute until onPostExecute. If any caught JSON or network exception
 * leaves response null, receiveData is never called.
 */
package com.zaldatix.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zaldatix.listeners.CallBackListener;
import com.zaldatix.utilities.GetJsonFromServer;
import com.zaldatix.utilities.Utilities;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProfileUpdateTask extends AsyncTask<Void, Void, Void> implements
CallBackListener{
	private String paypal,password,old_password,phone;
	private Context context;
	private GetJsonFromServer fromServer;
	private JSONObject requestJSON=new JSONObject();
	private JSONObject response;
	private ProgressDialog progressDialog;
	
	/**
	 * The parameters run new password, old password, phone, then PayPal email. Since all are
	 * Strings, a caller who swaps them gets no compile error.
	 */
	public ProfileUpdateTask(String password, String old_password,String phone,String paypal,Context context) {
		super();
		this.paypal = paypal;
		this.password = password;
		this.context = context;
		this.phone=phone;
		this.old_password = old_password;
		fromServer=new GetJsonFromServer("https://backend.example/WebServices/users/login.php");
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog=new ProgressDialog(context);
		progressDialog.setMessage("Updating Profile");
		progressDialog.setCancelable(false);
		progressDialog.show();
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(Void... v) {
		try {
			// The old password is sent next to the new one under separate keys, oldpassword and
			// newpassword.
			requestJSON.put("method","profile_update");
			requestJSON.put("paypal_email",paypal);
			requestJSON.put("phone",phone);
			requestJSON.put("oldpassword",old_password);
			requestJSON.put("newpassword",password);
			// When no user_id is stored, the lookup's default of an empty string is sent as the
			// user id.
			requestJSON.put("user_id",Utilities.getValueFromSharedPreference("user_id","", context));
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
		// The dialog is dismissed whether or not a response came back.
		if(progressDialog!=null&&progressDialog.isShowing())
			progressDialog.dismiss();
		// The subclass receives only non-null replies and gets no callback on failure.
		if(response!=null)
			receiveData(response);
		super.onPostExecute(result);
	}

}
