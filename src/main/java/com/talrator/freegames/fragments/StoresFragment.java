/*
 * Hosts the store as a tabbed ViewPager of four StoreListFragment pages and runs the cash and gold
 * purchase flows that the rows trigger. Its state is static: the pager, its adapter, the page
 * list, the progress dialog and a pending tab index are shared across instances. So purchase and
 * redeem, called statically from a row, act on whichever instance last ran onCreateView. Each flow
 * shows the progress dialog and, once ActivityUtils reports completion, dismisses it and rebuilds
 * every page through refreshTabs so the lists reload.
 */
package com.talrator.freegames.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talrator.freegames.ActivityUtils;
import com.talrator.freegames.Analytics;
import com.talrator.freegames.AppHelper;
import com.talrator.freegames.R;
import com.talrator.freegames.config.ApiUrls;
import com.talrator.freegames.model.StoreItem;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class StoresFragment extends Fragment {
    private static String tag = "StoresFragment";
    private static  String indexArg = "index";
    /**
     * Tab to open on the next refreshTabs call; -1 means none, and refreshTabs resets it after one
     * use.
     */
    private static int pendingIndex=-1;
    private static StorePagerAdapter pagerAdapter;

    private static ViewPager viewPager;

    private static StoreProgressDialog progressDialog;


    /**
     * Backing list for StorePagerAdapter; refreshTabs rebuilds it, and the adapter reads it for
     * both the count and the pages.
     */
    private static List<Fragment> pages = new ArrayList<>();






    /**
     * Requires onCreateView to have run, since viewPager is set only there. The pager stays hidden
     * until refreshTabs makes it visible again in the completion callback.
     */
    public static void purchase(final StoreItem item, final Context context) {
        viewPager.setVisibility(View.GONE);
        progressDialog = new StoreProgressDialog(context);
        progressDialog.show();
        ActivityUtils.buyWithCash(item, new ActivityUtils.CompleteListener() {
            @Override
            public void onFinished() {
                Log.d(tag, "onOK: ");
                progressDialog.dismiss();
                refreshTabs();


            }
        });
    }

    public static void redeem(final StoreItem item, final Context context) {



        try {

            new Analytics(context);
            progressDialog = new StoreProgressDialog(context);
            progressDialog.show();

        // The gold balance is checked again here; when it falls short, the progress dialog is
        // dismissed and nothing else happens. After a gold purchase the user lands on
        // UserMessageFragment.
        if(AppHelper.getMainActivity().getNumberWarsManager().hasEnoughGold(item.getGold())) {
            viewPager.setVisibility(View.GONE);
            ActivityUtils.buyWithGameGold(item, new ActivityUtils.CompleteListener() {
                @Override
                public void onFinished() {

                    progressDialog.dismiss();
                    Log.d(tag, "onOK: ");
                    refreshTabs();
                    AppHelper.getMainActivity().showFragment(UserMessageFragment.newInstance());


                }
            });
        } else {
            progressDialog.dismiss();
        }
        }catch (Exception ex) {
        }
    }


    private static void refreshTabs() {
        Log.d(tag, "get: ");
        // Keeps the current tab when pages already exist; on the first build there are none, so
        // pos is -1. A pending index overrides either value, once. Example: newInstanceAt(2) sets
        // pendingIndex to 2 in onCreate. onCreateView clears pages, so pos starts at -1 and
        // becomes 2, pendingIndex returns to -1, and the pager opens on tab 2.
        int pos =   pages.size() > 0 ? viewPager.getCurrentItem() : -1;
       if(pendingIndex!=-1) {
           pos = pendingIndex;
           pendingIndex = -1;
       }

        try {

            viewPager.setVisibility(View.VISIBLE);
            // Fresh StoreListFragment instances on each call make every tab load its products
            // again. The order "1", "4", "2", "3" must stay in step with the first four entries of
            // tabTitles.
            pages.clear();

            pages.add( StoreListFragment.newInstance(ApiUrls.productsUrl,"1"));
            pages.add( StoreListFragment.newInstance(ApiUrls.productsUrl,"4"));
            pages.add( StoreListFragment.newInstance(ApiUrls.productsUrl,"2"));
            pages.add( StoreListFragment.newInstance(ApiUrls.productsUrl,"3"));
            pagerAdapter.notifyDataSetChanged();
            viewPager.setAdapter(pagerAdapter);
        }catch (Exception ex) {
        }

        // setCurrentItem runs after the adapter is attached, so the index refers to the rebuilt
        // pages.
        if (pos > -1) {
            viewPager.setCurrentItem(pos);

        }
    }


    public StoresFragment() {
        // Required empty public constructor
    }

    /**
     * An index of -1 leaves the pager on its default first tab.
     */
    public static StoresFragment newInstance() {
        StoresFragment fragment = new StoresFragment();
        Bundle args = new Bundle();
        args.putInt(indexArg,-1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the store on the given tab; the index reaches the first refreshTabs call through
     * pendingIndex.
     */
    public static StoresFragment newInstanceAt(int index) {
        StoresFragment fragment = new StoresFragment();
        Bundle args = new Bundle();
        args.putInt(indexArg,index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
           pendingIndex = getArguments().getInt(indexArg);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_stores, container, false);



        ActivityUtils.init(getActivity());
        // The static pages list may still hold the previous instance's fragments, so it is emptied
        // before the new pager is wired and filled.
        pages.clear();
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        TabLayout tabs = (TabLayout) view.findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        // pagerAdapter must exist before refreshTabs, which notifies and attaches it.
        pagerAdapter =new StorePagerAdapter(getContext(),getChildFragmentManager());
        refreshTabs();

        return view;
    }

    public  class StorePagerAdapter extends FragmentPagerAdapter {
        /**
         * Titles by tab position; the first four line up with the page order set in refreshTabs.
         */
        @StringRes
        private final int[] tabTitles = new int[]{R.string.store_tab_1, R.string.store_tab_4, R.string.store_tab_2,R.string.store_tab_3,R.string.store_tab_5,R.string.store_tab_6};

        private  final Context context;

        public StorePagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return context.getResources().getString(tabTitles[position]);
        }

        @Override
        public int getCount() {
            return  pages.size();
        }
    }

    /**
     * A progress dialog with a transparent window that shows the progress_bar_store layout.
     */
    public static class StoreProgressDialog extends androidx.appcompat.app.AlertDialog {

        public StoreProgressDialog(Context context){
            super(context);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        public void show(){
            // The content view is set after super.show(), once AlertDialog has installed its own
            // layout, so the custom progress layout replaces it.
            super.show();
            setContentView(R.layout.progress_bar_store);
        }
    }

}
