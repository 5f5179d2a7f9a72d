/*
 * Shows the signed-in user's name and photo above a list of product ownership entries loaded from
 * the server, with a collect button for ready rewards. loadComps clears the list, fetches the
 * entries and passes them to bindComps, which rewrites image URLs, decides whether the collect
 * button is visible and installs a new adapter. CompAdapter reads the fragment's comps list
 * directly, and for an owned entry it also enables the fragment's collect button. Collecting posts
 * to the server, saves the returned user, notifies the number wars manager's listener and reloads
 * the list. A finished cash purchase from a row also reloads it. Most steps swallow exceptions, so
 * a failure leaves the screen as it was.
 */
package com.talrator.freegames.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talrator.freegames.ActivityUtils;
import com.talrator.freegames.AppHelper;
import com.talrator.freegames.R;
import com.talrator.freegames.config.ApiUrls;
import com.talrator.freegames.model.ProductOwnership;
import com.talrator.freegames.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.network.request.CacheMode;
import app.network.request.CachedRequest;
import app.network.request.Predicate;

public class ProfileFragment extends Fragment {

    private RecyclerView compList;
    /**
     * Shared with CompAdapter. It is refilled in place and never reassigned, so the adapter always
     * reads this object.
     */
    private List<ProductOwnership> comps = new ArrayList<>();
    private ProfileFragment.CompAdapter compAdapter;
    /**
     * Hidden by bindComps at the start of each bind, and shown again only when an owned entry has
     * a ready amount.
     */
    private TextView collectButton;
    ImageView profilePhoto;
    TextView fullName;

    /**
     * Empties the list and installs a fresh adapter before the request, so old rows disappear
     * while loading. It dereferences compAdapter and compList, so a call before onCreateView sets
     * them throws and the catch silently drops the load. The callback replaces the list contents
     * and hands over to bindComps.
     */
    private void loadComps() {

        try {
            comps.clear();
            compAdapter.notifyDataSetChanged();
            compAdapter = new ProfileFragment.CompAdapter();
            compList.setAdapter(compAdapter);

            CachedRequest request = new CachedRequest(getContext());
            request.withConverter(ProductOwnership[].class, new Predicate<ProductOwnership[]>() {
                @Override
                public boolean test(ProductOwnership[] value) {
                    comps.clear();
                    comps.addAll(Arrays.asList(value));
                    bindComps();
                    return false;
                }
            });
            request.load(ApiUrls.userExtrasUrl);
        } catch (Exception ex) {
        }
    }

    /**
     * Attaches an empty arguments bundle, because the fragment reads no arguments.
     */
    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rewrites each product's image URL from its raw value before binding; the collect button
     * is visible only if some owned entry has getReady() above zero.
     */
    private void bindComps() {
        try {
            collectButton.setVisibility(View.GONE);
            for (int i = 0; i < comps.size(); i++) {

                // An entry without a product keeps its row, which the adapter shows without one.
                if (comps.get(i).getProduct() != null)
                    comps.get(i).getProduct().setImageUrl(ActivityUtils.resolveUrl(comps.get(i).getProduct().getImgUrl()));
                // Example: with entries whose ready counts are 0 and 2, the button ends up visible
                // if the second entry is owned. If only the first entry is owned, it stays hidden.
                if (comps.get(i).isOwned() && comps.get(i).getReady() > 0)
                    collectButton.setVisibility(View.VISIBLE);
            }
            compAdapter.notifyDataSetChanged();
            // A new adapter is attached after the notify, so all rows are rebuilt from the
            // rewritten entries.
            compAdapter = new ProfileFragment.CompAdapter();
            compList.setAdapter(compAdapter);
        } catch (Exception ex) {
        }
    }


