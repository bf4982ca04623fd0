/*
 * Shows offers from the shared Offers singleton in a list, leaving out the first three, with one
 * row per offer. The constructor copies the list once, so offers added to or removed from the
 * singleton later do not reach an existing adapter. getView reuses recycled rows through a
 * ViewHolder kept as the view's tag. It fills the name, description and commission, loads an
 * optional icon with Picasso, and sets the claim button to open the offer's URL with an
 * ACTION_VIEW intent.
 */
package com.zaldatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldatix.R;
import com.zaldatix.data.Offer;
import com.zaldatix.singleton.Offers;
import com.zaldatix.utilities.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OfferAdapter extends BaseAdapter {
	/**
	 * This is the adapter's own list, and getCount and getView index into it rather than into the
	 * singleton.
	 */
	ArrayList<Offer> offers=new ArrayList<Offer>();
    Context context;
    LayoutInflater inflater;
    ViewHolder viewHolder;

    public OfferAdapter(Context context) {
        this.context = context;
        // Copies the singleton's list, and the loop below removes up to three leading entries.
        // With 2 offers the isEmpty check stops the loop and the list ends empty; with 5 offers it
        // keeps the 4th and 5th.
        offers.addAll(Offers.getInstance().list);
        // Skip the first three offers
        for (int i=0;i<3 && !offers.isEmpty();i++)
        	offers.remove(0);
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup group) {
        View view = convertView;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null convertView means there is no recycled row, so a row is inflated and its child
        // views are cached in a holder stored as the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.offer, group, false);
            viewHolder = new ViewHolder();
            viewHolder.claim = (Button) view.findViewById(R.id.offer_app_claim);
            viewHolder.commission = (TextView) view.findViewById(R.id.offer_app_commission);
            viewHolder.description = (TextView) view.findViewById(R.id.offer_app_description);
            viewHolder.name = (TextView) view.findViewById(R.id.offer_app_name);
            viewHolder.icon = (ImageView) view.findViewById(R.id.offer_app_icon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Picasso is asked for an icon only when the offer has a non-empty image URL.
        if(offers.get(position).getOffer_image()!=null&&offers.get(position).getOffer_image().length()>0)
        	Picasso.with(context).load(offers.get(position).getOffer_image()).into(viewHolder.icon);
        viewHolder.name.setText(offers.get(position).getOffer_name());
        viewHolder.description.setText(offers.get(position).getOffer_description());
        // Integer.valueOf throws NumberFormatException when the commission string is not a whole
        // number.
        viewHolder.commission.setText("R$ "+Utilities.createZeroAfter(Integer.valueOf(offers.get(position).getOffer_commission())));
        // A new listener is attached on every bind, so a recycled button opens the URL of the
        // offer the row shows now.
        viewHolder.claim.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openUrl(offers.get(position).getOffer_url());
			}
		});
        return view;
    }
    /**
     * A null URL is only logged, and any other URL goes to whatever activity handles ACTION_VIEW.
     */
    private void openUrl(String url){
    	if(url==null)
    		Log.e("","Null URl");
    	else {
    		Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			context.startActivity(i);
		}
    }

    protected class ViewHolder {
    	Button claim;
    	TextView commission,description;
        TextView name;
        ImageView icon;
    }
}
