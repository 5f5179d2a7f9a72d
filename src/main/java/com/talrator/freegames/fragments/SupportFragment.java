/*
 * Inflates the support layout and wires its one button to AppHelper.openDiscord, which tries the
 * Discord app and falls back to any app that opens the link.
 */
package com.talrator.freegames.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.talrator.freegames.AppHelper;
import com.talrator.freegames.R;

/**
 * Support screen: a support text and a button that opens the Discord link.
 */
public class SupportFragment extends Fragment {
    /**
     * Package-private and reassigned on each onCreateView, so it always points at the button of
     * the latest view.
     */
    Button discordButton;

    public SupportFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support, container, false);

        discordButton = (Button) view.findViewById(R.id.support_discord);
        discordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext is read at click time, while the fragment is attached.
                AppHelper.openDiscord(getContext());
            }
        });

        return view;
    }
}
