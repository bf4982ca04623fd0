/*
 * Shows the signed-in user's stored email, phone and PayPal id and lets the user change the
 * password, phone and PayPal id. onCreateView reads the three stored values and binds the views,
 * and onViewCreated then copies those values into the inputs, so it depends on onCreateView having
 * run first. A tap on the update button checks the password inputs and then starts a
 * ProfileUpdateTask. A reply containing resp is written back to shared preferences by
 * saveAndContinue, and any other reply shows its msg in a snackbar.
 */
package com.zaldatix.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zaldatix.R;
import com.zaldatix.asynctasks.ProfileUpdateTask;
import com.zaldatix.utilities.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends Fragment implements View.OnClickListener {

    private static final String TAG = "Profile";
    private EditText emailET;
    private EditText passwordET;
    private EditText confirm_passwordET;
    private EditText phoneET;
    private EditText paypal_idET;
    private EditText old_passwordET;
    private Button update_profile;
    /**
     * Read from shared preferences in onCreateView, each with an empty-string default, and used
     * only to prefill the inputs.
     */
    private String email;
    private String password;
    private String phone;
    private String paypal;
    private String old_password;
    private String confirm_password;
    private View content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        email = Utilities.getValueFromSharedPreference("email", "", getActivity());
        phone = Utilities.getValueFromSharedPreference("phone", "", getActivity());
        paypal = Utilities.getValueFromSharedPreference("paypal", "", getActivity());
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_profile, null);
        // Every message this screen shows is a snackbar anchored to this view.
        content = v.findViewById(R.id.content);
        emailET = (EditText)v.findViewById(R.id.email);
        phoneET = (EditText)v.findViewById(R.id.phone);
        paypal_idET = (EditText)v.findViewById(R.id.paypal_id);
        passwordET = (EditText)v.findViewById(R.id.password);
        confirm_passwordET = (EditText)v.findViewById(R.id.password_confirm);
        old_passwordET = (EditText)v.findViewById(R.id.old_password);
        update_profile = (Button)v.findViewById(R.id.update_profile);
        return v;
    }

    /**
     * Each getter reads the input's current text when it is called, so onClick sends what the user
     * typed, not the values loaded from preferences.
     */
    private String getPassword(){
        return passwordET.getText().toString();
    }
    private String getConfirmPassword(){
        return confirm_passwordET.getText().toString();
    }
    private String getOldPassword(){
        return old_passwordET.getText().toString();
    }
    private String getPhone(){
        return phoneET.getText().toString();
    }
    private String getPaypal(){
        return paypal_idET.getText().toString();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The email is shown but disabled, so this screen never sends a changed email.
        emailET.setText(email);
        phoneET.setText(phone);
        paypal_idET.setText(paypal);
        emailET.setEnabled(false);
        update_profile.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Checks run in order and only the first failure is reported. The old password must be
        // non-empty, while the new password and its confirmation only have to match, so leaving
        // both empty still passes.
        if (getOldPassword().length() > 0) {
            if (getPassword().equals(getConfirmPassword())) {
                // An anonymous subclass supplies receiveData, which lets the reply reach this
                // fragment's content view and saveAndContinue.
                ProfileUpdateTask profileUpdateTask = new ProfileUpdateTask(getPassword(), getOldPassword(), getPhone(),
                        getPaypal(), getActivity()) {
                    @Override
                    public void receiveData(JSONObject json) {
                        // A null reply, or one that comes after the screen closed, is ignored and no
                        // message is shown.
                        if (json != null && getActivity() != null) {
                            Log.e(TAG, json.toString());
                            try {
                                // A reply with resp counts as success. Any other reply must carry
                                // a msg string, or getString throws and the catch below only
                                // prints the trace.
                                if (json.has("resp")) {
                                    saveAndContinue(json);
                                } else {
                                    Utilities.snackBar(content, json.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                // Returns at once; the reply arrives later in receiveData.
                profileUpdateTask.execute();
            } else {
                Utilities.snackBar(content, "Password does not match");
            }
        }else{
            Utilities.snackBar(content, "Old password is required to update");
        }
    }
    /**
     * Every field is read before anything is written, so if one of the five keys is missing,
     * getString throws and no preference changes. The keys written include email, phone and
     * paypal, which onCreateView reads. The inputs on screen are not refilled here; the new values
     * appear the next time onCreateView runs.
     */
    private void saveAndContinue(JSONObject json) {
        try {
            String name = json.getJSONObject("resp").getString("username");
            String email = json.getJSONObject("resp").getString("email");
            String paypal_id = json.getJSONObject("resp").getString("paypal_email");
            String image = json.getJSONObject("resp").getString("photo");
            String phone = json.getJSONObject("resp").getString("phone");
            Utilities.saveValueToSharedPreference("user_name", name, getActivity());
            Utilities.saveValueToSharedPreference("email", email, getActivity());
            Utilities.saveValueToSharedPreference("paypal", paypal_id, getActivity());
            Utilities.saveValueToSharedPreference("image", image, getActivity());
            Utilities.saveValueToSharedPreference("phone", phone, getActivity());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
