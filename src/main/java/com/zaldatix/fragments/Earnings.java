/*
 * Inflates the earnings layout and attaches an OfferAdapter built on the hosting activity to its
 * offers list; the fragment itself sends no request.
 */
package com.zaldatix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaldatix.R;
import com.zaldatix.adapter.OfferAdapter;

/**
 * The "earning" tab: the offers that Home does not show.
 */
public class Earnings extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        View v = inflater.inflate(R.layout.fragment_earnings, container, false);
        ((ListView) v.findViewById(R.id.offers_list)).setAdapter(new OfferAdapter(getActivity()));
        return v;
    }
}
