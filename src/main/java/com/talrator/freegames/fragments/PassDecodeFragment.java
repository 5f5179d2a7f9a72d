/*
 * Shows a scrollable list of game rounds fetched from the server, filtered by whether the fragment
 * was created for ended rounds. newInstance stores that flag in the arguments, onCreate reads it
 * back, and onCreateView builds the list and calls loadPasses, which replaces every row when the
 * response arrives. The inner adapter reads the fragment's passes list directly, so every change
 * to that list is followed by an adapter notification. For open rounds, tapping a row opens
 * PassDecodeSheet. A selection swaps that one row for a freshly loaded round through insertPass,
 * while a cancel or a failure falls back to a full reload.
 */
package com.talrator.freegames.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talrator.freegames.R;
import com.talrator.freegames.config.ApiUrls;
import com.talrator.freegames.model.GameRound;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.network.request.CachedRequest;
import app.network.request.Predicate;

public class PassDecodeFragment extends Fragment {


    /**
     * Used both as the arguments key and as the request parameter name, so the flag travels under
     * the same name in both places.
     */
    private static String endArgKey = "is_end";
    private RecyclerView passList;
    private PassAdapter adapter;
    /**
     * Shared with PassAdapter, which reads its size and items on every bind. It is refilled in
     * place rather than reassigned, so the adapter always sees this same object.
     */
    private List<GameRound> passes = new ArrayList<>();
    /**
     * Set only in onCreate from the arguments, and stays false when no arguments were given.
     */
    private boolean isEnd;

    /**
     * Clears the list and swaps in a fresh adapter before requesting, so stale rows disappear
     * while the request is in flight. It dereferences passList and adapter, so it can run only
     * after onCreateView has set them. The server receives "1" or "0" for isEnd, and the callback
     * hands the parsed array to setPasses, which replaces all rows at once.
     */
    private void loadPasses() {
        passes.clear();
        // The old adapter is told about the clear before it is detached, so the RecyclerView stays
        // consistent with the now empty list.
        adapter.notifyDataSetChanged();
        adapter = new PassAdapter();
        passList.setAdapter(adapter);

        CachedRequest rounds = new CachedRequest(getContext());
        rounds.withConverter(GameRound[].class, new Predicate<GameRound[]>() {
            @Override
            public boolean test(GameRound[] value) {
                setPasses(Arrays.asList(value));
                return false;
            }
        });
        rounds.addParam(endArgKey, isEnd ? "1" : "0");
        rounds.load(ApiUrls.passDecodesUrl);
    }

    /**
     * Fetches one round by id and puts it into the slot the caller emptied. If the server returns
     * null, the whole list is reloaded instead. Example: a selection in row 3 removes row 3, then
     * the new round is inserted at index 3 and scrolled into view.
     */
    private void insertPass(final int position, int id) {

        final CachedRequest round = new CachedRequest(getContext());
        round.withConverter(GameRound.class, new Predicate<GameRound>() {
            @Override
            public boolean test(GameRound value) {

                if (value != null) {
                    passes.add(position, value);
                    adapter.notifyItemInserted(position);
                    passList.scrollToPosition(position);
                } else {
                    loadPasses();
                }

                return false;
            }
        });
        round.addParam("id", id);
        round.load(ApiUrls.passDecodeUrl);
    }


    public PassDecodeFragment() {

    }

