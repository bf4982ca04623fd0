/*
 * Lets the user request a payout of the whole stored balance to a PayPal email through a
 * PaymentTask. Each time the screen resumes, onResume reloads the email, balance and PayPal id
 * from shared preferences into the inputs. The withdraw button starts a PaymentTask only when the
 * balance is at least 5000 and the PayPal field passes Utilities.isEmailValid. The reply's totals
 * give the new balance, which is saved and shown by calling onResume again, and the host Dashboard
 * is told to refresh its balance.
 */
package com.zaldatix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zaldatix.R;
import com.zaldatix.activties.Dashboard;
import com.zaldatix.asynctasks.PaymentTask;
import com.zaldatix.utilities.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class Withdraw extends Fragment implements View.OnClickListener{
    private EditText emailET;
    private EditText paypalET;
    private EditText amount;
    private EditText cpf;
    private Button withdraw;
    /**
     * Set in onResume and sent as the payout amount; onClick reads this field, not the amount
     * input.
     */
    float balance;
    String email,paypal;
    private View content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_withdraw, null);
        content = v.findViewById(R.id.content);
        emailET = (EditText)v.findViewById(R.id.username);
        paypalET = (EditText)v.findViewById(R.id.paypal_email);
        amount = (EditText)v.findViewById(R.id.amount);
        cpf = (EditText)v.findViewById(R.id.cpf_id);
        withdraw = (Button)v.findViewById(R.id.withdraw);
        // The listener is attached as soon as the view exists, before onResume has loaded the
        // balance.
        withdraw.setOnClickListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so a balance saved elsewhere shows up when the user returns to
        // this screen.
        email = Utilities.getValueFromSharedPreference("email", "", getActivity());
        balance = Utilities.getValueFromSharedPreference("balance", 0, getActivity());
        paypal = Utilities.getValueFromSharedPreference("paypal", "",getActivity());
        emailET.setText(email);
        paypalET.setText(paypal);
        // The amount input only displays the balance, prefixed with R$ after
        // Utilities.createZeroAfter formats it.
        amount.setText("R$ "+ Utilities.createZeroAfter(balance));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.withdraw:
                // The whole stored balance is the amount. Below 5000, the withdraw_warning string
                // is shown and no task starts.
                if(balance >= 5000.0f ){
                    // The PayPal address is read from the input at tap time, so an edited address
                    // is sent even though it is not saved.
                    if(Utilities.isEmailValid(paypalET.getText().toString())){
                        PaymentTask paymentTask = new PaymentTask(getActivity(),balance,paypalET.getText().toString()) {
                            @Override
                            public void receiveData(JSONObject json) {
                                if(json != null && getActivity() != null){
                                    Log.e("",json.toString());
                                    // Dashboard.refreshBalance is called after this try whether or
                                    // not parsing succeeded, and its cast needs the host activity
                                    // to be a Dashboard.
                                    try{
                                        // All three totals are required. The new balance is
                                        // earnings minus what has been paid: for example, 4000 +
                                        // 2000 − 6000 gives 0 after a full payout.
                                        JSONObject earnMoney= json.getJSONObject("resp");

                                        int invited_earn = earnMoney.getInt("invited_earn");
                                        int shareoffers_earn = earnMoney.getInt("shareoffers_earn");
                                        int paidpoints = earnMoney.getInt("paidpoints");
                                        int balance = invited_earn+shareoffers_earn-paidpoints;
                                        Log.e("WITHDRAW","New Balance : "+balance);
                                        Utilities.saveValueToSharedPreference("balance", balance, getActivity());
                                        // Called directly to re-read the saved balance and refill
                                        // the inputs, so a second tap sends the new amount.
                                        onResume();
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    ((Dashboard)getActivity()).refreshBalance();
                                }
                            }
                        };
                        paymentTask.execute();
                    }else{
                        Utilities.snackBar(content,getResources().getString(R.string.valid_paypal_id));
                    }
                }else{
                    Utilities.snackBar(content, getResources().getString(R.string.withdraw_warning));
                }
                break;
        }
    }
}
