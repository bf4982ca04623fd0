/*
 * Collects sign-up details, checks them and registers the user through a RegisterTask, or opens
 * the login screen on top of this one. onCreateView binds the inputs, and onViewCreated wires the
 * register button and the underlined already-have-account text to the one onClick. A reply
 * containing resp goes to saveAndContinue. It stores the user's details, any offers and a computed
 * balance in shared preferences, marks the user logged in, opens Dashboard and finishes the host
 * activity. Any other reply shows its msg in a snackbar.
 */
package com.zaldatix.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldatix.R;
import com.zaldatix.activties.Dashboard;
import com.zaldatix.asynctasks.RegisterTask;
import com.zaldatix.utilities.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "RegisterFragment";
    private EditText emailET;
    private EditText fullnameET;
    private EditText passwordET;
    private EditText phoneET;
    private EditText confirmPasswordET;
    private EditText invitationET;
    private Button register;
    private CheckBox checkBox;
    private TextView alreadyHaveAccount;
    /**
     * Anchor view for every snackbar on this screen, both through the local helper and
     * Utilities.snackBar.
     */
    private View content;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logs the stored device_token, read with an empty-string default.
        Log.v(TAG,Utilities.getValueFromSharedPreference("device_token","",getActivity()));
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        emailET = (EditText)view.findViewById(R.id.email);
        fullnameET = (EditText)view.findViewById(R.id.name);
        passwordET = (EditText)view.findViewById(R.id.password);
        confirmPasswordET = (EditText)view.findViewById(R.id.password_confirm);
        phoneET = (EditText)view.findViewById(R.id.phone);
        invitationET = (EditText)view.findViewById(R.id.invitation);
        register = (Button)view.findViewById(R.id.register);
        checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        alreadyHaveAccount = (TextView)view.findViewById(R.id.already_have_account);
        content = view.findViewById(R.id.content);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        register.setOnClickListener(this);
        alreadyHaveAccount.setOnClickListener(this);
        // setPaintFlags replaces the text's existing paint flags with the underline flag alone.
        alreadyHaveAccount.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onClick(View v) {
        // Both clickable views share this listener, so the view id picks the action.
        switch (v.getId()){
            case R.id.register:
                String email = emailET.getText().toString();
                String name = fullnameET.getText().toString();
                String password = passwordET.getText().toString();
                String confirm_password = confirmPasswordET.getText().toString();
                String phone = phoneET.getText().toString();
                String invitation = invitationET.getText().toString();
                // Name, email, password and confirmation must be non-empty, while phone and
                // invitation may be blank and are sent as empty strings. Checks run in order and
                // only the first failure is shown: for example, mismatched passwords with the box
                // unchecked report only the mismatch.
                if(name.length() > 0 && email.length() >0 && password.length() > 0 && confirm_password.length() >0){
                    if(password.equals(confirm_password)){
                        // The terms checkbox must be ticked before any request is sent.
                        if(checkBox.isChecked()){
                            // The anonymous subclass's receiveData drops a null reply, or one that
                            // arrives after the fragment has left its activity.
                            RegisterTask registerTask = new RegisterTask(name,email,password,phone,invitation,getActivity()) {
                                @Override
                                public void receiveData(JSONObject json) {
                                    if(json != null && getActivity() != null){
                                        Log.e(TAG, json.toString());
                                        try{
                                            // On success this message shows first, and
                                            // saveAndContinue then posts its own welcome snackbar.
                                            if(json.has("resp")){
                                                snackBar("Registration successful");
                                                saveAndContinue(json);
                                            }else{
                                                snackBar(json.getString("msg"));
                                            }

                                        }catch (JSONException e){
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            };
                            registerTask.execute();
                        }else{
                            snackBar("Please except the terms and conditions");
                        }
                    }else{
                        snackBar("Password does not match");
                    }
                }else{
                    snackBar("Please fill required details");
                }
                break;
            case R.id.already_have_account:
                // add, not replace, puts LoginFragment over this fragment in R.id.container. The
                // back-stack entry named Register lets Back pop it and return here.
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container,new LoginFragment())
                        .addToBackStack("Register").commit();
                break;
        }
    }
    /**
     * Long-duration snackbar on the content view.
     */
    private void snackBar(String text){
        Snackbar.make(content, text, Snackbar.LENGTH_LONG).show();
    }
    /**
     * Called only at the end of saveAndContinue, after every preference is written. Finishing the
     * host activity means Back from Dashboard does not return to registration.
     */
    private void goToDashboard(){
        Utilities.saveValueToSharedPreference("show_first_dialog", true, getActivity());
        Intent intent = new Intent(getActivity(),Dashboard.class);
        startActivity(intent);
        getActivity().finish();
    }
    /**
     * The seven required fields (username, email, id, paypal_email, photo, phone, code) are read
     * before any write. If one is missing, getString throws, nothing is saved and the user stays
     * on this screen. offer and earn_money are optional.
     */
    void saveAndContinue(JSONObject jsonObject) {

        try {
            JSONArray jsonArray = null;
            JSONObject earnMoney = null;
            int invited_earn = 0, shareoffers_earn = 0;
            String name = jsonObject.getJSONObject("resp").getString("username");
            String email = jsonObject.getJSONObject("resp").getString("email");
            String user_id = jsonObject.getJSONObject("resp").getString("id");
            String paypal_id = jsonObject.getJSONObject("resp").getString("paypal_email");
            String image = jsonObject.getJSONObject("resp").getString("photo");
            String phone = jsonObject.getJSONObject("resp").getString("phone");
            String random_code = jsonObject.getJSONObject("resp").getString("code");
            // Without offer, jsonArray stays null and the stored offers_array is left as it was.
            if(jsonObject.getJSONObject("resp").has("offer")) {
                jsonArray = jsonObject.getJSONObject("resp").getJSONArray("offer");
            }
            if(jsonObject.getJSONObject("resp").has("earn_money")) {
                earnMoney = jsonObject.getJSONObject("resp").getJSONObject("earn_money");
            }
            // isNull is true both for a missing key and for JSON null, so either leaves that total
            // at 0.
            if (earnMoney != null && !earnMoney.isNull("invited_earn")) {
                invited_earn = earnMoney.getInt("invited_earn");
            }
            if (earnMoney != null && !earnMoney.isNull("shareoffers_earn")) {
                shareoffers_earn = earnMoney.getInt("shareoffers_earn");
            }
            // What was paid out is taken off: for example, invited_earn 300, shareoffers_earn 200
            // and paidpoints 100 give a balance of 400.
            int balance = invited_earn + shareoffers_earn - (earnMoney == null ? 0 : earnMoney.optInt("paidpoints"));
            // Written first among the preferences, but only after every required field has parsed.
            Utilities.saveValueToSharedPreference("is_logged_in",true,getActivity());
            Utilities.saveValueToSharedPreference("user_name", name, getActivity());
            Utilities.saveValueToSharedPreference("email", email, getActivity());
            Utilities.saveValueToSharedPreference("paypal", paypal_id, getActivity());
            Utilities.saveValueToSharedPreference("image", image, getActivity());
            Utilities.saveValueToSharedPreference("code", random_code, getActivity());
            Utilities.saveValueToSharedPreference("phone", phone, getActivity());
            Utilities.saveValueToSharedPreference("user_id", user_id, getActivity());
            if (jsonArray != null) {
                Utilities.saveValueToSharedPreference("offers_array", jsonArray.toString(), getActivity());
            }
            // Stored as an int, which is how Withdraw reads it back as its balance.
            Utilities.saveValueToSharedPreference("balance", balance, getActivity());
            Utilities.snackBar(content,"Welcome! "+name);
            goToDashboard();
    } catch (JSONException e) {
        e.printStackTrace();
    }
}

}