    /**
     * The flag reaches the fragment only through this arguments bundle, so a fragment built with
     * the bare constructor keeps isEnd false.
     */
    public static PassDecodeFragment newInstance(boolean isEnd) {
        PassDecodeFragment fragment = new PassDecodeFragment();
        Bundle args = new Bundle();
        args.putBoolean(endArgKey, isEnd);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.isEnd = getArguments().getBoolean(endArgKey);
        }
    }

    /**
     * Replaces the contents in place rather than assigning a new list, because the adapter reads
     * this list object.
     */
    private void setPasses(List<GameRound> newPasses) {
        passes.clear();
        passes.addAll(newPasses);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pass_decode, container, false);


        passList = view.findViewById(R.id.list);
        passList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter must exist before loadPasses, which first notifies the current adapter.
        adapter = new PassAdapter();
        passList.setAdapter(adapter);
        loadPasses();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public class PassAdapter extends RecyclerView.Adapter<PassAdapter.PassViewHolder> {

        @Override
        public void onViewRecycled(@NonNull PassAdapter.PassViewHolder holder) {
            super.onViewRecycled(holder);
        }

        @Override
        public int getItemCount() {
            return passes.size();
        }

        /**
         * Binds one round. Holders are recycled between open and ended rounds, so each styling
         * branch at the end sets every property that the other branch changes.
         */
        @Override
        public void onBindViewHolder(PassViewHolder holder, int position) {
            final GameRound pass = passes.get(position);
            // Only lists of open rounds make rows clickable, and ended lists get no click listener
            // here.
            if (!isEnd) {
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PassDecodeSheet.show(getChildFragmentManager(), pass, new PassDecodeSheet.Listener() {
                            @Override
                            public void onSelected(int selectedValue) {
                                try {

                                    // position was captured when the row was bound. If the list
                                    // has changed since then, the removal can throw, and the catch
                                    // reloads the full list.
                                    passes.remove(position);
                                    adapter.notifyItemRemoved(position);
                                    // selectedValue is sent as the id of the round to insert at
                                    // the same position.
                                    insertPass(position, selectedValue);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    loadPasses();
                                }

                            }

                            @Override
                            public void onCancelled() {
                                // Cancelling reloads every row from the server.
                                loadPasses();
                            }

                        });
                    }
                });

            }

            // Game images are stored as relative paths and go through getGameImageUrl; other
            // images are loaded from getImgUrl as given.
            if (pass.isGame()) {
                try {

                    Glide.with(getContext())
                            .load(ApiUrls.getGameImageUrl(pass.getImgUrl()))
                            .placeholder(R.drawable.trans_16x9)
                            .error(R.drawable.trans_16x9)
                            .centerCrop()
                            .into(holder.icon);
                } catch (Exception ex) {
                }

            } else {
                try {
                    Glide.with(getContext())
                            .load(pass.getImgUrl())
                            .placeholder(R.drawable.trans_16x9)
                            .error(R.drawable.trans_16x9)
                            .centerCrop()
                            .into(holder.icon);
                } catch (
                        Exception ex) {

                }
            }

            holder.titleView.setText(pass.getTitle());
            // Info is shown only when present. Setting empty text together with GONE also clears
            // what a recycled holder showed before.
            if (pass.getInfo() != null) {
                holder.infoView.setText(pass.getInfo());
                holder.infoView.setVisibility(View.VISIBLE);
            } else {
                holder.infoView.setText("");
                holder.infoView.setVisibility(View.GONE);
            }
            try {
                // Formats pass_decode_pass_info with the round's pass info. If formatting fails,
                // the previous text stays.
                holder.passInfoView.setText(getString(R.string.pass_decode_pass_info, pass.getInfoPass()));
            } catch (Exception ex) {

            }
            try {
                // With no last user, the line is hidden. Otherwise an ended round shows a winner
                // line with name, count and title, and an open round shows a last-try line with
                // name and count.
                if (pass.getLastUser() == null) {
                    holder.userInfoView.setVisibility(View.GONE);
                    holder.userInfoView.setText("");
                } else {
                    holder.userInfoView.setVisibility(View.VISIBLE);

                    if (pass.isEnd()) {
                        holder.userInfoView.setText(getString(R.string.pass_decode_winner, pass.getLastUser().getName(), String.valueOf(pass.getLastUser().getCount()), pass.getTitle()));
                    } else {
                        holder.userInfoView.setText(getString(R.string.last_pass_decode_trying, pass.getLastUser().getName(), String.valueOf(pass.getLastUser().getCount())));
                    }

                }
            } catch (Exception ex) {

            }
            // passView is hidden for every row, whatever its state.
            holder.passView.setVisibility(View.GONE);
            // These settings override the visibilities chosen above. An ended round hides info and
            // pass info even when they are present, and gets a bold, padded user line on a soft
            // red background.
            if (pass.isEnd()) {
                holder.passInfoView.setVisibility(View.GONE);
                holder.userInfoView.setTypeface(null, Typeface.BOLD);
                holder.userInfoView.setPadding(15, 15, 15, 15);
                holder.infoView.setVisibility(View.GONE);
                holder.userInfoView.setBackgroundResource(R.drawable.back_red_soft);
                holder.buyButton.setVisibility(View.GONE);
                holder.passInput.setVisibility(View.GONE);
            } else {
                // Restores every property the ended branch changes, including padding and
                // background, because this holder may have shown an ended round before.
                holder.passInfoView.setVisibility(View.VISIBLE);
                holder.userInfoView.setTypeface(null, Typeface.ITALIC);
                holder.userInfoView.setPadding(0, 0, 0, 0);
                holder.infoView.setVisibility(pass.getInfo() != null ? View.VISIBLE : View.GONE);
                holder.userInfoView.setBackgroundColor(Color.TRANSPARENT);
                holder.buyButton.setVisibility(View.VISIBLE);
                holder.passInput.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public PassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_pass_decode_item, parent, false);

            return new PassViewHolder(view);
        }

        /**
         * Looks up each child view once, so binding does not search the item layout each time.
         * root is the whole row and serves as the click target.
         */
        public class PassViewHolder extends RecyclerView.ViewHolder {
            public final ImageView icon;
            public final TextView titleView;
            public final TextView infoView;
            public final RelativeLayout passView;
            public final LinearLayout buyButton;
            public final TextView userInfoView;
            public final TextView passInfoView;
            public final EditText passInput;
            public final View root;


            public PassViewHolder(View view) {
                super(view);
                root = view;
                icon = (ImageView) view.findViewById(R.id.icon);
                passInput = (EditText) view.findViewById(R.id.pass);
                buyButton = view.findViewById(R.id.buy);
                passView = (RelativeLayout) view.findViewById(R.id.pass_view);
                titleView = (TextView)

                        view.findViewById(R.id.title);
                infoView = (TextView)

                        view.findViewById(R.id.info);
                userInfoView = (TextView)

                        view.findViewById(R.id.user_info);
                passInfoView = (TextView)

                        view.findViewById(R.id.pass_info);
            }

        }
    }
}
