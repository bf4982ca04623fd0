/*
 * Registers a new account with the backend on a worker thread and delivers the JSON reply to the
 * subclass through receiveData. The request carries the user's details, an invitation code and the
 * device token saved in shared preferences. A "Signing Up" dialog the user cannot cancel stays up
 * from onPreExecute until onPostExecute. Caught exceptions are only printed and leave response
 * null, and in that case receiveData is skipped.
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

public abstract class RegisterTask extends AsyncTask<Void, Void, Void> implements
CallBackListener{
	private String email,name,password,phone,invitation;
	private Context context;
	private GetJsonFromServer fromServer;
	private JSONObject registerJSON=new JSONObject();
	private JSONObject response;
	private ProgressDialog progressDialog;
	
	/**
	 * The parameters run name, email, password, phone, invitation, then context. Because they are
	 * all Strings, the compiler cannot catch a wrong order.
	 */
	public RegisterTask(String name,String email, String password,String phone,String invitation,Context context) {
		super();
		this.email = email;
		this.name = name;
		this.password = password;
		this.context = context;
		this.phone=phone;
		this.invitation=invitation;
		fromServer=new GetJsonFromServer("https://backend.example/WebServices/users/login.php");
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog=new ProgressDialog(context);
		progressDialog.setMessage("Signing Up");
		progressDialog.setCancelable(false);
		progressDialog.show();
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(Void... v) {
		try {
			registerJSON.put("method","register");
			registerJSON.put("email",email);
			registerJSON.put("password",password);
			registerJSON.put("phone",phone);
			registerJSON.put("invitation_code",invitation);
			// The name passed to the constructor is sent under the key "username".
			registerJSON.put("username",name);
			// The string "no_token" is sent when no device token has been saved in shared
			// preferences.
			registerJSON.put("device_token",Utilities.getValueFromSharedPreference("device_token","no_token", context));
			response=fromServer.executeIfOnline(registerJSON, context);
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
		// Dismissal happens before the callback, so a failed sign-up still closes the dialog.
		if(progressDialog!=null&&progressDialog.isShowing())
			progressDialog.dismiss();
		// If response is null, receiveData is never called and the subclass is not told that the
		// sign-up failed.
		if(response!=null)
			receiveData(response);
		super.onPostExecute(result);
	}

}
