/*
 * Hosts the main screen: a navigation drawer that swaps fragments into content_frame, plus gold
 * and tip counters in the toolbar. onCreate registers with AppHelper, subscribes to a push topic
 * by language, and once Firebase returns an instance ID posts the Google account and push token to
 * the register URL. That reply saves the user, creates the GoldManager and reads the install
 * referrer, which feeds addReference. setupViews fills the drawer header and loads the app config,
 * which may force an update or handle push data, while two ANDROID_ID checks may replace this
 * activity with BannedActivity.
 */
package com.talrator.freegames;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.multidex.MultiDex;

import com.bumptech.glide.Glide;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.daasuu.cat.CountAnimationTextView;
import com.talrator.freegames.config.ApiUrls;
import com.talrator.freegames.config.GoldListener;
import com.talrator.freegames.config.GoldManager;
import com.talrator.freegames.config.LegacyUrls;
import com.talrator.freegames.fragments.GGMachinesFragment;
import com.talrator.freegames.fragments.LastBuyFragment;
import com.talrator.freegames.fragments.MainFragment;
import com.talrator.freegames.fragments.ProfileFragment;
import com.talrator.freegames.fragments.ReferralFragment;
import com.talrator.freegames.fragments.SponsorTermsFragment;
import com.talrator.freegames.fragments.StoresFragment;
import com.talrator.freegames.fragments.SupportFragment;
import com.talrator.freegames.fragments.TopListFragment;
import com.talrator.freegames.fragments.UserMessageFragment;
import com.talrator.freegames.fragments.WheelFragment;
import com.talrator.freegames.model.AppConfig;
import com.talrator.freegames.model.MessageResponse;
import com.talrator.freegames.model.NotificationInfo;
import com.talrator.freegames.model.ReferenceStatus;
import com.talrator.freegames.model.UserInfo;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import app.network.request.CacheMode;
import app.network.request.CachedRequest;
import app.network.request.Predicate;
import app.network.request.RequestCache;

