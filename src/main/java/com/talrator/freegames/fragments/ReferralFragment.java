/*
 * Shows the user's referral screen: a personal link built from the saved user id, a copy button, a
 * share button that opens the store, and a count of referred users fetched from the server. All
 * setup happens in onCreateView, and the count arrives later through the request callback.
 */
package com.talrator.freegames.fragments;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.talrator.freegames.Analytics;
import com.talrator.freegames.AppHelper;
import com.talrator.freegames.R;
import com.talrator.freegames.config.ApiUrls;
import com.talrator.freegames.config.LegacyUrls;
import com.talrator.freegames.model.ReferenceStatus;
import com.talrator.freegames.model.UserInfo;

import app.network.request.CachedRequest;
import app.network.request.Predicate;

public class ReferralFragment extends Fragment {
    TextView refTitle;
    TextView refSubTitle;
    TextView shareButton;
    TextView refLink;
    ImageView fairyImage;
    TextView userCount;
    TextView linkCopyButton;
    String refInfo;

    public ReferralFragment() {
    }


    /**
     * Both parameters are ignored, and the arguments bundle stays empty.
     */
    public static ReferralFragment newInstance(String param1, String param2) {
        ReferralFragment fragment = new ReferralFragment();
        Bundle args = new Bundle();


        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_referans, container, false);
        refTitle = view.findViewById(R.id.ref_tittle);
        refSubTitle = view.findViewById(R.id.ref_sub_tittle);
        shareButton = view.findViewById(R.id.c_ref_btn);
        fairyImage = view.findViewById(R.id.comp_fairy);
        refLink = view.findViewById(R.id.ref_link);
        linkCopyButton = view.findViewById(R.id.ref_link_copy);
        Glide.with(getContext()).load(LegacyUrls.kingImageUrl).error(R.drawable.icon).into(fairyImage);
        try {
            UserInfo currentUser = AppHelper.loadUser(getContext());

            // Users who already carry the referral extra do not see the share button.
            if (currentUser.containsExtra(LegacyUrls.extraRefKey)) {
                shareButton.setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the store at tab 2 (Premium).
                AppHelper.getMainActivity().showFragment(StoresFragment.newInstanceAt(2));


            }
        });
        refTitle.setText(getString(R.string.ref_tit));
        // Looked up before the request below is started, because the request callback writes into
        // this view.
        userCount = view.findViewById(R.id.ref_user_count);

        linkCopyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Copies the link text as displayed, which is the rendered text without the
                    // underline markup.
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(refLink.getText());
                    Toast.makeText(getContext(), getString(R.string.copyed), Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {

                }
            }
        });

        try {
            UserInfo currentUser = AppHelper.loadUser(getContext());
            // The user id is appended as the ref parameter and wrapped in underline tags, which
            // Html.fromHtml renders as underlined text.
            String linkText = "<u>https://app.example/?ref=" + currentUser.getId() + "</u>";
            refLink.setText(Html.fromHtml(linkText));
            // The subtitle is ref_info formatted with the referrer value from the server info. If
            // the user or the server info is missing, the catch sets refInfo to a fixed fallback,
            // and the subtitle keeps its layout text.
            refInfo = getResources().getString(R.string.ref_info, AppHelper.serverInfo.getReferansEden());
            refSubTitle.setText(refInfo);

        } catch (Exception ex) {
            refInfo = "5 GP Kazan";
        }


        try {
            CachedRequest referenceRequest = new CachedRequest(getContext());
            referenceRequest.withConverter(ReferenceStatus.class, new Predicate<ReferenceStatus>() {
                @Override
                public boolean test(ReferenceStatus value) {
                    // Fills the total_ref format with the reference count from the response.
                    userCount.setText(getResources().getString(R.string.total_ref, value.getReferenceCount()));
                    return false;
                }
            });
            referenceRequest.load(ApiUrls.referenceUrl);
        } catch (Exception ex) {

        }
        // Logs an event named email each time the view is created.
        Analytics analytics = new Analytics(getContext());
        analytics.logEvent("email");
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


}