    public ProfileFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        try {

            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            compList = view.findViewById(R.id.comp_list);

            collectButton = view.findViewById(R.id.collect);
            profilePhoto = view.findViewById(R.id.profile_photo);
            fullName = view.findViewById(R.id.profile_fullname);


            // This horizontal manager is replaced two lines below by a default vertical one, so
            // the list lays out vertically.
            compList.setLayoutManager(layoutManager);

            // set LayoutManager to RecyclerView
            compList.setLayoutManager(new LinearLayoutManager(getContext()));

            // Created before loadComps, which first notifies the current adapter.
            compAdapter = new ProfileFragment.CompAdapter();
            compList.setAdapter(compAdapter);

            loadComps();
            collectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the collect request with CacheMode.POST, and the server answers with
                    // the updated user.
                    CachedRequest extra = new CachedRequest(getContext(), CacheMode.POST);
                    extra.withConverter(UserInfo.class, new Predicate<UserInfo>() {
                        @Override
                        public boolean test(UserInfo value) {
                            try {


                                // The user is saved before the manager's listener is notified, so
                                // a listener that reloads the user sees the updated one. The list
                                // is then cleared and fetched again.
                                AppHelper.saveUser(getContext(), value);
                                AppHelper.getMainActivity().getNumberWarsManager().notifyListener();

                                comps.clear();
                                compAdapter.notifyDataSetChanged();
                                loadComps();
                            } catch (Exception ex) {

                            }
                            return false;
                        }
                    });
                    extra.load(ApiUrls.collectUserExtraUrl);


                }
            });

            // Name and photo come from the locally saved user. If anything here fails, the catch
            // logs it and the view is returned partly set up.
            fullName.setText(AppHelper.loadUser(getContext()).getName());
            Glide.with(getContext()).load(AppHelper.loadUser(getContext()).getPhotoUrl()).error(R.drawable.icon).into(profilePhoto);
        } catch (
                Exception ex) {
            Log.d("profile", "onCreateView: " + ex);
        }
        return view;
    }


    public class CompAdapter extends RecyclerView.Adapter<ProfileFragment.CompAdapter.CompViewHolder> {

        @Override
        public void onViewRecycled(@NonNull ProfileFragment.CompAdapter.CompViewHolder holder) {
            super.onViewRecycled(holder);
        }

        @Override
        public int getItemCount() {
            return comps.size();
        }

        @Override
        public void onBindViewHolder(final ProfileFragment.CompAdapter.CompViewHolder holder, int position) {
            try {
                final ProductOwnership ownership = comps.get(position);

                try {
                    if (ownership.isOwned()) {
                        holder.compTotal.setText(getString(R.string.extra_gp, String.valueOf(ownership.getReady())));
                        holder.buyButton.setVisibility(View.GONE);
                        // Enables the shared collect button from inside a row, separately from its
                        // visibility, which bindComps controls.
                        collectButton.setClickable(true);
                        collectButton.setEnabled(true);

                    } else {
                        holder.compTotal.setText(getString(R.string.extra_gp, "0"));

                        holder.buyButton.setVisibility(View.VISIBLE);

                    }

                    // A row whose entry has no product gets no title, image or price, and its buy
                    // button is made unclickable.
                    if (ownership.getProduct() != null) {
                        holder.buyPrice.setText(getString(R.string.subs_info_2, ownership.getProduct().getInfo()));
                        Glide.with(getContext()).load(ownership.getProduct().getImgUrl()).error(R.drawable.icon).into(holder.compIcon);
                        holder.compName.setText(ownership.getProduct().getTitle());
                        holder.buyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Once the cash purchase finishes, the list is reloaded from the
                                // server.
                                ActivityUtils.buyWithCash(ownership.getProduct(), new ActivityUtils.CompleteListener() {
                                    @Override
                                    public void onFinished() {
                                        loadComps();
                                    }
                                });
                            }
                        });
                    } else {
                        holder.buyButton.setClickable(false);
                    }
                } catch (Exception ex) {

                }
            } catch (Exception ex) {
            }

        }

        @Override
        public ProfileFragment.CompAdapter.CompViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.profile_comp_list_item, parent, false);

            return new ProfileFragment.CompAdapter.CompViewHolder(view);
        }

        /**
         * Caches the row's child views once, so each bind reuses them without searching the layout
         * again.
         */
        public class CompViewHolder extends RecyclerView.ViewHolder {
            public final ImageView compIcon;
            public final TextView compTotal;
            public final TextView compName;
            LinearLayout buyButton;
            public final TextView buyPrice;

            public CompViewHolder(View view) {
                super(view);
                compIcon = (ImageView) view.findViewById(R.id.profile_comp_ref);
                compName = (TextView) view.findViewById(R.id.profile_comp_name);
                compTotal = (TextView) view.findViewById(R.id.profile_comp_total_value);
                buyButton = (LinearLayout) view.findViewById(R.id.buy);
                buyPrice = (TextView) view.findViewById(R.id.buy_price);
            }

        }
    }
}
