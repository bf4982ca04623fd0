/*
 * Lazily creates one shared holder whose public, mutable offer list the install receiver reads;
 * synchronized getInstance creates it once.
 */
package com.zaldatix.singleton;

import com.zaldatix.data.Offer;

import java.util.ArrayList;

public class Offers {

	private static Offers offers = null;

	private Offers() {

	}

	public ArrayList<Offer> list = new ArrayList<Offer>();

	public static synchronized Offers getInstance() {
		if (offers == null) {
			offers = new Offers();
		}
		return offers;
	}

}
