/*
 * Offers three ways to log in: email and password through LoginTask, Google through a
 * GoogleApiClient connection, and Facebook through LoginManager followed by a Graph "me" request.
 * All three end in loggedIn, which hands a successful reply to the sign-up fragment found by its
 * tag or shows the server's msg. The Facebook result only arrives if onActivityResult forwards it
 * to callbackManager, and the Google client only connects when its button is pressed.
 */
package com.zaldatix.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.zaldatix.R;
import com.zaldatix.activties.MainActivity;
import com.zaldatix.asynctasks.FacebookLoginTask;
import com.zaldatix.asynctasks.GoogleLoginTask;
import com.zaldatix.asynctasks.LoginTask;
import com.zaldatix.utilities.Utilities;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log-in screen, added over the sign-up form: email and password, Google or Facebook. A "resp"
 * reply is stored as the sign-up form stores a new account, and Dashboard opens.
 */
public class LoginFragment extends Fragment implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "LoginFragment";
    private EditText emailET, passwordET;
    /**
     * The view that snackbars are anchored to, set in onCreateView; the callbacks below use it, so
     * they assume the view has been created.
     */
    private View content;
    private GoogleApiClient googleApiClient;
    /**
     * Receives Facebook's activity result through onActivityResult and routes it to the callback
     * registered in onCreate.
     */
    private CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before CallbackManager and LoginManager are used below.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The access token alone carries no profile, so a Graph "me" request fetches the
                // email, name and picture fields set below.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject me, GraphResponse response) {
                        // The Graph reply arrives asynchronously and the fragment may be gone by
                        // then.
                        if (getActivity() == null) {
                            return;
                        }
                        // A null profile means the request failed; the error in the response
                        // supplies the message.
                        if (me == null) {
                            Utilities.snackBar(content, response.getError().getErrorMessage());
                            return;
                        }
                        JSONObject picture = me.optJSONObject("picture");
                        // With no picture object the image link is sent as an empty string;
                        // otherwise it is the URL nested under data.
                        String image = picture == null ? "" : picture.optJSONObject("data").optString("url");
                        // optString yields an empty string for a missing email or name, so the
                        // task is sent even when the member withheld the email.
                        new FacebookLoginTask(me.optString("email"), me.optString("name"), image, getActivity()) {
                            @Override
                            public void receiveData(JSONObject json) {
                                loggedIn(json);
                            }
                        }.execute();
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "email,name,picture");
                request.setParameters(parameters);
                request.executeAsync();
            }

            // A cancelled Facebook log-in leaves the form as it is, with no message.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Utilities.snackBar(content, error.getMessage());
            }
        });
        // Built here but not connected; connect is only called from the Google button, and the
        // result comes back to onConnected or onConnectionFailed on this fragment.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        content = v.findViewById(R.id.content);
        emailET = (EditText) v.findViewById(R.id.email);
        passwordET = (EditText) v.findViewById(R.id.password);
        v.findViewById(R.id.login).setOnClickListener(this);
        v.findViewById(R.id.forgot_password).setOnClickListener(this);
        v.findViewById(R.id.google_login).setOnClickListener(this);
        v.findViewById(R.id.facebook_login).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                String email = emailET.getText().toString();
                String password = passwordET.getText().toString();
                // Only checks that both fields are non-empty; the email format is not checked
                // before the request is sent.
                if (email.length() > 0 && password.length() > 0) {
                    new LoginTask(email, password, getActivity()) {
                        @Override
                        public void receiveData(JSONObject json) {
                            loggedIn(json);
                        }
                    }.execute();
                } else {
                    Utilities.snackBar(content, "Please fill required details");
                }
                break;
            case R.id.forgot_password:
                // Added on top of the login form and put on the back stack, so Back removes the
                // forgot form and shows this one again.
                getFragmentManager().beginTransaction().add(R.id.container, new ForgotFragment())
                        .addToBackStack("Login").commit();
                break;
            case R.id.google_login:
                // Connection ends in onConnected, which sends the log-in, or in
                // onConnectionFailed, which only shows a message.
                googleApiClient.connect();
                break;
            case R.id.facebook_login:
                // The result returns through onActivityResult, which must forward it for the
                // FacebookCallback to run.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward the Facebook log-in would never reach onSuccess, onCancel or
        // onError.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The device's Google account name is sent as the email, and the Plus profile supplies the
        // display name and image URL.
        String email = Plus.AccountApi.getAccountName(googleApiClient);
        Person person = Plus.PeopleApi.getCurrentPerson(googleApiClient);
        new GoogleLoginTask(email, person.getDisplayName(), person.getImage().getUrl(), getActivity()) {
            @Override
            public void receiveData(JSONObject json) {
                loggedIn(json);
            }
        }.execute();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // No resolution is attempted; the member can press the button again to retry the
        // connection.
        Utilities.snackBar(content, getString(R.string.google_failed));
    }

    /**
     * Shared end of all three log-in paths; a reply with resp is stored exactly as a new sign-up
     * would be.
     */
    private void loggedIn(JSONObject json) {
        if (getActivity() == null) {
            return;
        }
        Log.e(TAG, json.toString());
        try {
            // Success is recognised only by the resp key, and storing it depends on the sign-up
            // fragment still being held under the REGISTER tag by the fragment manager.
            if (json.has("resp")) {
                ((RegisterFragment) getFragmentManager().findFragmentByTag(MainActivity.REGISTER)).saveAndContinue(json);
            } else {
                Utilities.snackBar(content, json.getString("msg"));
            }
        } catch (JSONException e) {
            // A reply with neither resp nor msg throws at getString and is only logged, so the
            // member sees nothing.
            e.printStackTrace();
        }
    }
}
