/*
 * Shows one store tab as a RecyclerView of buyable items fetched from a URL and filtered by a
 * types argument. newInstance packs url and types into the arguments, onCreate reads them back,
 * and onCreateView builds the list and calls loadStores. The request callback in loadStores hands
 * the array to showItems, which fills the shared items list and its price fields. The inner
 * StoreAdapter reads that list and the types value: type "4" gets a two-column grid, the wallet
 * row layout and a gold-only buy box, and every other type gets one column with cash and gold
 * boxes. Cash taps go to StoresFragment.purchase; gold taps confirm in a bottom sheet, then call
 * StoresFragment.redeem.
 */
package com.talrator.freegames.fragments;

import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talrator.freegames.ActivityUtils;
import com.talrator.freegames.AppHelper;
import com.talrator.freegames.R;
import com.talrator.freegames.model.StoreItem;

import app.network.request.CachedRequest;
import app.network.request.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoreListFragment extends Fragment {
    /**
     * Log tag used by the stock trace written at bind time.
     */
    String tag = "StoreFragment";
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them; the
     * two sides must use the same keys.
     */
    private static String urlArg = "url";
    private static  String typesArg = "types";
    private String url;

    private String types;


    public RecyclerView list;



    private StoreAdapter adapter;

    private List<StoreItem> items = new ArrayList<>();

    private InfoBottomSheet buyDialog;

   /**
    * Set on every onCreateViewHolder call: false for type "4", true for all other types.
    */
   Boolean isWallet;
    /**
     * Resets the list, swaps in a fresh adapter and starts the request; the rows appear later,
     * when the converter callback runs showItems. adapter and list must already exist, which
     * onCreateView ensures by creating them first. Any exception here is caught and dropped
     * without feedback.
     */
    private void loadStores() {
        try {
            // Empties the shared list so the new adapter starts with zero rows until the callback
            // refills it.
            items.clear();
            adapter.notifyDataSetChanged();
            // Building a new StoreAdapter also resets the layout manager from types in its
            // constructor.
            adapter = new StoreAdapter();
            list.setAdapter(adapter);

            CachedRequest<StoreItem[]> storeRequest = new CachedRequest<>(getContext());
            // The response is converted into a StoreItem array and passed to showItems, which
            // replaces the whole list.
            storeRequest.withConverter(StoreItem[].class, new Predicate<StoreItem[]>() {
                @Override
                public boolean test(StoreItem[] items) {
                    showItems(Arrays.asList(items));
                    return false;
                }
            });

            // The types value goes out as a request parameter and also steers the adapter's layout
            // choices.
            storeRequest.addParam("types",types);
            storeRequest.load(url);
        }catch (Exception ex) {
        }
    }

    /**
     * Keeps url and types in the arguments bundle so they survive when the framework re-creates
     * the fragment; StoresFragment passes the products URL with types "1", "4", "2" or "3".
     */
    public static StoreListFragment newInstance(String url, String types) {
        StoreListFragment fragment = new StoreListFragment();
        Bundle args = new Bundle();
        args.putString(urlArg,url);
        args.putString(typesArg,types);
        fragment.setArguments(args);
        return fragment;
    }
    public StoreListFragment() {
        // Required empty public constructor
    }

    /**
     * Replaces the backing list and fills both display prices from the sku lookups. The reduced
     * price comes from the reduced sku and the normal price from the normal sku. A null result
     * later counts as "no cash price" in onBindViewHolder.
     */
    private void showItems(List<StoreItem> list) {
        items.clear();
        items.addAll(list);
        // Prices are looked up once per load here, so binding only reads the stored strings.
        for(int i = 0; i< items.size();i++) {
            items.get(i).setReducedPrice(ActivityUtils.getProductPrice(items.get(i).getSkuReduced()));
            items.get(i).setNormalPrice(ActivityUtils.getProductPrice(items.get(i).getSku()));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, url and types stay null, and the types.equals call in the
        // StoreAdapter constructor would then throw.
        if (getArguments() != null) {
            url = getArguments().getString(urlArg);
            types = getArguments().getString(typesArg);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_store_list, container, false);

        list = (RecyclerView) view.findViewById(R.id.list);
        // This linear layout manager is replaced as soon as the StoreAdapter constructor below
        // runs.
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter must exist before loadStores, which notifies it before swapping in another.
        adapter = new StoreAdapter();
        list.setAdapter(adapter);
        loadStores();

        return view;
    }


    /**
     * Adapter over the fragment's items list; it reads the enclosing fragment's types, list and
     * buyDialog, so it works only as an inner instance of a created fragment.
     */
    public  class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.StoreItemHolder>{

        public StoreAdapter() {

            // Type "4" gets a two-column grid; every other type gets a single column, still
            // through GridLayoutManager.
            if(types.equals("4")) {
                list.setLayoutManager(new GridLayoutManager(getContext(), 2));
            }else {
                list.setLayoutManager(new GridLayoutManager(getContext(), 1));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes each row its own view type, so a holder is never reused
            // for a different position and the layout changes made in onBindViewHolder stay with
            // their row.
            return position;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onViewRecycled(StoreItemHolder holder) {
            super.onViewRecycled(holder);
        }

        @NonNull
        @Override
        public StoreItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater;



            // Type "4" rows use the wallet layout, and all other types share the regular item
            // layout. Both layouts must contain every id that StoreItemHolder looks up.
            if(types.equals("4")) {
                isWallet = false;
                inflater = LayoutInflater.from(viewGroup.getContext());

                return new StoreItemHolder(inflater.inflate(R.layout.store_list_wallet_items, viewGroup, false));
            }else {

                isWallet = true;
                inflater = LayoutInflater.from(viewGroup.getContext());

            }
            return new StoreItemHolder(inflater.inflate(R.layout.fragment_store_list_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final StoreItemHolder holder, final int position) {

            // Builds the row in steps that can override earlier visibility choices, so order
            // matters; the type "4" block runs last and wins. Example: a type "1" item with tip 0,
            // gold 0, a normal price of "$1" and no reduced price. priceCount stays 0, the gold
            // box hides and the cash box goes solo, and the or label hides. The cash box shows
            // with the struck-through normal price hidden, and the reduced price view shows "$1".
            final StoreItem item = items.get(position);
            Log.d(tag, "cash stok: " + item.getCashStock() + " normal stok " + item.getNormalStock() + "ürün" + item.getTitle() );

            // Glide loads the image asynchronously and falls back to the app icon when loading
            // fails.
            Glide.with(getContext()).load(item.getImgUrl()).error(R.drawable.icon).into(holder.icon);



            // Counts a positive tip and a positive gold price; the cash branch below hides the or
            // label when the count stays zero.
            int priceCount = 0;
            if(item.getTip()>0) {
                priceCount++;
                holder.orLabel.setVisibility(View.VISIBLE);
            }else {
                holder.orLabel.setVisibility(View.GONE);
            }

            // Without a gold price, the gold box hides and the cash box takes the solo background
            // with 10-pixel side margins.
            if(item.getGold()<=0) {
                holder.buyGgBox.setVisibility(View.GONE);

                holder.buyCashBox.setBackgroundResource(R.drawable.buy_cash_solo);
                holder.orLabel.setVisibility(View.GONE);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.buyCashBox.getLayoutParams();
                layoutParams.setMargins(10, 0, 10, 0);
                holder.buyCashBox.setLayoutParams(layoutParams);
            }else {
                priceCount++;
                holder.ggPrice.setText(String.valueOf(item.getGold()));
                holder.buyGgBox.setVisibility(View.VISIBLE);
            }

            // The or label shows only when both a cash price and a gold price exist, whatever the
            // tip check set above.
            if(item.getNormalPrice()!=null&&item.getGold()>0) {
                holder.orLabel.setVisibility(View.VISIBLE);
            }else {
                holder.orLabel.setVisibility(View.GONE);
            }
            // With neither price string from showItems, the cash box hides and the gold box goes
            // solo with a 15-pixel bottom margin. If gold is also zero, both boxes end up hidden.
            if(item.getNormalPrice()==null&&item.getReducedPrice()==null) {
                holder.buyCashBox.setVisibility(View.GONE);
                holder.buyGgBox.setBackgroundResource(R.drawable.buy_gp_solo);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.buyGgBox.getLayoutParams();
                layoutParams.setMargins(10, 0, 10, 15);
                holder.buyGgBox.setLayoutParams(layoutParams);
            }else {

                if(priceCount==0){
                    holder.orLabel.setVisibility(View.GONE);
                }
                holder.buyCashBox.setVisibility(View.VISIBLE);
                // The struck-through normal price appears only when a reduced price exists and the
                // item is flagged as reduced.
                if(item.getReducedPrice()!=null && item.isReduced()) {
                    holder.normalPrice.setVisibility(View.VISIBLE);
                }else {
                    holder.normalPrice.setVisibility(View.GONE);
                }
            }

            // Type "4" rows always offer only the gold box, overriding every choice made above.
            if(types.equals("4")) {
                holder.buyGgBox.setBackgroundResource(R.drawable.buy_gp_solo);
                holder.buyCashBox.setVisibility(View.GONE);
                holder.buyGgBox.setVisibility(View.VISIBLE);
                holder.ggPrice.setVisibility(View.VISIBLE);
                holder.orLabel.setVisibility(View.GONE);

            }
            // Failures while setting the title or info are caught so they do not stop the price
            // and click setup below.
            try {
                holder.title.setText(item.getTitle() );
                String info = "";

                if(item.getInfo() != null) {
                    info = item.getInfo();

                }

                // For a user whose auth value is 20, the title also shows the normal stock count.
                if(AppHelper.loadUser(getContext()).getAuth()== 20) {
                    holder.title.setText(item.getTitle() + " - "+item.getNormalStock());
                }


                // API 24 and later take the mode flag; older versions only have the
                // single-argument fromHtml.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.info.setText(Html.fromHtml(info, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    holder.info.setText(Html.fromHtml(info));
                }
            }catch (Exception ex) {
            }


            holder.normalPrice.setText(item.getNormalPrice());
            // The shown price is the reduced price if present, otherwise the normal price. For
            // subscriptions it is wrapped in the subs_info string.
            holder.reducedPrice.setText(item.isSubs()?getString(R.string.subs_info,item.getReducedPrice()!=null?item.getReducedPrice():item.getNormalPrice()):item.getReducedPrice()!=null?item.getReducedPrice():item.getNormalPrice());
            // OR-ing keeps the existing paint flags and adds strike-through to the old price.
            holder.normalPrice.setPaintFlags(holder.normalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // When the item tracks stock, a cash stock of zero or less blocks the purchase with a
            // toast; otherwise StoresFragment.purchase runs the cash flow.
            holder.buyCashBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(item.isOnStock()) {
                        if(item.getCashStock()<=0) {
                            Toast.makeText(getContext(), getString(R.string.stok_alert), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }


                    StoresFragment.purchase(item,getContext());
                }
            });

            // Buy with gg balance
            holder.buyGgBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {



                    // Without enough gold the tap does nothing. The whole handler is wrapped, so a
                    // null normal stock on a stock-tracked item ends it silently through the
                    // catch.
                    if(AppHelper.getMainActivity().getNumberWarsManager().hasEnoughGold(item.getGold())) {


                        if(item.isOnStock()) {
                            // The codes -1, -2 and -3 are tested before the generic check for zero
                            // or below, which would otherwise catch them all with the plain
                            // message; the message for -2 includes the item's block hours.
                            if(item.getNormalStock().intValue()==-1) {
                                Toast.makeText(getContext(), getString(R.string.stok_alert_1), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if(item.getNormalStock().intValue()==-2) {
                                Toast.makeText(getContext(), getString(R.string.stok_alert_2,String.valueOf(item.getBlockHour())), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if(item.getNormalStock().intValue()==-3) {
                                Toast.makeText(getContext(), getString(R.string.stok_alert_3), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if(item.getNormalStock()<=0) {
                                Toast.makeText(getContext(), getString(R.string.stok_alert), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // The dialog is kept in buyDialog so its own action can dismiss it and
                        // clear the field before redeem, which checks gold again before spending
                        // it.
                        buyDialog =InfoBottomSheet.showWithAction(getChildFragmentManager(),holder.title.getText().toString(),getString(R.string.buy_message),item.getGold()+" "+ getString(R.string.with_gg), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    buyDialog.dismiss();
                                    buyDialog = null;
                                    StoresFragment.redeem(item,getContext());
                                }catch (Exception ex) {
                                }
                            }
                        });

                    }
                    }catch (Exception ex) {
                    }
                }
            });
        }
        /**
         * Holds the views of one row. Both inflated layouts feed it and onBindViewHolder uses
         * every field, so a missing id shows up as a null dereference at bind time.
         */
        public class StoreItemHolder extends RecyclerView.ViewHolder {
            public final ImageView icon;
            public final TextView normalPrice;
            public final TextView reducedPrice;
            public final TextView info;
            public final TextView title;
            public final TextView orLabel;
            public final TextView ggPrice;

            public final LinearLayout buyCashBox;
            public final LinearLayout buyGgBox;


            public StoreItemHolder(@NonNull View itemView) {
                super(itemView);
                buyCashBox = (LinearLayout) itemView.findViewById(R.id.buy_cash);
                buyGgBox = (LinearLayout) itemView.findViewById(R.id.buy_gg);

                icon = (ImageView) itemView.findViewById(R.id.icon);
                ggPrice = (TextView) itemView.findViewById(R.id.gg);
                normalPrice = (TextView) itemView.findViewById(R.id.normal_price);
                reducedPrice = (TextView) itemView.findViewById(R.id.reduced_price);
                info = (TextView) itemView.findViewById(R.id.info);
                title = (TextView) itemView.findViewById(R.id.title);
                orLabel = (TextView) itemView.findViewById(R.id.or_1);
            }
        }

    }



}
