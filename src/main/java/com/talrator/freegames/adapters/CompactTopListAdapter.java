/*
 * Binds TopUser entries to rows of the listview_toplist layout, showing a one-based rank, the
 * user's name, a photo and the gold value. Each row's child views are cached in a holder stored as
 * the view tag and reused when a row is recycled.
 */
package com.talrator.freegames.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.talrator.freegames.R;
import com.talrator.freegames.model.TopUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CompactTopListAdapter extends ArrayAdapter<TopUser> {
    private final Context context;
    private final List<TopUser> items;
    private final LayoutInflater inflater;
    /**
     * Set during each getView call to the holder of the row being bound.
     */
    private CompactTopListViewHolder holder;

    public CompactTopListAdapter(final Context context, final List<TopUser> items) {
        super(context, 0, items);

        this.context = context;
        this.items = items;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public TopUser getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode rather than its position.
        return items.get(position).hashCode();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TopUser user = items.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_toplist, null);
            holder = new CompactTopListViewHolder();
            holder.gold = convertView.findViewById(R.id.top_altin);
            holder.name = convertView.findViewById(R.id.top_name);
            holder.number = convertView.findViewById(R.id.number_id);
            holder.photo = convertView.findViewById(R.id.toplist_photo);
            holder.premiumPhoto = convertView.findViewById(R.id.premium_photo);
            convertView.setTag(holder);

        } else {
            holder = (CompactTopListViewHolder) convertView.getTag();
        }

        // For a null entry the row keeps whatever a recycled view last showed.
        if (user != null) {

            // The rank is one-based: position 0 shows "1." and position 9 shows "10.".
            holder.number.setText((position + 1) + ".");

            holder.name.setText(user.getName());

            // The string "null", not a null reference, marks a user without a photo, who gets the
            // bundled gamer drawable; any other value is loaded as an image URL.
            boolean isDefaultPhoto = user.getPhotoUrl().equals("null");
            // Exceptions from starting either Glide load are swallowed, so the gold text below is
            // still set.
            try {
                RequestBuilder<Drawable> result;
                if (isDefaultPhoto) {
                    result = Glide
                            .with(context)
                            .load(R.drawable.gamer);

                    result.into(holder.photo);
                } else {
                    result = Glide
                            .with(context)
                            .load(user.getPhotoUrl());
                    result.into(holder.photo);
                }

            } catch (Exception ignore) {

            }

            holder.gold.setText(user.getGold());
        }
        return convertView;
    }


    /**
     * premiumPhoto is looked up, but this adapter leaves its visibility as the layout defines it.
     */
    private static class CompactTopListViewHolder {
        TextView name;
        TextView number;
        TextView gold;
        CircleImageView photo;
        CircleImageView premiumPhoto;
    }
}
