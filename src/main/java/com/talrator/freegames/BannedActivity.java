/*
 * Shows a ban screen chosen by the "ban" intent extra and then ends the process. onCreate picks a
 * Turkish-set or English image from the device's ISO 639-2 language and the ban code, and loads it
 * with Glide from URLs built on imageRoot. Code 2 instead shows a button that posts the device's
 * ANDROID_ID through sendUniqueId and only then starts the timer. startExitTimer waits seven
 * seconds, launches the package named by the "app" extra when it is non-empty, finishes and calls
 * System.exit, and back exits at once.
 */
package com.talrator.freegames;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import app.network.request.CacheMode;
import app.network.request.CachedRequest;
import app.network.request.Predicate;

import com.talrator.freegames.config.LegacyUrls;

import java.util.Locale;

public class BannedActivity extends AppCompatActivity {

    /**
     * The app.imageRoot system property can override this root; every image URL below is
     * concatenated from it when the activity is constructed, so changing imageRoot afterwards does
     * not reach them.
     */
    String imageRoot = System.getProperty("app.imageRoot", "http://203.0.113.10/app/rpcode/img/");
    String bannedEnUrl= imageRoot + "banned_en.png";
    String multiEnUrl = imageRoot + "multi_en.png";
    String illegalEnUrl = imageRoot + "illegal_en.png";
    String emulatorEnUrl = imageRoot + "emulator_en.png";


    /**
     * Replaced in onCreate by the "app" extra, which is null when the extra is absent.
     */
    String targetPackage="";
    Button deleteAccountButton;

    String bannedUrl = imageRoot + "banned.png";
    String multiTrUrl = imageRoot + "multi_tr.png";
    String illegalTrUrl = imageRoot + "illegal_tr.png";
    String emulatorTrUrl = imageRoot + "emulator_tr.png";

    ImageView bannedImageView;
    /**
     * Back does not return to a previous screen: it finishes and ends the whole process.
     */
    @Override
    public void onBackPressed() {
        finish();
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banned);
        String androidId;
        deleteAccountButton = findViewById(R.id.delete_acc);
        deleteAccountButton.setVisibility(View.GONE);
        Intent i = getIntent();

        // 0 when the extra is missing; 2 picks the multi image and the delete button, 3 the
        // illegal image, 4 the emulator image, and any other value the plain banned image.
        int ban = i.getIntExtra("ban",0);
        targetPackage = i.getStringExtra("app");
        bannedImageView = (ImageView)findViewById(R.id.banned);
        // Turkish and Azerbaijani share the Turkish image set; every other language gets the
        // English set.
        if(Locale.getDefault().getISO3Language().equals("tur") || Locale.getDefault().getISO3Language().equals("aze"))
        {
            if(ban == 2){

                androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                deleteAccountButton.setVisibility(View.VISIBLE);
                Glide.with(this).load(multiTrUrl).into(bannedImageView);
                deleteAccountButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendUniqueId(androidId);
                        startExitTimer();
                    }
                });
                // Returns without starting the timer, so this screen stays until the button is
                // pressed.
                return;
            }
            if(ban == 3)
                Glide.with(this).load(illegalTrUrl).into(bannedImageView);
            else if(ban == 4)
                Glide.with(this).load(emulatorTrUrl).into(bannedImageView);
            else
                Glide.with(this).load(bannedUrl).into(bannedImageView);
            startExitTimer();
            return;
        }

        if(ban == 2){
            androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            deleteAccountButton.setVisibility(View.VISIBLE);
            Glide.with(this).load(multiEnUrl).into(bannedImageView);
            deleteAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendUniqueId(androidId);
                    // Unlike the Turkish branch, this one also logs a delete_account analytics
                    // event.
                    Analytics analytics = new Analytics(BannedActivity.this);
                    analytics.logEvent("delete_account");
                    startExitTimer();
                }
            });
        }
        else {
            if(ban == 3)
                Glide.with(this).load(illegalEnUrl).into(bannedImageView);
            else if(ban == 4)
                Glide.with(this).load(emulatorEnUrl).into(bannedImageView);
            else
                Glide.with(this).load(bannedEnUrl).into(bannedImageView);

            startExitTimer();
        }
    }

    public void startExitTimer(){

        // 7000 ms in total with 1000 ms ticks; onTick is empty, so only onFinish acts.
        new CountDownTimer(7000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                // If any step throws, the catch still finishes and exits, so the process ends on
                // every path.
                try {
                if(!targetPackage.equals("") && !targetPackage.isEmpty()){
                    finish();
                    Intent intent = getPackageManager().getLaunchIntentForPackage(targetPackage);
                    startActivity(intent);
                }else finish();
                // Exits even after starting the other app's launch intent, so only that app
                // remains.
                System.exit(0);
            } catch (Exception e){
                    finish();
                    System.exit(0);
                }
            }
        }.start();
    }


    /**
     * Posts uniq_id to the delete-account URL; the converter only shows an "OK" toast when a
     * response arrives.
     */
    public void sendUniqueId(String uniqueId){
        CachedRequest cachedRequest = new CachedRequest<>(BannedActivity.this, CacheMode.POST);
        cachedRequest.withConverter(String.class, new Predicate<String>() {
            @Override
            public boolean test(String data) {
                Toast.makeText(BannedActivity.this,"OK",Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        cachedRequest.addParam("uniq_id", uniqueId);
        cachedRequest.load(LegacyUrls.deleteAccountUrl);
    }
}
