/*
 * Combines gold and tip amounts from two sources: values stored through an Analytics wrapper, and
 * the user object that AppHelper returns. It pushes the resulting totals to a GoldListener and
 * uses them to gate spending. hasEnoughGold checks the total and shows a toast on shortfall.
 * checkGoldOrPrompt checks the slot-plus-tip amount and opens a reward dialog instead. Every
 * getter reads its sources afresh on each call; the only state kept between calls is the sync flag
 * and the handler.
 */
package com.talrator.freegames.config;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.talrator.freegames.AppHelper;
import com.talrator.freegames.Analytics;
import com.talrator.freegames.R;
import com.talrator.freegames.fragments.RewardDialogFragment;

public class GoldManager {
    public static String TAG = "GoldHelper";
    final private Context context;
    final private GoldListener listener;
    private Analytics prefs = null;
    /**
     * Preference key under which the server gold amount is stored as a string.
     */
    private String goldKey = "allah";
    /**
     * When true, scheduleSync returns before it creates a handler.
     */
    private boolean syncPending = false;
    private Handler handler = null;
    private Runnable clearHandlerTask = new Runnable() {
        @Override
        public void run() {
            handler = null;
        }
    };
    /**
     * prefs is assigned before triggerSyncCheck and notifyListener run, because both read it
     * through getPrefs. The listener therefore gets its first values during construction.
     */
    public GoldManager(Context ctx, GoldListener lst) {
        context = ctx;
        listener = lst;
        prefs = new Analytics(ctx);
        triggerSyncCheck();
        notifyListener();
    }

    private Analytics getPrefs() {
        return prefs;
    }

    private void scheduleSync(int serverDiff,int fsDiff) {
        Log.d(TAG, "syncServer: "+(getSlotRightGold() > fsDiff || getSlotRightGold() < fsDiff*-1) +" "+(getServerGold() > serverDiff || getServerGold() < serverDiff*-1) + " "+(serverDiff == 0 && fsDiff == 0));
        // When both differences are zero, as from triggerSyncCheck, only the log line runs.
        // notifyListener passes 500 and 50, so its calls reach the handler step. A second call
        // within the second finds the handler still set and posts nothing more.
        if(serverDiff != 0 || fsDiff != 0) {
            if (syncPending) return;
            // the handler only lives for one second, then it is cleared again
            if(handler == null){
                handler = new Handler();
                handler.postDelayed(clearHandlerTask, 1000);
            }
        }
    }

    public int getTipCount() {
        if(AppHelper.getUser()!=null){
            return AppHelper.getUser().getKey();
        }
        return 0;
    }

    /**
     * A missing key falls back to "0" and so returns 0. A non-numeric stored value throws, is
     * printed, and also returns 0.
     */
    public int getServerGold() {
        try {
            return Integer.parseInt(getPrefs().getString(goldKey, "0"));
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    public int getSlotRightGold() {
        return getPrefs().getInt("slot_right", 0);
    }

    /**
     * Example: stored "120" plus a loaded user with gold 30 returns 150. With no user loaded it
     * returns 120.
     */
    public int getTotalGold(){
        int total = getServerGold();
        Log.d(TAG, "getTotalGold: "+total);
        if(AppHelper.loadUser(context) != null){
            total += AppHelper.loadUser(context).getGold();
            Log.d(TAG, "getTotalGold: "+total);
        }

        return total;
    }

    /**
     * Example: 40 stored under slot_right plus a user tip of 5 gives 45. With no user loaded it
     * gives 40.
     */
    public int getCombinedGold(){
        int combinedGold = getSlotRightGold();
        if(AppHelper.loadUser(context) != null){
            combinedGold = combinedGold + AppHelper.loadUser(context).getTip();
        }
        return combinedGold;
    }

    public void triggerSyncCheck(){
        scheduleSync(0, 0);
    }

    /**
     * Nothing happens without a listener. Otherwise it sends total gold, then combined gold, then
     * the tip count, each freshly read.
     */
    public void notifyListener() {
        if (listener != null) {
            listener.onTotalGoldChanged(getTotalGold());
            listener.onMachineGoldChanged(getCombinedGold());
            listener.onTipCountChanged(getTipCount());
            scheduleSync(500, 50);
        }
    }


    /**
     * Any exception while showing the toast is printed and ignored, so the method still returns
     * false.
     */
    public boolean hasEnoughGold(int price) {
        Log.d(TAG, "totalGoldOk: "+getTotalGold()+" "+price);
        if (getTotalGold() >= price) return true;
        try {
            Toast.makeText(context, context.getString(R.string.insufficient_gold), Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * This check uses getCombinedGold rather than getTotalGold, so the two gates can disagree for
     * the same price. On shortfall it expects AppHelper.getMainActivity() to return an activity
     * that hosts the dialog.
     */
    public boolean checkGoldOrPrompt(int price) {
            if(getCombinedGold() >= price) {
                return true;
            }
            RewardDialogFragment.show(AppHelper.getMainActivity().getSupportFragmentManager());
            return false;
        }

}
