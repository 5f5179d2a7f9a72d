/*
 * Hosts an admin screen with a bottom navigation bar that swaps AdminTransactionsFragment or
 * AdminUsersFragment into the content_frame_admin container. The users page is placed in the
 * container each time the view is created, and the listener replaces it as items are tapped. Both
 * swaps go through the activity's fragment manager rather than a child manager.
 */
package com.talrator.freegames.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talrator.freegames.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class AdminFragment extends Fragment {

    BottomNavigationView navigation;

    /**
     * Returns true for the two known item ids, so the bar marks them selected, even when the users
     * transaction throws and only a stack trace is printed; any other id returns false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {

                case R.id.admin_:
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame_admin, new AdminTransactionsFragment());
                    fragmentTransaction.commit();
                    return true;

                case R.id.user_: {
                    try {
                        FragmentTransaction fragmentTransaction1 = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction1.replace(R.id.content_frame_admin, new AdminUsersFragment());
                        fragmentTransaction1.commit();
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;
                    }
                }

                default:
                    break;
            }
            return false;
        }
    };

    public AdminFragment() {

    }

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static AdminFragment newInstance() {
        AdminFragment fragment = new AdminFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_admin_container, container, false);

        navigation = rootView.findViewById(R.id.navigation_bottom_admin);

        navigation.setOnNavigationItemSelectedListener(navigationListener);

        // Each time the view is created, a new users page replaces whatever the container held.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame_admin, new AdminUsersFragment());
        fragmentTransaction.commit();

        return rootView;
    }
}
