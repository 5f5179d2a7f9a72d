/*
 * Shows the pass-decode screen as two tabs in a ViewPager. Each tab is a PassDecodeFragment
 * created with false or true, titled from string resources. On the first visit an info sheet
 * appears once and a saved flag suppresses it afterwards. The info button shows the same sheet on
 * demand. The fragment owns the pages list, and the inner adapter reads it, which is why the
 * adapter is a non-static inner class.
 */
package com.talrator.freegames.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talrator.freegames.AppHelper;
import com.talrator.freegames.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class PassDecodeDashFragment extends Fragment {

    PassDecodePagerAdapter pagerAdapter;
    /**
     * Cleared and refilled in each onCreateView, so a recreated view does not end up with
     * duplicate pages.
     */
    List<Fragment> pages = new ArrayList<>();
    private FloatingActionButton infoButton;

    public PassDecodeDashFragment() {
        // Required empty public constructor
    }


    public static PassDecodeDashFragment newInstance() {
        PassDecodeDashFragment fragment = new PassDecodeDashFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pass_decode_dash, container, false);

        ViewPager vp = view.findViewById(R.id.view_pager);
        TabLayout tl = view.findViewById(R.id.tabs);
        // Linking the tabs before the adapter is set still works, because TabLayout rebuilds its
        // tabs when the pager's adapter changes.
        tl.setupWithViewPager(vp);
        infoButton = view.findViewById(R.id.info);
        // The flag is saved right after the sheet is shown, so the automatic sheet appears only on
        // the first visit.
        if(!AppHelper.getFlag(getContext(), "showed_pass_decode_info")){
            InfoBottomSheet.show(getChildFragmentManager(), getString(R.string.pass_decode), getString(R.string.pass_decode_info));
            AppHelper.saveFlag(getContext(), "showed_pass_decode_info");
        }

        infoButton.setOnClickListener(v -> {
            InfoBottomSheet.show(getChildFragmentManager(), getString(R.string.pass_decode), getString(R.string.pass_decode_info));
        });

        pages.clear();
        pages.add(PassDecodeFragment.newInstance(false));
        pages.add(PassDecodeFragment.newInstance(true));
        // Using the child fragment manager nests the tab fragments in this fragment's lifecycle.
        pagerAdapter = new PassDecodePagerAdapter(getChildFragmentManager());
        vp.setAdapter(pagerAdapter);
        return view;
    }


    public class PassDecodePagerAdapter extends FragmentPagerAdapter {
        /**
         * Titles are looked up by page position. This array needs at least as many entries as
         * pages, or getPageTitle throws for the extra positions.
         */
        private final int[] titleIds = new int[]{R.string.pass_tab_1, R.string.pass_tab_2};

        public PassDecodePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titleIds[position]);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }
    }
}
