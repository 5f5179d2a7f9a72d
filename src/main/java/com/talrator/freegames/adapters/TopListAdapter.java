/*
 * Binds RefUser entries to rows of the listview_toplist layout, showing a one-based rank, the
 * user's name, a photo and the user's countOf value in the gold field. The premium badge in that
 * layout is hidden for every row. Each row's child views are cached in a holder stored as the view
 * tag and reused when a row is recycled.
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
import com.talrator.freegames.model.RefUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TopListAdapter extends ArrayAdapter<RefUser> {

    private final List<RefUser> items;
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Set during each getView call to the holder of the row being bound.
     */
    private TopListViewHolder holder;

    public TopListAdapter(Context context, List<RefUser> items) {
        super(context, 0, items);

        this.context = context;
        this.items = items;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public RefUser getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).hashCode();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RefUser user = items.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_toplist, null);
            holder = new TopListViewHolder();
            holder.gold = convertView.findViewById(R.id.top_altin);
            holder.name = convertView.findViewById(R.id.top_name);
            holder.number = convertView.findViewById(R.id.number_id);
            holder.photo = convertView.findViewById(R.id.toplist_photo);
            holder.premiumPhoto = convertView.findViewById(R.id.premium_photo);
            convertView.setTag(holder);
            // The badge is hidden only when a row is inflated; a recycled row keeps the GONE state
            // it got here.
            holder.premiumPhoto.setVisibility(View.GONE);

        } else {
            holder = (TopListViewHolder) convertView.getTag();
        }

        if (user != null) {

            // The rank is one-based: position 0 shows "1." and position 9 shows "10.".
            holder.number.setText((position + 1) + ".");

            holder.name.setText(user.getName());
            // In this list the gold text view shows the user's countOf value.
            holder.gold.setText(user.getCountOf());

            // The string "null", not a null reference, marks a user without a photo, who gets the
            // bundled gamer drawable; any other value is loaded as an image URL.
            boolean isDefaultPhoto = user.getPhotoUrl().equals("null");
            // Exceptions from starting either Glide load are swallowed so the row still returns
            // with its texts set.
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
        }
        return convertView;
    }


    private static class TopListViewHolder {
        TextView name;
        TextView number;
        TextView gold;
        CircleImageView photo;
        CircleImageView premiumPhoto;
    }

}