import java.util.Locale;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, GoldListener {
    Toolbar toolbar;
    /**
     * True only until the first showFragment call, so the first fragment is not put on the back
     * stack and back from it leaves the activity.
     */
    private boolean firstFragment = true;
    Fragment currentFragment;
    /**
     * Null until the register reply arrives, so getNumberWarsManager callers such as
     * refreshNumberWars check for null.
     */
    private GoldManager numberWarsManager;
    private CountAnimationTextView goldCounter;
    private CountAnimationTextView tipCounter;
    private TextView goldText;

    private TextView profileNameView;
    private TextView profileEmailView;
    private TextView navProfileView;
    private TextView navMessageView;

    private ImageView profileImageView;

    /**
     * Zero means nothing shown yet: the next update is set directly instead of animated.
     */
    private int lastGold = 0;
    private int lastTip = 0;
    /**
     * Set in setupViews from the "google_account" extra; initFirebase's success listener reads it
     * only when the instance ID arrives, after onCreate has run setupViews.
     */
    GoogleSignInAccount googleAccount;
    String email;
    private String tag = "MainActivity";
    /**
     * Makes handlePushData act at most once per activity instance.
     */
    private boolean dataChecked = false;

    String androidId;


    /**
     * Static, so it outlives this activity and is shared with every caller of getReferrerId; the
     * install referrer listener overwrites it.
     */
    private static String referrerId=null;
    InstallReferrerClient installReferrerClient;

    /**
     * Never returns null: the first call without a referrer stores "x", and later calls return it.
     * Named getReferrerId: a static getReferrer() does not compile beside Activity's getReferrer().
     */
    public static String getReferrerId(){
        if(referrerId==null){
            referrerId ="x";
        }
        return referrerId;
    }

    private void initAccount() {
        goldCounter = (CountAnimationTextView) findViewById(R.id.toolbar_gold);
        tipCounter = (CountAnimationTextView) findViewById(R.id.toolbar_tip);

        // Any failure reading the account leaves email unchanged, so the analytics property below
        // may be set to null.
        try{
            Intent i = getIntent();
            GoogleSignInAccount myAccount = i.getParcelableExtra("google_account");

            GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail().build();
            com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this,googleSignInOptions);
            email = myAccount.getEmail();
        } catch (Exception e){

        }
        new Analytics(this).setUserProperty("email",email);
        // On a first start this does nothing, because the GoldManager is only created in the
        // asynchronous register reply.
        refreshNumberWars();
    }


    private void handlePushData(){
        if(!dataChecked){
            try{
                if(getIntent()!=null && getIntent().getExtras()!=null){
                    // push_data holds a NotificationInfo as JSON; an action starting with "go" and
                    // ending with "message", such as "go_message", opens the user message
                    // fragment.
                    String pushData = getIntent().getExtras().getString("push_data",null);
                    if(pushData!=null){
                        NotificationInfo info = AppHelper.getGson().fromJson(pushData, NotificationInfo.class);
                        if(info!=null && info.getAction()!=null){
                            if(info.getAction().startsWith("go") && info.getAction().endsWith("message")){
                                showFragment(UserMessageFragment.newInstance());
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Set even when there was no push data, so later calls skip the check.
        dataChecked = true;
    }

    private void initFirebase() {
        try{

            // Same language test as BannedActivity: Turkish and Azerbaijani devices join one
            // topic, all others the English one.
            if (Locale.getDefault().getISO3Language().equals("tur") || Locale.getDefault().getISO3Language().equals("aze"))
                FirebaseMessaging.getInstance().subscribeToTopic("topic");
            else FirebaseMessaging.getInstance().subscribeToTopic("topic_en");
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, new com.google.android.gms.tasks.OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            try {
                                CachedRequest registerUser = new CachedRequest<>(MainActivity.this, CacheMode.POST, "Request");
                                registerUser.withConverter(UserInfo.class, new Predicate<UserInfo>() {
                                    @Override
                                    public boolean test(UserInfo userInfo) {
                                        try{
                                            // The user is saved first so addReference's loadUser,
                                            // reached later through the referrer listener, finds
                                            // it instead of returning early.
                                            AppHelper.saveUser(MainActivity.this, userInfo);
                                            ActivityUtils.init(MainActivity.this);
                                            numberWarsManager = new GoldManager(MainActivity.this, MainActivity.this);
                                            Log.d(tag, "onData: NumberWarsUtil " + userInfo.getId());
                                            // The game config is loaded only when AppSession
                                            // reports no connection.
                                            if (!AppSession.isConnected()) {
                                                AppSession.loadGameConfig();
                                            }
                                        }catch (Exception unused){};

                                        try {
                                                // The referrer is read only after registration
                                                // succeeds, so registration itself cannot carry it
                                                // on a fresh process.
                                                installReferrerClient = InstallReferrerClient.newBuilder(MainActivity.this).build();
                                                installReferrerClient.startConnection(new InstallReferrerStateListener() {
                                                    @Override
                                                    public void onInstallReferrerServiceDisconnected() {

                                                    }

                                                    @Override
                                                    public void onInstallReferrerSetupFinished(int responseCode) {
                                                        // Only OK reads the referrer. The other codes,
                                                        // and a read failure, leave it as it was.
                                                        switch (responseCode) {
                                                            case InstallReferrerClient.InstallReferrerResponse.OK:
                                                                try {
                                                                    try {
                                                                        // Overwrites the static referrer and hands it to
                                                                        // addReference, which drops values that are not
                                                                        // integers.
                                                                        referrerId = installReferrerClient.getInstallReferrer().getInstallReferrer();
                                                                        addReference();
                                                                    } catch (RemoteException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }catch(Exception e){

                                                                }
                                                            // OK falls through into these labels, so
                                                            // every code ends the connection.
                                                            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                                            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                                            default:
                                                                installReferrerClient.endConnection();
                                                        }
                                                    }
                                                });
                                            }catch(Exception e){

                                        };
                                        return false;
                                    }
                                });
                                // A failure here, such as googleAccount being null, is swallowed
                                // by the outer catch and nothing is sent.
                                registerUser.addParam("name", googleAccount.getDisplayName());
                                registerUser.addParam("email", googleAccount.getEmail());
                                // With no photo, String.valueOf sends the text "null".
                                registerUser.addParam("photo_url", String.valueOf(googleAccount.getPhotoUrl()));
                                registerUser.addParam("push_token", instanceIdResult.getToken());
                                // On a fresh process this is "x", because the referrer has not
                                // been read yet.
                                registerUser.addParam("referrer", getReferrerId());
                                registerUser.load(ApiUrls.registerUrl);
                            } catch (Exception e) {

                            }
                        }
                    });
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    @SuppressLint("SetTextI18n")
    private void setupViews() {
        Log.d(tag, "setDataOnView: ");
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        View headerView = navigationView.getHeaderView(0);
        profileNameView = (TextView) headerView.findViewById(R.id.profile_name);
        profileEmailView = (TextView) headerView.findViewById(R.id.profile_email);
        profileImageView = (ImageView) headerView.findViewById(R.id.profil_img);
        navProfileView = (TextView) headerView.findViewById(R.id.nav_profile);
        navMessageView = (TextView) headerView.findViewById(R.id.nav_msg);

        // A null tint list keeps the menu icons in their own colors.
        navigationView.setItemIconTintList(null);
        try{
            googleAccount= getIntent().getParcelableExtra("google_account");
            profileNameView.setText(googleAccount.getDisplayName());
            profileEmailView.setText(googleAccount.getEmail());
            // No photo URL shows the bundled icon; otherwise Glide loads the account photo.
            if(googleAccount.getPhotoUrl()==null){
                profileImageView.setImageResource(R.drawable.icon);
            }else {
                try {
                    if (googleAccount != null && googleAccount.getPhotoUrl() != null) {
                        Glide.with(this).load(googleAccount.getPhotoUrl()).into(profileImageView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);


        // Listeners for the drawer header's profile and message links
        navProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(GravityCompat.START);
                AppHelper.getMainActivity().showFragment(ProfileFragment.newInstance());
            }
        });

        navMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(GravityCompat.START);
                AppHelper.getMainActivity().showFragment(UserMessageFragment.newInstance());
            }
        });


        // The config arrives asynchronously; its converter decides whether this activity keeps
        // running.
        CachedRequest request = new CachedRequest<>(this, CacheMode.SOFT_CACHE);
        request.withConverter(AppConfig.class, new Predicate<AppConfig>() {
            @Override
            public boolean test(AppConfig appConfig) {
                AppHelper.serverInfo = appConfig;
                if(appConfig !=null){
                    try{
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(),0);
                        // Example: server version 42 against installed versionCode 41 clears
                        // server info and the request cache, opens the app URL and finishes; 41 or
                        // lower continues to handlePushData.
                        if(appConfig.getVersion()>pInfo.versionCode){
                            AppHelper.serverInfo =null;
                            new RequestCache(MainActivity.this).clearAll();
                            Toast.makeText(MainActivity.this,getString(R.string.update_the_app),Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appConfig.getAppUrl())));
                            finish();
                            return false;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    handlePushData();
                }else {
                    // A null config finishes the activity.
                    finish();
                }
                return false;
            }
        });
        request.load(ApiUrls.appConfigUrl);
    }

    public GoldManager getNumberWarsManager() {
        return numberWarsManager;
    }

    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must precede setupViews and the network replies, whose drawer links and addReference
        // converter reach this instance through AppHelper.getMainActivity().
        AppHelper.registerHeaderListener(this);
        AppHelper.setMainActivity(this);

        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Exception ignored) { }
        MultiDex.install(this);

        // Started before setupViews, but its result arrives later, by which time googleAccount is
        // set.
        initFirebase();

        setupViews();
        initAccount();
        // This is the first showFragment call, so MainFragment stays off the back stack.
        showFragment(new MainFragment());

        try{ // Check ban uid
            androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // Both checks are asynchronous; either reply may start BannedActivity and finish this
            // one.
            checkBanLevel(androidId);
            checkBan(androidId);
        }catch(Exception e){

        }

    }

    // Level 1 = ban status , Level 2= multihesap
    public boolean checkBan(String androidId){
        // A reply message of exactly "1" opens the ban screen with code 1; any other value, or a
        // null message caught below, does nothing.
        CachedRequest banRequest = new CachedRequest<>(MainActivity.this, CacheMode.POST);
        banRequest.withConverter(MessageResponse.class, new Predicate<MessageResponse>() {
            @Override
            public boolean test(MessageResponse response) {
                try{
                    if(response.getMessage().equals("1")){
                        Intent i = new Intent(MainActivity.this, BannedActivity.class);
                        i.putExtra("ban",1);
                        MainActivity.this.startActivity(i);
                        MainActivity.this.finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return false;
            }
        });
        banRequest.addParam("uniq_id", androidId);
        banRequest.load(LegacyUrls.banControlUrl);
            // Always false: the reply arrives later, so the return value says nothing about the
            // ban.
            return false;
        }

        public void showFragment(Fragment fragment) {
            try{
                FragmentTransaction transaction;
                // Later fragments go on the back stack with no name, so back pops to the previous
                // fragment.
                if (firstFragment) {
                    firstFragment = false;
                    transaction = getSupportFragmentManager().beginTransaction();
                } else {
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.addToBackStack(null);
                }

                transaction.replace(R.id.content_frame, fragment);
                // Any exception, such as commit after the state is saved, is dropped and the
                // fragment is not shown.
                transaction.commit();
        } catch(Exception e){

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // True without inflating anything, so the toolbar shows no menu items.
        return true;
    }

    public void refreshNumberWars() {
        if (getNumberWarsManager() != null) {
            getNumberWarsManager().notifyListener();
        }
    }

    public void checkBanLevel(String androidId){

        CachedRequest banRequest = new CachedRequest<>(MainActivity.this, CacheMode.POST);
        banRequest.withConverter(MessageResponse.class, new Predicate<MessageResponse>() {
            @Override
            public boolean test(MessageResponse response) {
                try{
                    // Example: "3" opens the ban screen with code 2, "2" or lower does nothing,
                    // and a non-number is caught and logged.
                    int banLevel = Integer.parseInt(response.getMessage());
                    if(banLevel>2){
                        Intent i = new Intent(MainActivity.this, BannedActivity.class);
                        i.putExtra("ban",2);
                        MainActivity.this.startActivity(i);
                        MainActivity.this.finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return false;
            }
        });
        banRequest.addParam("uniq_id", androidId);
        banRequest.load(LegacyUrls.multiUserUrl);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        Bundle b=new Bundle();
        // Reset so items that only open another app leave the current fragment unchanged.
        currentFragment=null;
        if (id == R.id.anasayfa) {
            currentFragment=new MainFragment();
        }  else if (id==R.id.rate){
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+getApplicationContext().getPackageName()));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No store app on the device: nothing to open.
                e.printStackTrace();
            }
        }
        else if(id==R.id.magaza_frag){
            currentFragment=StoresFragment.newInstanceAt(0);
        }else if(id==R.id.referans){
            currentFragment=new ReferralFragment();
        }
        else if(id==R.id.subscribe){
            currentFragment= StoresFragment.newInstanceAt(2);
        }
        else if(id==R.id.top_list){
            currentFragment=TopListFragment.newInstance();
            // Both list items use the same fragment, told apart only by the "key" argument "0" or
            // "1".
            b.putString("key","0");
            currentFragment.setArguments(b);
        }else if(id==R.id.ref_list){
            currentFragment=TopListFragment.newInstance();
            b.putString("key","1");
            currentFragment.setArguments(b);
        }else if (id == R.id.destek) {
            currentFragment=new SupportFragment();
        }else if(id==R.id.discord){
            try    {
                // Tries the app with that package first; if it is missing, startActivity throws
                // and the link opens in any handler.
                Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.setPackage("com.discord");
                intent.setData(Uri.parse("https://discord.gg/example"));
                startActivity(intent);
            } catch (Exception e){
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://discord.gg/example")));
            }
        }else if(id==R.id.carkifelek_menu){
            currentFragment=new WheelFragment();
        }else if(id==R.id.insta_p){
            AppHelper.openInstagram(this);
        }else if(id==R.id.bosluk){
            // Returns before the drawer is closed, so this item leaves the drawer open.
            return true;
        }else if(id==R.id.purchase_history){
            currentFragment= LastBuyFragment.newInstance();
        } else if(id==R.id.machine_menu){
            currentFragment = new GGMachinesFragment();
        }else if(id==R.id.sponsor_sartlari){
            currentFragment = SponsorTermsFragment.newInstance();
        }
        if(currentFragment!=null)
            showFragment(currentFragment);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    @Override
    public void onTotalGoldChanged(int amount) {
        if (goldCounter != null) {
            // Example: a first amount of 150 is set directly, and a later 200 animates from 150
            // over 1500 ms; an amount of 0 makes the next update direct again.
            if(lastGold==0){
                goldCounter.setText(String.valueOf(amount));
            } else {
                goldCounter.setAnimationDuration(1500);
                goldCounter.countAnimation(lastGold, amount);
            }
            lastGold = amount;
        }
        if (goldText != null) {
            goldText.setText(String.valueOf(amount));
        }
    }

    @Override
    public void onTipCountChanged(int tip) {
        if (tipCounter != null) {
            // Same rule as gold with a 1000 ms animation: the first tip is set directly, later
            // ones count up from the last.
            if(lastTip==0){
                tipCounter.setText(String.valueOf(tip));
            } else {
                tipCounter.setAnimationDuration(1000);
                tipCounter.countAnimation(lastTip, tip);
            }
            lastTip = tip;
        }
    }

    @Override
    public void onMachineGoldChanged(int amount) {
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and only otherwise pops the back stack or leaves.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets ActivityUtils, then stops the socket and sound; a failure in those is only
        // logged, and any open dialog is dismissed and dropped.
        ActivityUtils.reset();
        try {
            AppSession.disconnectSocket(); AppSession.stopSound();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    androidx.appcompat.app.AlertDialog dialog;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clears the bundle after the superclass fills it, so nothing, fragment state included, is
        // restored and a recreated activity starts over with a new MainFragment.
        outState.clear();
    }

    public void addReference(){
        UserInfo currentUser = AppHelper.loadUser(this);
        // Needs a saved user, which exists only after the register reply.
        if(currentUser==null) return;

        String referrer = getReferrerId();
        Log.d(tag,"AddRef: " + referrer);

        if(referrer==null) return;
        // "x" is the placeholder getReferrerId stores when no referrer was read.
        if(referrer.equals("x")) return;
        try{
            // Only integer referrers are sent, e.g. "12345" passes while "abc" is logged and
            // dropped.
            Integer.parseInt(referrer);
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        try {
            CachedRequest request = new CachedRequest<>(this);
            request.withConverter(ReferenceStatus.class, new Predicate<ReferenceStatus>() {
                @Override
                public boolean test(ReferenceStatus referenceStatus) {
                    // When the server reports a reference, the GoldManager is asked to check for a
                    // sync.
                    if(referenceStatus.isHaveReference()){
                        AppHelper.getMainActivity().getNumberWarsManager().triggerSyncCheck();
                    }
                    return false;
                }
            });
            request.addParam("id", referrer);
            request.loadPost(ApiUrls.addReferenceUrl);
        } catch (Exception e) {
        }
    }

}
