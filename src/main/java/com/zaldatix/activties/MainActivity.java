package com.zaldatix.activties;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zaldatix.R;
import com.zaldatix.fragments.RegisterFragment;
import com.zaldatix.utilities.Constants;
import com.zaldatix.utilities.Utilities;

/**
 * The launcher: the sign-up form, or straight to Dashboard for a member already logged in.
 */
public class MainActivity extends FragmentActivity {

    /** The tag of the sign-up form, which LoginFragment stores an account through. */
    public static final String REGISTER = "register";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Utilities.getValueFromSharedPreference(Constants.IS_LOGGED_IN, false, this)) {
            startActivity(new Intent(this, Dashboard.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new RegisterFragment(), REGISTER).commit();
        }
    }
}
