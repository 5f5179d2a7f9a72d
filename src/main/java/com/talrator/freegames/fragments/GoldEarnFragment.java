/*
 * Lists app offers that the user can still earn rewards from. loadApps asks AppHelper to load
 * offers, then registers each offer's package and coin value with the RewardTracker. It keeps only
 * the offers the tracker reports as available and shows them through a new AppListAdapter. The
 * list is loaded when the view is created and again on every resume. When the network is
 * available, the control button asks a tracker for available rewards, posts each package to
 * appControlUrl, and reloads the list once the server replies.
 */
package com.talrator.freegames.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.network.request.CacheMode;
import app.network.request.CachedRequest;
import app.network.request.Predicate;

import com.talrator.freegames.AppHelper;
import com.talrator.freegames.R;
import com.talrator.freegames.RewardTracker;
import com.talrator.freegames.adapters.AppListAdapter;
import com.talrator.freegames.config.LegacyUrls;
import com.talrator.freegames.config.NetworkChecker;
import com.talrator.freegames.model.AppOffer;
import com.talrator.freegames.model.MessageResponse;

import java.util.ArrayList;
import java.util.List;

public class GoldEarnFragment extends Fragment {

    ListView appList;
    TextView controlButton;
    AppListAdapter adapter;
    /**
     * Must be created before loadApps runs, since the callback registers every offer with it.
     */
    RewardTracker rewardTracker;
    public GoldEarnFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments are an empty Bundle; nothing is read from them.
     */
    public static GoldEarnFragment newInstance() {
        GoldEarnFragment fragment = new GoldEarnFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    public void loadApps()
    {
        // Placeholder adapter with no data; it is replaced once the offers load.
        adapter = new AppListAdapter(getContext(),null);
        appList.deferNotifyDataSetChanged();
        // The callback's isLoaded and status are not checked; offers are read from the shared
        // AppHelper.appOffers.
        AppHelper.loadAppOffers(getContext(),(isLoaded,status)->{
            try{
                List<AppOffer> filteredList = new ArrayList<AppOffer>();
               for(int i=0;i<AppHelper.appOffers.getPosts().size();i++)
               {
                        // The coin string is parsed with Integer.parseInt. A non-numeric value
                        // throws NumberFormatException, which the outer catch absorbs, leaving the
                        // list as it was for this load.
                        rewardTracker.addApp(AppHelper.appOffers.getPosts().get(i).getAppPacket(),Integer.parseInt(AppHelper.appOffers.getPosts().get(i).getAppCoin()));

                       // Only packages the tracker marks as reward-available reach the visible
                       // list.
                       if(rewardTracker.isRewardAvailable(AppHelper.appOffers.getPosts().get(i).getAppPacket()))
                       {
                           filteredList.add(AppHelper.appOffers.getPosts().get(i));
                           Log.d("MANRA___","eklendi: "+AppHelper.appOffers.getPosts().get(i).getAppPacket());
                       }
                       else
                       {
                           Log.d("MANRA___","eklenmedi: "+AppHelper.appOffers.getPosts().get(i).getAppPacket());
                       }

               }
                // A new adapter is built for each load instead of updating the existing one.
                adapter = new AppListAdapter(getContext(),filteredList);
                appList.setAdapter(adapter);
            }
            catch (Exception e)
            {

            }
        });

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_altin_kazan, container,false);
        controlButton=view.findViewById(R.id.control);
        appList=view.findViewById(R.id.listview_app);
        // Created before loadApps is called, as that order requires.
        rewardTracker = new RewardTracker(getContext());
        loadApps();

        controlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network connection the click does nothing.
                if(new NetworkChecker().isNetworkAvailable(getContext())) {
                    try {
                    // A separate tracker instance from the field, used only to report rewards for
                    // this click.
                    RewardTracker tracker = new RewardTracker(getContext());
                    tracker.notifyAvailableRewards(new RewardTracker.RewardListener() {
                        @Override
                        public void onRewardAvailable(String packet, int coin) {
                            // One POST per available reward, sending only the package name.
                            CachedRequest request = new CachedRequest<>(getContext(), CacheMode.POST);
                            request.withConverter(MessageResponse.class, new Predicate<MessageResponse>() {
                                @Override
                                public boolean test(final MessageResponse value) {
                                    try {
                                        Log.d("AppReceiver", "newReward: "+packet+" "+coin);
                                        // Reloads the list after each server reply, so offers are
                                        // filtered again against the tracker.
                                        loadApps();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    return false;
                                }
                            });
                            request.addParam("app_packet", packet);
                            request.load(LegacyUrls.appControlUrl);

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }}
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onCreateView, so on first display loadApps runs twice.
        loadApps();
    }
}
