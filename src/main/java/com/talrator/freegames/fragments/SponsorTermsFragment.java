/*
 * The page is chosen and loaded inside onCreateView, so a change of the default locale only shows
 * once the view is created again.
 */
package com.talrator.freegames.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.talrator.freegames.R;
import com.talrator.freegames.config.LegacyUrls;

import java.util.Locale;

/**
 * Shows the sponsor terms page in a WebView: the Turkish page for tur/aze locales, the English
 * one otherwise.
 */
public class SponsorTermsFragment extends Fragment {

    public SponsorTermsFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty arguments Bundle; nothing is read from it.
     */
    public static SponsorTermsFragment newInstance() {
        SponsorTermsFragment fragment = new SponsorTermsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sponsor_terms, container, false);

        WebView webView = (WebView) view.findViewById(R.id.web_view);
        // getISO3Language returns three-letter codes, hence tur and aze rather than tr and az; any
        // other language, including one whose code is unknown, falls to the English page.
        if (Locale.getDefault().getISO3Language().equals("tur") ||
                Locale.getDefault().getISO3Language().equals("aze"))
            webView.loadUrl(LegacyUrls.policyTrUrl);
        else
            webView.loadUrl(LegacyUrls.policyEnUrl);

        return view;
    }
}
