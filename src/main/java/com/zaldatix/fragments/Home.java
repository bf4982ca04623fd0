/*
 * Renders up to three offers on the home screen and provides support links and two rewarded-video
 * buttons (Vungle and AdColony). Offers are first drawn from the JSON cached under "offers_array"
 * in shared preferences. getOffers then fetches fresh data, saves the offers, video price and
 * banner URL, and redraws. prepareOffers turns the JSON into Offer objects held in the shared
 * Offers singleton list. setOffersData copies the first three entries into the three fixed view
 * slots. When a video ad ends, uploadPoints sends the cached video commission with
 * UpdateCreditsTask. It stores the returned balance and asks the Dashboard host to refresh.
 */
package com.zaldatix.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.zaldatix.R;
import com.zaldatix.activties.Dashboard;
import com.zaldatix.asynctasks.GetOffersTask;
import com.zaldatix.asynctasks.UpdateCreditsTask;
import com.zaldatix.data.Offer;
import com.zaldatix.enums.Contact;
import com.zaldatix.singleton.Offers;
import com.zaldatix.utilities.Utilities;
import com.squareup.picasso.Picasso;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends Fragment implements View.OnClickListener, EventListener, AdColonyAdAvailabilityListener, AdColonyAdListener {

    private ImageView offerIcon1, offerIcon2, offerIcon3, banner;
    private TextView offerName1, offerName2, offerName3, offerCommission1, offerCommission2, offerCommission3,
            offerDescription1, offerDescription2, offerDescription3;
    private Button offerClaim1, offerClaim2, offerClaim3,vungleBtn,adcolonyBtn;
    private RelativeLayout email_support, facebook_page_support, facebook_group_support;
    private GetOffersTask getOffersTask;
    private JSONArray jsonArray;
    /**
     * A single Vungle instance for the process; it must be initialised in onCreateView before the
     * listeners are set and before playAd is called.
     */
    final VunglePub vunglePub = VunglePub.getInstance();
    private String vungleAppId = "YOUR_VUNGLE_APP_ID";
    /**
     * Points at the Offers singleton's list once prepareOffers has run, and stays null before
     * that. This is why the click handlers check for null and size.
     */
    private ArrayList<Offer> list = null;
    /**
     * Parsed from the cached offers in onCreateView; it stays null when nothing is cached or the
     * text is not a JSON array.
     */
    private JSONArray offers;
    /**
     * The Dashboard's content view, used as the anchor for the snackbars shown when a video is not
     * ready.
     */
    private  View content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vunglePub.init(getActivity(), vungleAppId);
        Log.e("", "Home Shown");
        // Inflated without a parent, so any layout params on the root element are not applied.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);
        String offers_array = Utilities.getValueFromSharedPreference("offers_array", "", getActivity());
        try {
            if (offers_array.length() > 0) {
                offers = new JSONArray(offers_array);
            } else {
                Log.e("", "No offers");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // AdColony must be configured before listeners are added and before resume and pause are
        // forwarded from onResume and onPause.
        AdColony.configure(getActivity(), "version:1.0,store:google", "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");
        AdColony.addAdAvailabilityListener(this);
        vungleBtn = (Button) v.findViewById(R.id.to_watch_vungle);
        adcolonyBtn = (Button) v.findViewById(R.id.to_watch_adcolony);
        vungleBtn.setOnClickListener(this);
        adcolonyBtn.setOnClickListener(this);
        vunglePub.setEventListeners(this);
        offerIcon1 = (ImageView) v.findViewById(R.id.offer_app_icon1);
        offerIcon2 = (ImageView) v.findViewById(R.id.offer_app_icon2);
        offerIcon3 = (ImageView) v.findViewById(R.id.offer_app_icon3);
        offerName1 = (TextView) v.findViewById(R.id.offer_app_name1);
        offerName2 = (TextView) v.findViewById(R.id.offer_app_name2);
        offerName3 = (TextView) v.findViewById(R.id.offer_app_name3);
        offerCommission1 = (TextView) v.findViewById(R.id.offer_app_commission1);
        offerCommission2 = (TextView) v.findViewById(R.id.offer_app_commission2);
        offerCommission3 = (TextView) v.findViewById(R.id.offer_app_commission3);
        offerDescription1 = (TextView) v.findViewById(R.id.offer_app_description1);
        offerDescription2 = (TextView) v.findViewById(R.id.offer_app_description2);
        offerDescription3 = (TextView) v.findViewById(R.id.offer_app_description3);
        offerClaim1 = (Button) v.findViewById(R.id.offer_app_claim1);
        offerClaim2 = (Button) v.findViewById(R.id.offer_app_claim2);
        offerClaim3 = (Button) v.findViewById(R.id.offer_app_claim3);
        banner = (ImageView) v.findViewById(R.id.banner);
        offerClaim1.setOnClickListener(this);
        offerClaim2.setOnClickListener(this);
        offerClaim3.setOnClickListener(this);
        email_support = (RelativeLayout) v.findViewById(R.id.email_support);
        facebook_page_support = (RelativeLayout) v.findViewById(R.id.facebook_page_support);
        facebook_group_support = (RelativeLayout) v.findViewById(R.id.facebook_group_support);
        // Requires the host activity to be a Dashboard that already holds its content view.
        content = ((Dashboard)getActivity()).content;
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        email_support.setOnClickListener(this);
        facebook_group_support.setOnClickListener(this);
        facebook_page_support.setOnClickListener(this);
        try {
            // On first run the cache is an empty string. org.json rejects it with a JSONException,
            // so no offers are drawn until getOffers answers.
            jsonArray = new JSONArray(Utilities.getValueFromSharedPreference("offers_array", "", getActivity()));
            prepareOffers(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always fetched, even when the cache rendered, so a stale cache is replaced.
        getOffers();
    }

    private void getOffers() {
        getOffersTask = new GetOffersTask(getActivity()) {
            @Override
            public void receiveData(JSONObject json) {
                // Only a reply with "resp" changes anything. A missing key stops the sequence at
                // that step: if "video_price" is absent, the offers are saved but not redrawn
                // until the next load.
                if (json != null) {
                    if (json.has("resp")) {
                        try {
                            Utilities.saveValueToSharedPreference("offers_array", json.getJSONObject("resp").getJSONArray("offer").toString(), getActivity());
                            Utilities.saveValueToSharedPreference("video_commission", json.getJSONObject("resp").getJSONObject("video_price").getInt("price"), getActivity());
                            // The banner URL is the fixed media path plus the returned image file
                            // name, and setOffersData loads it later from this preference.
                            Utilities.saveValueToSharedPreference("banner_image", "http://app-host.example/media/offer_image/" + json.getJSONObject("resp").getJSONObject("banner_image").getString("image"), getActivity());
                            prepareOffers(json.getJSONObject("resp").getJSONArray("offer"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        getOffersTask.execute();
    }


    /**
     * Draws only when at least one offer is parsed. Entries beyond the third are looped over but
     * match no slot, so they are not shown.
     */
    private void setOffersData() {
        if (list != null && list.size() > 0) {
            String bannerUrl = Utilities.getValueFromSharedPreference("banner_image", "", getActivity());
            Log.v("Home FRagment", bannerUrl);
            // An empty banner preference leaves the banner image untouched.
            if (bannerUrl.length() > 0)
                Picasso.with(getActivity())
                        .load(bannerUrl)
                        .into(banner);
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    // The commission string must parse as an integer, e.g. "150" becomes 150 and
                    // is shown as "R$ " plus createZeroAfter(150). Non-numeric text throws
                    // NumberFormatException.
                    offerCommission1.setText("R$ " + Utilities.createZeroAfter(Integer.valueOf(list.get(0).getOffer_commission())));
                    offerName1.setText(list.get(0).getOffer_name());
                    offerDescription1.setText(list.get(0).getOffer_description());
                    Picasso.with(getActivity())
                            .load(list.get(0).getOffer_image())
                            .into(offerIcon1);
                }
                if (i == 1) {
                    offerCommission2.setText("R$ " + Utilities.createZeroAfter(Integer.valueOf(list.get(1).getOffer_commission())));
                    offerName2.setText(list.get(1).getOffer_name());
                    offerDescription2.setText(list.get(1).getOffer_description());
                    Picasso.with(getActivity())
                            .load(list.get(1).getOffer_image())
                            .into(offerIcon2);
                }
                if (i == 2) {
                    offerCommission3.setText("R$ " + Utilities.createZeroAfter(Integer.valueOf(list.get(2).getOffer_commission())));
                    offerName3.setText(list.get(2).getOffer_name());
                    offerDescription3.setText(list.get(2).getOffer_description());
                    Picasso.with(getActivity())
                            .load(list.get(2).getOffer_image())
                            .into(offerIcon3);
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops an outstanding offers request once the fragment is destroyed.
        if (getOffersTask != null && !getOffersTask.isCancelled()) {
            getOffersTask.cancel(true);
        }
        super.onDestroy();
    }

    private void openUrl(String url) {
        // A null URL is logged and no activity is started.
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } else {
            Log.e("", "Null URl");
        }
    }

    private void prepareOffers(JSONArray offers) {
        if (offers != null) {
            // The singleton's list is cleared and refilled in place, so any other holder of
            // Offers.getInstance().list sees the new offers.
            list = Offers.getInstance().list;
            list.clear();
            for (int i = 0; i < offers.length(); i++) {
                // Each entry is parsed on its own. One that lacks a required key is skipped by the
                // catch, so later entries move up into earlier slots.
                try {
                    Offer offer = new Offer();
                    offer.setOffer_type(offers.getJSONObject(i).getString("type"));
                    offer.setOffer_name(offers.getJSONObject(i).getString("name"));
                    offer.setOffer_image("http://app-host.example/media/offer_image/" + offers.getJSONObject(i).getString("image"));
                    offer.setOffer_id(offers.getJSONObject(i).getString("id"));
                    offer.setOffer_description(offers.getJSONObject(i).getString("description"));
                    offer.setOffer_commission(offers.getJSONObject(i).getString("price"));
                    offer.setOffer_url(offers.getJSONObject(i).getString("url"));
                    // optString returns an empty string when "app_id" is absent, so that key is
                    // optional, unlike the keys read above.
                    offer.setApp_id(offers.getJSONObject(i).optString("app_id"));   // package name
                    Log.e("", "Package Name  : " + offers.getJSONObject(i).optString("app_id"));
                    list.add(offer);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Redrawn after every parse, including when all entries failed, in which case the size
            // check leaves the views as they were.
            setOffersData();
        }
    }


    @Override
    public void onClick(View v) {
        // Read for every click but used only by the AdColony case, to count shown videos.
        int video_watched = Utilities.getValueFromSharedPreference("video_watched", 0, getActivity());
        switch (v.getId()) {
            case R.id.offer_app_claim1:
                // Each claim button needs the list to have an entry at its index; otherwise the
                // click is ignored.
                if (list != null && list.size() > 0)
                    openUrl(list.get(0).getOffer_url());
                break;
            case R.id.offer_app_claim2:
                if (list != null && list.size() > 1)
                    openUrl(list.get(1).getOffer_url());
                break;
            case R.id.offer_app_claim3:
                if (list != null && list.size() > 2)
                    openUrl(list.get(2).getOffer_url());
                break;
            case R.id.facebook_page_support:
                openUrl("https://social.example/pages/example-app");
                break;

            case R.id.facebook_group_support:
                openUrl("https://social.example/groups/example-app/");
                break;

            case R.id.email_support:
                Utilities.contact(Contact.EMAIL, getActivity());
                break;

            case R.id.to_watch_vungle:
                // The outcome arrives through the Vungle callbacks: onAdEnd uploads points and
                // onAdUnavailable shows a snackbar.
                vunglePub.playAd();
                break;
            case R.id.to_watch_adcolony:
                AdColonyVideoAd ad = new AdColonyVideoAd("YOUR_ADCOLONY_ZONE_ID").withListener(this);
                // The watch counter rises only when the ad is ready and shown; otherwise a
                // snackbar reports that the video is not ready.
                if(ad.isReady()) {
                    ad.show();
                    Utilities.saveValueToSharedPreference("video_watched",video_watched + 1,getActivity());
                }
                else
                    Utilities.snackBar(content,getResources().getString(R.string.video_not_ready));
                break;
        }
    }




    @Override
    public void onResume() {
        super.onResume();
        AdColony.resume(getActivity());
        vunglePub.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        AdColony.pause();
        vunglePub.onPause();
    }

    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {
    }

    private final String TAG = this.getClass().getSimpleName();
    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd adColonyAd) {
        Log.e(TAG, "Ad finished" + adColonyAd.shown());
        uploadPoints();
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd adColonyAd) {
    }

    @Override
    public void onAdEnd(boolean wasCallToActionClicked) {
        // Points are uploaded whether or not the call to action was clicked.
        uploadPoints();
    }

    @Override
    public void onAdStart() {

    }

    @Override
    public void onAdUnavailable(String reason) {
        Utilities.snackBar(content, getResources().getString(R.string.video_not_ready));
        Log.e(TAG,reason);
    }

    @Override
    public void onAdPlayableChanged(boolean isAdPlayable) {

    }

    @Override
    public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {

    }

    /**
     * Sends the cached video commission (0 if none was cached) as a "Video" credit. The returned
     * totals give the new balance: invited 500, shareoffers 200 and paidpoints 300 give 400, which
     * is saved under "balance".
     */
    private void uploadPoints() {
        final int points = Utilities.getValueFromSharedPreference("video_commission", 0, getActivity());
        UpdateCreditsTask updateCreditsTask = new UpdateCreditsTask(getActivity(), points, "Video") {
            @Override
            public void receiveData(JSONObject json) {
                if (json == null || getActivity() == null) {
                    return;
                }

                Log.v(TAG, "" + json.toString());
                try {
                    JSONObject earnMoney = json.getJSONObject("resp");
                    int invited_earn = earnMoney.getInt("invited_earn");
                    int shareoffers_earn = earnMoney.getInt("shareoffers_earn");
                    int paidpoints = earnMoney.getInt("paidpoints");
                    int balance = invited_earn + shareoffers_earn - paidpoints;
                    Log.e("WITHDRAW","New Balance : " + balance);
                    Utilities.saveValueToSharedPreference("balance", balance, getActivity());
                    // The dialog shows the points earned by this video, not the new balance.
                    Utilities.showFancyDialog(getActivity(), "R$ " + Utilities.createZeroAfter(points));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ((Dashboard) getActivity()).refreshBalance();
            }
        };
        updateCreditsTask.execute();
    }

}
