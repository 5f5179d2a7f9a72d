/*
 * Shows a list of recent prize purchases fetched from the server, one row each with name, photo,
 * prize title and a type badge. The fragment keeps the items list that the adapter reads.
 * loadItems clears that list, installs a new adapter, and fills the list again from the response.
 * Tapping a name copies the prize id, but only for two auth levels.
 */
package com.talrator.freegames.fragments;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talrator.freegames.AppHelper;
import com.talrator.freegames.R;
import com.talrator.freegames.config.LegacyUrls;
import com.talrator.freegames.model.CashPrize;

import app.network.request.CachedRequest;
import app.network.request.Predicate;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LastBuyFragment extends Fragment {

    private RecyclerView recyclerView;
    private LastBuyAdapter adapter;

    /**
     * Backing list for the adapter, cleared and refilled in place.
     */
    private List<CashPrize> items = new ArrayList<>();

    public static LastBuyFragment newInstance() {
        LastBuyFragment fragment = new LastBuyFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces the contents and redraws all rows.
     */
    private void setItems(List<CashPrize> list) {
        items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }


    /**
     * Clearing the list and installing a fresh adapter empties the screen right away; the request
     * callback then fills the items through setItems. Exceptions are not caught here.
     */
    private void loadItems() {
        items.clear();
        adapter.notifyDataSetChanged();
        adapter = new LastBuyAdapter();
        recyclerView.setAdapter(adapter);


        CachedRequest request = new CachedRequest(getContext());
        request.withConverter(CashPrize[].class, new Predicate<CashPrize[]>() {
            @Override
            public boolean test(CashPrize[] items) {
                setItems(Arrays.asList(items));
                return false;
            }
        });
        request.load(LegacyUrls.purchaseHistoryUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_last_buy, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.last_buy_lsit);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new LastBuyAdapter();
        recyclerView.setAdapter(adapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        // Called after an adapter is set, since loadItems notifies the current adapter before
        // replacing it.
        loadItems();
        return view;
    }


    public class LastBuyAdapter extends RecyclerView.Adapter<LastBuyAdapter.LastBuyHolder> {


        @Override
        public void onViewRecycled(@NonNull LastBuyHolder holder) {
            super.onViewRecycled(holder);

        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        @Override
        public void onBindViewHolder(@NonNull LastBuyHolder holder, final int position) {
            final CashPrize prize = items.get(position);
            holder.nameText.setText(prize.getName());

            // Privileged users can copy the prize id to the clipboard
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the auth levels 20 and 99 get the copy action; for everyone else a tap
                    // does nothing.
                    if (AppHelper.loadUser(getContext()).getAuth() == 20 ||
                            AppHelper.loadUser(getContext()).getAuth() == 99) {
                        try {
                            // Any failure from the clipboard or the toast is ignored, so no
                            // message appears.
                            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(prize.getId());
                            Toast.makeText(getContext(), getString(R.string.copyed), Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {
                        }
                    }
                }
            });

            // The string "null" from the server shows the bundled gamer drawable instead of
            // loading a URL. Glide exceptions here are ignored.
            boolean noPhoto = prize.getPhotoUrl().equals("null");
            try {
                if (noPhoto)
                    Glide.with(LastBuyFragment.this.getContext())
                            .load(R.drawable.gamer)
                            .into(holder.photoView);
                else
                    Glide.with(LastBuyFragment.this.getContext())
                            .load(prize.getPhotoUrl())
                            .into(holder.photoView);
            } catch (Exception ignored) {
            }
            // withCash "0" gets the mor background and the gp label. Any other value, such as "1",
            // gets turuncu and the cash label.
            if (prize.getWithCash().equals("0")) {
                holder.badgeLayout.setBackgroundResource(R.color.mor);
                holder.typeText.setText(getString(R.string.gp));
            } else {
                holder.badgeLayout.setBackgroundResource(R.color.turuncu);
                holder.typeText.setText(getString(R.string.cash));
            }
            // The title always comes from getTitleTr, whatever the device language.
            holder.itemText.setText(prize.getTitleTr());

        }

        @NonNull
        @Override
        public LastBuyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with the parent and attachToRoot false, so the parent's layout params apply
            // and the RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lastbuy_list, parent, false);
            return new LastBuyHolder(view);
        }


        public class LastBuyHolder extends RecyclerView.ViewHolder {
            public final TextView nameText;
            public final TextView itemText;
            public final TextView typeText;
            public final LinearLayout badgeLayout;
            public final CircleImageView photoView;

            public LastBuyHolder(View view) {
                super(view);
                nameText = (TextView) view.findViewById(R.id.lastbuy_name);
                itemText = (TextView) view.findViewById(R.id.lastbuy_item);
                typeText = (TextView) view.findViewById(R.id.lastbuy_type);
                badgeLayout = (LinearLayout) view.findViewById(R.id.lastbuy_linear);
                photoView = (CircleImageView) view.findViewById(R.id.lastbuy_photo);
            }
        }
    }

}
