/*
 * Builds the home dashboard: it inflates the layout, binds the views, sets the texts and an entry
 * animation, starts the AdGate offer-wall load and Pollfish, and links each card or button to
 * another fragment or to an offer wall or survey. onCreateView fixes the order, because bindViews
 * fills the fields that every later step reads, such as tracker, uuid and surveyCard. Server info
 * held in AppHelper decides which buttons show. Most steps swallow their exceptions, so a failure
 * leaves the layout defaults in place. The offerWallReady flag connects the background AdGate load
 * to showAdGateOfferWall.
 */
package com.talrator.freegames.fragments;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.adgatemedia.sdk.classes.AdGateMedia;
import com.adgatemedia.sdk.network.OnOfferWallLoadFailed;
import com.adgatemedia.sdk.network.OnOfferWallLoadSuccess;
import com.talrator.freegames.Analytics;
import com.talrator.freegames.AppHelper;
import com.talrator.freegames.MainActivity;
import com.talrator.freegames.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pollfish.classes.SurveyInfo;
import com.pollfish.interfaces.PollfishReceivedSurveyListener;
import com.pollfish.main.PollFish;

import androidx.transition.TransitionInflater;

import ads.sdk.AdController;
import ads.sdk.PlayerMetaData;

import java.util.HashMap;

/**
 * Home dashboard fragment.
 */
public class MainFragment extends Fragment {

    // UI Elements
    private LinearLayout adminButton;
    private LinearLayout wheelButton;
    private LinearLayout goldButton;
    private LinearLayout machineButton;
    private LinearLayout storeButton;
    private LinearLayout guessButton;
    private LinearLayout passDecodeButton;

    private LinearLayout offerWallButton;
    CardView offerWallCard2, surveyCard, instagramCard, discordCard, appListCard, refCard;
    BottomNavigationView bottomNav;
    TextView offerWallSub, offerWallSub2, refSub;

    // State
    AdController offerWall;
    /**
     * Holds the open Discord or Instagram info sheet so that the sheet's own action listener can
     * dismiss it. It is set to null after dismissal.
     */
    private InfoBottomSheet dialog;
    private Analytics tracker;
    private boolean offerWallReady = false;

    // AdGate and Pollfish
    private String adGateKey = "";
    String pollfishKey = "YOUR_POLLFISH_API_KEY";
    /**
     * bindViews fills this with the user id, and initPollfish passes it as the request UUID. It
     * stays empty if loading the user throws.
     */
    String uuid = "";

    public MainFragment() {
        // Required empty public constructor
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
        // The view is inflated with attachToRoot false because the fragment manager attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // This must run first. Every later setup call dereferences fields that are assigned only
        // here.
        bindViews(view);
        setupTextAndAnimation();

        // The AdGate wall loads in the background here, and showAdGateOfferWall checks
        // offerWallReady before showing it. A tap before the load callback arrives only shows a wait toast.
        loadAdGateOfferWall();
        setupClickListeners();
        setupAdminButton();
        // This runs after bindViews because the Pollfish params read uuid and the survey listener
        // shows surveyCard.
        initPollfish();

        // Initialize offer wall
        try {
            // Any failure here is ignored. If AdController.get throws, offerWall stays unset, and
            // the click handler for offerWallCard2 catches the resulting exception.
            offerWall = AdController.get();
            PlayerMetaData.Builder builder = new PlayerMetaData.Builder();
            builder.setPlayerId(AppHelper.loadUser(getContext()).getId());
            builder.setPlayerPayer(true);
            PlayerMetaData player = builder.build();
            offerWall.setPlayerMetaData(player);
        } catch (Exception e) { /* ignore */ }

        return view;
    }

