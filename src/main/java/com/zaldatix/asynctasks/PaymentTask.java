/*
 * Builds a payment request for the offer address with the amount as a float and the PayPal email
 * under paypal_email.
 */
package com.zaldatix.asynctasks;

import android.content.Context;

import com.zaldatix.utilities.Constants;

public abstract class PaymentTask extends ServerTask {

	public PaymentTask(Context context, float amount, String paypal) {
		super(context, Constants.OFFER_URL, "payment", "Requesting payout");
		put("amount", amount);
		put("paypal_email", paypal);
	}
}
