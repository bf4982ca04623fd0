/*
 * Shows the user's referral code and sends email invitations. onCreateView binds the views, puts
 * the code saved under "code" onto the sponsor_id button, and wires the send_invite button. A
 * click there opens a dialog with one email field. A valid address closes the dialog and starts an
 * InviteUserTask. A reply containing "msg" shows a confirmation snackbar anchored on the content
 * view.
 */
package com.zaldatix.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zaldatix.R;
import com.zaldatix.asynctasks.InviteUserTask;
import com.zaldatix.utilities.Utilities;

import org.json.JSONObject;

public class Indicate extends Fragment implements View.OnClickListener {

    private Button openInviteDialog, sponsor_id;
    private static final String TAG = "Indicate";
    /**
     * The snackbar anchor for validation and confirmation messages, both shown while the dialog
     * and this fragment are on screen.
     */
    private  View content;
    public Indicate() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_indicate, null);
        content = v.findViewById(R.id.content);
        openInviteDialog = (Button) v.findViewById(R.id.send_invite);
        sponsor_id = (Button) v.findViewById(R.id.sponsor_id);

        openInviteDialog.setOnClickListener(this);
        // Shows an empty label when no code has been saved.
        sponsor_id.setText(Utilities.getValueFromSharedPreference("code", "", getActivity()));
        return v;
    }

    protected void showInputDialog() {

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getActivity());
        View promptView = layoutInflaterAndroid.inflate(R.layout.invite_user, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(promptView);
        final EditText editText = (EditText) promptView.findViewById(R.id.edittext);

        // The positive button gets no listener here, because the default handler would dismiss the
        // dialog even for an invalid email.
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("send", null);
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alert = alertDialogBuilder.create();

        // getButton returns null until the dialog has been shown, so the listener can be attached
        // only after show().
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid address shows a snackbar and leaves the dialog open for correction.
                if (!Utilities.isEmailValid(editText.getText().toString())) {
                    Utilities.snackBar(content, getResources().getString(R.string.valid_email));
                } else {
                    // The dialog closes before the request starts, and the reply is reported
                    // through the fragment's content view.
                    alert.cancel();
                    InviteUserTask inviteUserTask = new InviteUserTask(editText.getText().toString(), getActivity()) {
                        @Override
                        public void receiveData(JSONObject json) {
                            if (json != null && getActivity() != null) {
                                Log.v(TAG, json.toString());
                                // Confirmation depends only on the presence of "msg"; replies
                                // without it are ignored.
                                if (json.has("msg")) {
                                    Utilities.snackBar(content, getResources().getString(R.string.invite_sent));
                                }
                            }
                        }
                    };
                    inviteUserTask.execute();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only send_invite has this fragment as its listener; the sponsor_id button just displays
        // the code.
        switch (v.getId()) {
            case R.id.send_invite:
                showInputDialog();
                break;
        }
    }


}
