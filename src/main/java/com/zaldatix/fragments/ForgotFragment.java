/*
 * Lets a user request a password reset by email. The view is inflated and bound in onCreateView,
 * and the button listener is attached in onViewCreated. A click with a non-empty email starts a
 * ForgotTask. On reply, a "resp" key means success: a toast is shown and this fragment is removed
 * from the activity's support fragment manager. Otherwise the server's "msg" text is shown as a
 * toast.
 */
package com.zaldatix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zaldatix.R;
import com.zaldatix.asynctasks.ForgotTask;
import com.zaldatix.utilities.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotFragment extends Fragment implements View.OnClickListener {

    private EditText emailET;
    private Button forgot;
    private static final String TAG = "ForgotFragment";
    private CheckBox checkBox;
    public ForgotFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_forgot, container, false);
        emailET = (EditText) v.findViewById(R.id.email);
        forgot = (Button) v.findViewById(R.id.forgot);
        checkBox = (CheckBox) v.findViewById(R.id.checkbox);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is attached here because the button is bound only in onCreateView, which
        // runs before this method.
        forgot.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgot:
                String email = emailET.getText().toString();
                // Only emptiness is checked; any non-empty text, even whitespace, is sent as is.
                if (email.length() > 0) {
                    ForgotTask forgotTask = new ForgotTask(email, getActivity()) {
                        @Override
                        public void receiveData(JSONObject json) {
                            // A null reply, or a detached fragment, does nothing, since every
                            // branch below needs the activity.
                            if (json != null && getActivity() != null) {
                                try {
                                    Log.e(TAG, json.toString());
                                    // Success is decided by the presence of "resp", whatever its
                                    // value.
                                    if (json.has("resp")) {
                                        Utilities.showToast(getActivity(), "Password reset successfully");
                                        // Removing ForgotFragment.this closes this screen only;
                                        // the hosting activity stays.
                                        getActivity().getSupportFragmentManager().beginTransaction().remove(ForgotFragment.this).commit();
                                    } else {
                                        // getString throws when "msg" is absent too, and the catch
                                        // then just logs, so the user sees no message.
                                        Utilities.showToast(getActivity(), json.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    forgotTask.execute();
                } else {
                    Utilities.showToast(getActivity(), "Please fill required fields");
                }
                break;
            default:
                break;
        }
    }
}