    /**
     * Navigation Click Listener
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            Fragment selectedFragment = null;

            // Each handled id opens a fragment through the main activity and returns true so the
            // item is marked selected. Any other id returns false.
            switch (item.getItemId()) {
                case R.id.bottom_msg:
                    // If the cast or showFragment throws here, the stack trace is printed and the
                    // item still counts as handled.
                    try {
                        ((MainActivity) getActivity()).showFragment(UserMessageFragment.newInstance());
                    } catch (Exception e) { e.printStackTrace(); }
                    return true;

                case R.id.bottom_premium:
                    // StoresFragment opens at position 2 instead of through its plain newInstance.
                    selectedFragment = StoresFragment.newInstanceAt(2);
                    AppHelper.getMainActivity().showFragment(selectedFragment);
                    return true;

                case R.id.bottom_ref:
                    selectedFragment = ReferralFragment.newInstance(null, null);
                    ((MainActivity) getActivity()).showFragment(selectedFragment);
                    return true;
            }
            return false;
        }
    };

    /**
     * Sets button visibility from server info first, then attaches every click handler and the
     * bottom navigation listener.
     */
    private void setupClickListeners() {
        // Show/hide buttons based on server info
        try {
            guessButton.setVisibility(View.GONE);
            // The visibility calls share one try. If serverInfo is null or a getter throws, every
            // later line in the block is skipped and those buttons keep their layout visibility.
            storeButton.setVisibility(AppHelper.serverInfo.getBtnStore() ? View.VISIBLE : View.GONE);
            wheelButton.setVisibility(AppHelper.serverInfo.getBtnWheel() ? View.VISIBLE : View.GONE);
            goldButton.setVisibility(AppHelper.serverInfo.getBtnApp() ? View.VISIBLE : View.GONE);
            offerWallButton.setVisibility(AppHelper.serverInfo.getBtnTips() ? View.VISIBLE : View.GONE);
            machineButton.setVisibility(AppHelper.serverInfo.getBtnGgMachine() ? View.VISIBLE : View.GONE);
        } catch (Exception e) { /* ignore */ }

        // Referral button
        refCard.setOnClickListener(v -> AppHelper.getMainActivity().showFragment(new ReferralFragment()));

        // AdController's offer wall, not shown while a VPN is connected
        offerWallCard2.setOnClickListener(v -> {
            try {
                // While a VPN is connected, the tap does nothing and shows no message.
                if (!AppHelper.isVpnConnected(getContext())) {
                    offerWall.showOfferWall(getContext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        appListCard.setOnClickListener(v -> AppHelper.getMainActivity().showFragment(GoldEarnFragment.newInstance()));
        bottomNav.setOnNavigationItemSelectedListener(navListener);
        // A tap only opens an info sheet. The sheet's action button then opens Discord, closes the
        // sheet and records the discord user property.
        discordCard.setOnClickListener(view -> {
            View.OnClickListener listener = v -> {
                try {
                    AppHelper.openDiscord(getContext());
                    // The dismiss comes after opening the app. If openDiscord throws, the catch
                    // skips the rest, so the sheet stays open and the property is not set.
                    dialog.dismiss();
                    dialog = null;
                    tracker.setUserProperty("discord", true);
                } catch (Exception e) { /* ignore */ }
            };
            dialog = InfoBottomSheet.showWithAction(
                    getChildFragmentManager(),
                    getString(R.string.follow_dc),
                    getString(R.string.instagram_info),
                    getString(R.string.okay),
                    listener
            );
        });

        // This follows the same pattern as the Discord card. The action also hides the Instagram
        // card for the rest of this view's life.
        instagramCard.setOnClickListener(view -> {
            View.OnClickListener listener = v -> {
                try {
                    AppHelper.openInstagram(getContext());
                    dialog.dismiss();
                    dialog = null;
                    tracker.setUserProperty("insta", true);
                    instagramCard.setVisibility(View.GONE);
                } catch (Exception e) { /* ignore */ }
            };
            dialog = InfoBottomSheet.showWithAction(
                    getChildFragmentManager(),
                    getString(R.string.follow),
                    getString(R.string.instagram_info),
                    getString(R.string.okay),
                    listener
            );
        });

        wheelButton.setOnClickListener(view -> AppHelper.getMainActivity().showFragment(new WheelFragment()));
        offerWallButton.setOnClickListener(v -> showAdGateOfferWall());
        machineButton.setOnClickListener(view -> AppHelper.getMainActivity().showFragment(GGMachinesFragment.newInstance()));
        storeButton.setOnClickListener(view -> AppHelper.getMainActivity().showFragment(StoresFragment.newInstance()));
        passDecodeButton.setOnClickListener(view -> AppHelper.getMainActivity().showFragment(PassDecodeDashFragment.newInstance()));
        // surveyCard is visible only after Pollfish reports a received survey, so this tap is
        // possible only then.
        surveyCard.setOnClickListener(v -> PollFish.show());

        // This tap only logs an analytics event and sets a user property; it opens nothing.
        guessButton.setOnClickListener(view -> {
            tracker.logEvent("btn_thmn");
            tracker.setUserProperty("btn_thmn", true);
        });
    }

    /**
     * Reads the AdGate key from resources and requests the wall for the current user id. It also
     * passes the user id, Android id and key as the extra params s2, s3 and s4. The result comes
     * back later through the two callbacks.
     */
    private void loadAdGateOfferWall() {
        adGateKey = getString(R.string.ad_gate_app_key);
        try {
            HashMap<String, String> otherParams = new HashMap<>();
            // loadUser is called here and again below. If either call throws, the catch skips the
            // load and offerWallReady stays false, so every tap shows only the wait toast.
            otherParams.put("s2", AppHelper.loadUser(getContext()).getId());
            otherParams.put("s3", AppHelper.getAndroidId(getContext()));
            otherParams.put("s4", adGateKey);
            AdGateMedia.getInstance().loadOfferWall(
                    getContext(),
                    adGateKey,
                    AppHelper.loadUser(getContext()).getId(),
                    otherParams,
                    new OnOfferWallLoadSuccess() {
                        @Override
                        public void onOfferWallLoadSuccess() {
                            Log.d("adgate", "onOfferWallLoadSuccess: doldu");
                            // The success and failure callbacks set this flag, and
                            // showAdGateOfferWall reads it. A later failed load sets it back to false.
                            offerWallReady = true;
                        }
                    },
                    new OnOfferWallLoadFailed() {
                        @Override
                        public void onOfferWallLoadFailed(String reason) {
                            Log.d("adgate", "olmadı : " + reason);
                            offerWallReady = false;
                        }
                    }
            );
        } catch (Exception e) { /* ignore */ }
    }

    /**
     * Builds the Pollfish params from uuid with release and reward mode on. A listener reveals
     * surveyCard when a survey arrives. initWith then binds Pollfish to the hosting activity.
     * Nothing here is wrapped in a try, so a failure reaches onCreateView.
     */
    private void initPollfish() {
        PollFish.ParamsBuilder paramsBuilder;
        paramsBuilder = new PollFish.ParamsBuilder(pollfishKey)
                .pollfishReceivedSurveyListener(new PollfishReceivedSurveyListener() {
                    @Override
                    public void onPollfishSurveyReceived(SurveyInfo surveyInfo) {
                        surveyCard.setVisibility(View.VISIBLE);
                    }
                })
                .requestUUID(uuid)
                .releaseMode(true)
                .rewardMode(true)
                .build();
        PollFish.initWith(getActivity(), paramsBuilder);
    }

    private void bindViews(View view) {
        discordCard = view.findViewById(R.id.menu_discord);
        // The analytics tracker is created here as well, because the click handlers set up later
        // use it.
        tracker = new Analytics(getContext());
        wheelButton = view.findViewById(R.id.btn_carkifelek);
        bottomNav = view.findViewById(R.id.navigation_bottom);
        goldButton = view.findViewById(R.id.btn_altinkazan);
        guessButton = view.findViewById(R.id.btn_tahmin);
        offerWallButton = view.findViewById(R.id.btn_offerwall2);
        storeButton = view.findViewById(R.id.btn_store);
        machineButton = view.findViewById(R.id.btn_gg_machine);
        passDecodeButton = view.findViewById(R.id.btn_quess);
        offerWallSub = view.findViewById(R.id.sub_offerwall_);
        offerWallSub2 = view.findViewById(R.id.sub_offerwall_2);
        adminButton = view.findViewById(R.id.btn_admin);
        offerWallCard2 = view.findViewById(R.id.survey_card_2);
        surveyCard = view.findViewById(R.id.survey_card);
        // The card stays hidden until the Pollfish listener reports a survey.
        surveyCard.setVisibility(View.GONE);

        refCard = view.findViewById(R.id.btn_ref);
        instagramCard = view.findViewById(R.id.menu_instagram);
        appListCard = view.findViewById(R.id.app_list);
        refSub = view.findViewById(R.id.sub_ref);
        // Html.fromHtml renders the markup in the string resource, so styled text shows as
        // formatted instead of raw tags.
        refSub.setText(Html.fromHtml(getResources().getString(R.string.sub_ref)));

        // Get user UUID for Pollfish
        try {
            // If no user can be loaded, uuid stays empty and Pollfish still starts with an empty
            // UUID.
            uuid = AppHelper.loadUser(getContext()).getId();
        } catch (Exception e) { /* ignore */ }
    }

    private void setupTextAndAnimation() {
        offerWallSub2.setText(Html.fromHtml(getResources().getString(R.string.sub_offerwall2)));
        offerWallSub.setText(Html.fromHtml(getResources().getString(R.string.sub_offerwall)));

        // Enter transition and shake animation on the offer wall button
        try {
            // The slide enter transition and the shake animation share one try. If the transition
            // cannot be inflated, the shake is skipped too.
            setEnterTransition(TransitionInflater.from(requireContext()).inflateTransition(R.transition.slide_right));
            Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
            offerWallButton.setAnimation(shake);
            offerWallButton.animate().start();
        } catch (Exception e) { /* ignore */ }
    }

    private void setupAdminButton() {
        try {
            // The admin button is made visible and clickable only when the user's auth value is
            // exactly 20 or 99. Otherwise it keeps its layout visibility and gets no listener.
            if (AppHelper.loadUser(getContext()).getAuth() == 20 || AppHelper.loadUser(getContext()).getAuth() == 99) {
                adminButton.setVisibility(View.VISIBLE);
                adminButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            AppHelper.getMainActivity().showFragment(AdminFragment.newInstance());
                        } catch (Exception e) { /* ignore */ }
                    }
                });
            }
        } catch (Exception e) { /* ignore */ }
    }

    /**
     * This is public, so code outside the dashboard can open the AdGate wall too. The close
     * callback does nothing.
     */
    public void showAdGateOfferWall() {
        if (offerWallReady) {
            AdGateMedia.getInstance().showOfferWall(getContext(), new AdGateMedia.OnOfferWallClosed() {
                @Override
                public void onOfferWallClosed() {

                }
            });
        } else {
            // This runs whenever the wall has not loaded yet or its last load failed.
            Toast.makeText(getContext(), getString(R.string.offer_wall_wait), Toast.LENGTH_SHORT).show();
        }
    }
}
