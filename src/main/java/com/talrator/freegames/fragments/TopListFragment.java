/*
 * Shows one leaderboard in a ListView, chosen by the "key" argument: "1" loads top referrers and
 * any other value loads top users. AppHelper performs the request and keeps the result in its
 * static topReferrers or topUsers, and the result listener builds a fresh adapter from that list.
 * Tapping a row copies that entry's id to the clipboard, but only for users whose auth value is 20
 * or 99.
 */
package com.talrator.freegames.fragments;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.network.request.ConfigurableRequest;

import com.talrator.freegames.AppHelper;
import com.talrator.freegames.R;
import com.talrator.freegames.adapters.CompactTopListAdapter;
import com.talrator.freegames.adapters.TopListAdapter;

public class TopListFragment extends Fragment {


   /**
    * The views are set in onCreateView, and the adapters in the request callbacks.
    */
   ListView topList;
   TextView header;
    CompactTopListAdapter topUserAdapter;
   TopListAdapter referralAdapter;


    public TopListFragment() {
        // Required empty public constructor
    }


    public static TopListFragment newInstance() {
        TopListFragment fragment = new TopListFragment();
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
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_top_list, container, false);

        topList = (ListView) view.findViewById(R.id.topListview);
        header = (TextView) view.findViewById(R.id.gp_or_ref);
        // The arguments need a "key" string here, since equals is called on it directly; "1" picks
        // referrers, any other value top users.
        if(getArguments().getString("key").equals("1")) {
            AppHelper.loadTopReferrers(getContext(), new ConfigurableRequest.ResultListener() {
                @Override
                public void onResult(boolean success, int code) {
                    try {
                        // Detaches the previous adapter before the referral list and header text
                        // replace it.
                        topList.setAdapter(null);
                        topList.deferNotifyDataSetChanged();
                        header.setText(R.string.ref_count2);
                        // The success flag and code are not checked. The adapter is built from
                        // whatever topReferrers holds, and any exception is swallowed.
                        referralAdapter = new TopListAdapter(getContext(),AppHelper.topReferrers.getPosts());
                        topList.setAdapter(referralAdapter);
                        topList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Only auth values 20 and 99 may copy; taps from other users do
                                // nothing. The row position indexes the same topReferrers list the
                                // adapter was built from, and any failure, such as a stale index,
                                // is swallowed.
                                if(AppHelper.loadUser(getContext()).getAuth() == 20 || AppHelper.loadUser(getContext()).getAuth() == 99) {
                                    try {
                                        // Uses the android.content ClipboardManager, whose setText
                                        // copies plain text.
                                        ClipboardManager manager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                        manager.setText(AppHelper.topReferrers.getPosts().get(position).getId());
                                        Toast.makeText(getContext(),getString(R.string.copyed),Toast.LENGTH_SHORT).show();
                                    }catch (Exception ex) {

                                    }
                                }
                            }
                        });

                    }catch (Exception ex) {}

                }
            });
        }else {
            // This branch sets no header text, so the layout's own text stays.
            AppHelper.loadTopUsers(getContext(), new ConfigurableRequest.ResultListener() {
                @Override
                public void onResult(boolean success, int code) {
                    try {
                        // As in the referral branch, the result flag is not checked and the list
                        // comes from the current topUsers.
                        topUserAdapter = new CompactTopListAdapter(getContext(),AppHelper.topUsers.getPosts());
                        topList.setAdapter(topUserAdapter);
                        topList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Same permission rule and copy action as the referral branch,
                                // reading ids from topUsers.
                                if(AppHelper.loadUser(getContext()).getAuth() == 20 || AppHelper.loadUser(getContext()).getAuth() == 99) {
                                    try {
                                        ClipboardManager manager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                        manager.setText(AppHelper.topUsers.getPosts().get(position).getId());
                                        Toast.makeText(getContext(),getString(R.string.copyed),Toast.LENGTH_SHORT).show();
                                    }catch (Exception ex) {

                                    }
                                }
                            }
                        });

                    }catch (Exception ex) {}

                }
            });
        }
        return view;
    }



}
