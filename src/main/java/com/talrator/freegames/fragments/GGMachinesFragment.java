/*
 * Shows a list of machines fetched from the server, lets the user buy one or collect from one they
 * own, and counts down the time left on each owned machine. The fragment owns the machines list
 * that the adapter reads, and every fetch, purchase and collect rewrites that list and notifies
 * the current adapter. One fragment-wide timer decrements each owned machine's remaining seconds
 * and writes the formatted time into its note. Each row's own timer only copies that note to the
 * screen and asks for a rebind once time runs out. Buy and collect taps go from a row through
 * GGMachineListener back to the fragment's request methods.
 */
package com.talrator.freegames.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talrator.freegames.AppHelper;
import com.talrator.freegames.R;
import com.talrator.freegames.config.ApiUrls;
import com.talrator.freegames.config.LegacyUrls;
import com.talrator.freegames.model.Entitlement;
import com.talrator.freegames.model.Machine;

import app.network.request.CachedRequest;
import app.network.request.Predicate;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class GGMachinesFragment extends Fragment {

    private String TAG = "GGMachinesFragment";

    private RecyclerView machinesRecycler;
    private GGMachineAdapter adapter;
    /**
     * Fragment-wide ticking timer, set to null once onDestroyView cancels it.
     */
    CountDownTimer countDownTimer = null;
    TextView machineButton;

    /**
     * Backing list for the adapter. It is cleared and refilled in place, never replaced, so the
     * adapter created in reloadMachines reads the same object.
     */
    private List<Machine> machines = new ArrayList<>();

    public static GGMachinesFragment newInstance() {
        GGMachinesFragment fragment = new GGMachinesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces the list contents with a server response and redraws every row through whichever
     * adapter is current.
     */
    private void setMachines(List<Machine> list) {
        machines.clear();
        machines.addAll(list);
        adapter.notifyDataSetChanged();
    }


    /**
     * Clears the list and installs a fresh adapter before fetching, so rows of the old data vanish
     * at once. The response then fills the list through setMachines. Any exception, such as no
     * main activity being reachable, is printed and leaves the list empty.
     */
    private void reloadMachines() {
        try {
            AppHelper.getMainActivity().getNumberWarsManager().notifyListener();
            machines.clear();
            adapter.notifyDataSetChanged();
            adapter = new GGMachineAdapter();
            machinesRecycler.setAdapter(adapter);

            CachedRequest request = new CachedRequest(getContext());
            request.withConverter(Machine[].class, new Predicate<Machine[]>() {
                @Override
                public boolean test(Machine[] machines) {
                    setMachines(Arrays.asList(machines));
                    return false;
                }
            });
            request.load(ApiUrls.machinesUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the machine's own id to the buy endpoint. On success the saved user is replaced with
     * the one in the entitlement, the machine takes the entitlement as its owned state, and it is
     * put back at the top of the list, since onBuy has already removed it. A null entitlement or
     * user refetches the whole list instead, which also restores the row that onBuy removed.
     */
    private void buyMachine(@NonNull Machine machine) {

        CachedRequest request = new CachedRequest(getContext());
        request.withConverter(Entitlement.class, new Predicate<Entitlement>() {
            @Override
            public boolean test(Entitlement entitlement) {
                if (entitlement == null || entitlement.getUser()==null){
                    reloadMachines();
                    return false;
                }
                AppHelper.saveUser(getContext(),entitlement.getUser());
                AppHelper.getMainActivity().getNumberWarsManager().notifyListener();
                machine.setUserMachine(entitlement);
                // Index 0 puts the bought machine first, and scrollToPosition(0) brings it into
                // view.
                machines.add(0,machine);
                adapter.notifyItemInserted(0);
                machinesRecycler.scrollToPosition(0);
                return false;
            }
        });
        request.addParam("id", machine.getId());
        request.loadPost(ApiUrls.buyMachineUrl);

    }

    /**
     * Same flow as buyMachine, except the request sends the id of the owned record from
     * getUserMachine rather than the machine id, and the machine keeps its current position.
     */
    private void collectMachine(int position, @NonNull Machine machine) {
        Log.d(TAG, "collect: " + position);

        CachedRequest request = new CachedRequest(getContext());
        request.withConverter(Entitlement.class, new Predicate<Entitlement>() {
            @Override
            public boolean test(Entitlement entitlement) {
                if (entitlement == null || entitlement.getUser()==null){
                    reloadMachines();
                    return false;
                }
                AppHelper.saveUser(getContext(),entitlement.getUser());
                AppHelper.getMainActivity().getNumberWarsManager().notifyListener();
                machine.setUserMachine(entitlement);
                // The machine keeps its row, which is bound again with the new countdown.
                adapter.notifyItemChanged(position);
                machinesRecycler.scrollToPosition(position);
                return false;
            }
        });
        // Needs getUserMachine() to be non-null; rows offer collect only when it is set and the
        // remaining time is below zero.
        request.addParam("id", machine.getUserMachine().getId());
        request.loadPost(ApiUrls.collectMachineUrl);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    ImageView fairyImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gg_machine, container, false);

        machinesRecycler = (RecyclerView) view.findViewById(R.id.list);
        machineButton = (TextView) view.findViewById(R.id.c_machine_btn);
        machinesRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new GGMachineAdapter();
        machinesRecycler.setAdapter(adapter);

        fairyImage = (ImageView) view.findViewById(R.id.comp_fairy);
        // Header image; a failed load shows the icon drawable.
        Glide.with(getContext()).load(LegacyUrls.machineImageUrl)
                .error(R.drawable.icon)
                .into(fairyImage);

        // Hides the store button when the saved user carries the extra key. If loading the user
        // throws, the exception is ignored and the button stays visible.
        try {
            if (AppHelper.loadUser(getContext()).containsExtra(LegacyUrls.extraMachineKey))
                machineButton.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }

        machineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the stores screen, passing 2 to newInstanceAt.
                AppHelper.getMainActivity().showFragment(StoresFragment.newInstanceAt(2));
            }
        });


        // The fetch is only started here, so the timer's first ticks may find an empty list and do
        // nothing.
        reloadMachines();

        // Counts down the remaining seconds of every owned machine once per second
        countDownTimer = new CountDownTimer(24 * 60 * 60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {

                for (int i = 0; i < machines.size(); i++) {
                    if (machines.get(i).getUserMachine() == null)
                        continue;
                    // Remaining -1 is the resting value once time has run out. A machine at 1 goes
                    // to 0 and shows 00:00:00; on the next tick it goes to -1, triggers the rebind
                    // below, and is skipped on every later tick.
                    if (machines.get(i).getUserMachine().getRemaining() > -1) {
                        machines.get(i).getUserMachine().setRemaining(machines.get(i).getUserMachine().getRemaining() - 1);
                        // Example: remaining 3725 gives 3,725,000 ms, shown as 01:02:05. Hours are
                        // not wrapped, so 61 hours shows as 61.
                        long timeTo = machines.get(i).getUserMachine().getRemaining() * 1000;
                        String hms = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                                TimeUnit.MILLISECONDS.toHours(timeTo),
                                TimeUnit.MILLISECONDS.toMinutes(timeTo) % 60,
                                TimeUnit.MILLISECONDS.toSeconds(timeTo) % 60
                        );

                        // Reached only on the tick where remaining first drops below zero. The
                        // rebind switches the row to its collect state, and the note is cleared so
                        // no time stays on screen.
                        if (machines.get(i).getUserMachine().getRemaining() < 0) {
                            try {
                                machinesRecycler.scrollToPosition(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            adapter.notifyItemChanged(i);
                            machines.get(i).setNote("");
                        } else
                            machines.get(i).setNote(hms);
                    }
                }
            }

            public void onFinish() {
            }
        }.start();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the fragment timer so it no longer touches the list or the recycler after the view
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * One list row, built in code rather than inflated by the adapter. It keeps the machine,
     * position and listener from its last bind and may run its own display timer.
     */
    private static class GGMachineView extends FrameLayout {

        private String TAG = "GGMachineView";
        public ImageView icon;
        public LinearLayout collectLayout;
        public TextView titleText;
        public TextView timeText;
        public TextView collectText;
        public TextView monthlyText;
        public TextView totalText;
        public TextView collectedText;
        public TextView periodText;
        public TextView durationText;

        private Machine machine;
        private GGMachineListener listener;
        private int position;
        private boolean initialized = false;
        private CountDownTimer countDownTimer;
        /**
         * The pattern only groups digits: under an English default locale 1234567 becomes
         * 1,234,567, and the separator follows the default locale.
         */
        private static DecimalFormat formatter = new DecimalFormat("###,###,###,###,###");

        public static String formatNumber(int i) {
            return formatter.format(i);
        }

        public GGMachineView(@NonNull Context context) {
            super(context);
        }

        /**
         * Called on every bind, including when a recycled row receives a different machine. The
         * layout is inflated and its children looked up only the first time, then reused. The log
         * tag is rebuilt from the machine id on each bind.
         */
        public void bind(Machine machine, final int position, GGMachineListener listener) {
            TAG = "GGMachineView_" + machine.getId() + "_";
            Log.d(TAG, "init: " + position + " " + initialized);
            this.machine = machine;
            this.listener = listener;
            this.position = position;
            // A recycled row drops the timer of the machine it showed before.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            if (!initialized) {
                inflate(getContext(), R.layout.fragment_gg_machine_item, this);
                setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                icon = findViewById(R.id.icon);
                collectLayout = findViewById(R.id.collect);
                titleText = findViewById(R.id.title);
                timeText = findViewById(R.id.time);
                collectText = findViewById(R.id.collect_text);
                monthlyText = findViewById(R.id.machine_monthly);
                totalText = findViewById(R.id.machine_total);
                collectedText = findViewById(R.id.machine_collect);
                periodText = findViewById(R.id.machine_period);
                durationText = findViewById(R.id.machine_time);
            }

            initialized = true;
            updateView();


        }

        /**
         * Picks one of three states. A machine that is not owned shows the buy button with its
         * price. An owned machine with remaining below zero shows collect. Anything else shows the
         * note as countdown text, so remaining 0 lands in the last case and starts no timer.
         */
        public void updateView() {
            Log.d(TAG, "show: " + position);
            timeText.setText(machine.getNote());

            Glide.with(getContext()).load(machine.getImg())
                    .error(R.drawable.icon)
                    .into(icon);
            try {
                Log.d("test", "show: " + machine.getNameEn() + Locale.getDefault().getISO3Language());
                // The ISO 639-2 codes for Turkish and Azerbaijani pick getName; every other
                // language gets getNameEn.
                if (Locale.getDefault().getISO3Language().equals("tur") ||
                        Locale.getDefault().getISO3Language().equals("aze"))
                    titleText.setText(machine.getName());
                else
                    titleText.setText(machine.getNameEn());

                // If any lookup or format here throws, the labels after it keep their text from a
                // previous bind.
                monthlyText.setText(getContext().getString(R.string.machine_monthly, formatNumber(machine.getMonthlyMax())));
                totalText.setText(getContext().getString(R.string.machine_total, formatNumber(machine.getPeriodMax())));
                collectedText.setText(getContext().getString(R.string.machine_collect, formatNumber(machine.getGold())));
                periodText.setText(getContext().getString(R.string.machine_period, formatNumber(machine.getPeriod())));
                durationText.setText(getContext().getString(R.string.machine_time, formatNumber(machine.getHour())));
            } catch (Exception ignored) {
            }

            if (machine.getUserMachine() == null) {
                collectLayout.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);
                collectLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button hides only when the gold manager reports enough balance, so
                        // repeated taps while the purchase is pending do nothing.
                        if (AppHelper.getMainActivity().getNumberWarsManager().hasEnoughGold(machine.getPrice())) {
                            collectLayout.setVisibility(View.GONE);
                            listener.onBuy(position, machine);
                        }
                    }
                });

                // Price 0 shows the free label; price 25 shows "25 " followed by the with_tip
                // string.
                collectText.setText(machine.getPrice() == 0 ?
                        getContext().getString(R.string.with_free) :
                        machine.getPrice() + " " + getContext().getString(R.string.with_tip));
            } else if (machine.getUserMachine().getRemaining() < 0) {
                collectLayout.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);
                collectText.setText(getContext().getString(R.string.collect));
                collectLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fragment's listener always returns true, so a tap hides the collect
                        // button at once while the request runs.
                        if (listener.onCollect(position, machine))
                            collectLayout.setVisibility(View.GONE);
                    }
                });
            } else {
                timeText.setVisibility(View.VISIBLE);
                collectLayout.setVisibility(View.GONE);
            }

            // Starts at most one row timer, and only for an owned machine with time left. bind
            // cancels any earlier timer first, so a rebind restarts it for the new machine.
            if (countDownTimer == null && machine.getUserMachine() != null && machine.getUserMachine().getRemaining() > 0) {

                // Runs for the remaining seconds: remaining 90 gives 90,000 ms and 90 ticks. The
                // row never changes remaining itself; it shows the note that the fragment timer
                // writes.
                countDownTimer = new CountDownTimer(machine.getUserMachine().getRemaining() * 1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        if (machine.getUserMachine() != null && machine.getUserMachine().getRemaining() > -1) {

                            timeText.setText(machine.getNote());
                            Log.d(TAG, "onTick: timeText" + machine.getNote());

                            if (machine.getUserMachine().getRemaining() < 0) {
                                Log.d(TAG, "onTick: ");
                                // Rebinding this position makes updateView switch the row to
                                // collect.
                                listener.onExpired(position);
                            }
                        }
                        listener.onTick(position, machine);
                    }

                    public void onFinish() {
                    }
                }.start();
            }


        }

        /**
         * A row that leaves the window stops ticking; the next bind starts a new timer.
         */
        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (countDownTimer != null) {
                Log.d(TAG, "onDetachedFromWindow: ");
                countDownTimer.cancel();
                countDownTimer = null;
            }

        }


        /**
         * A row hidden with GONE also stops ticking; other visibility values leave the timer
         * running.
         */
        @Override
        protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
            super.onVisibilityChanged(changedView, visibility);
            if (visibility == View.GONE && countDownTimer != null) {
                Log.d(TAG, "onVisibilityChanged: ");
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
    }

    /**
     * Callbacks from a row to the fragment; the adapter supplies a new one on each bind, and its
     * onTick does nothing.
     */
    interface GGMachineListener {
        boolean onCollect(int position, Machine machine);

        void onBuy(int position, Machine machine);

        void onExpired(int position);

        void onTick(int position, Machine machine);
    }

    /**
     * Inner class, so it reads the fragment's machines list and calls the fragment's request
     * methods directly.
     */
    public class GGMachineAdapter extends RecyclerView.Adapter<GGMachineAdapter.GGMachineHolder> {


        @Override
        public void onViewRecycled(@NonNull GGMachineHolder holder) {
            super.onViewRecycled(holder);
        }

        @Override
        public int getItemCount() {
            return machines.size();
        }


        @Override
        public void onBindViewHolder(@NonNull GGMachineHolder holder, final int position) {
            final Machine machine = machines.get(position);
            holder.view.bind(machine, position, new GGMachineListener() {
                @Override
                public boolean onCollect(int position, Machine machine) {
                    Log.d(TAG, "collect: " + position + " " + machines.size());
                    collectMachine(position, machine);
                    return true;
                }

                @Override
                public void onBuy(int position, Machine machine) {
                    // Removes every entry with the bought machine's id, not only the tapped row.
                    // The i-- after each removal keeps the loop from skipping the element that
                    // slid into the freed index. buyMachine then reinserts the machine at the top
                    // on success.
                    try {
                        for (int i = 0; i < machines.size(); i++) {
                            if (machine.getId().equals(machines.get(i).getId())) {
                                machines.remove(i);
                                adapter.notifyItemRemoved(i--);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    buyMachine(machine);
                }

                @Override
                public void onExpired(int position) {
                    adapter.notifyItemChanged(position);
                }

                @Override
                public void onTick(int position, Machine machine) {

                }
            });
        }

        @NonNull
        @Override
        public GGMachineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The view inflates its own layout on its first bind.
            GGMachineView view = new GGMachineView(getContext());

            return new GGMachineHolder(view);
        }

        public class GGMachineHolder extends RecyclerView.ViewHolder {
            public final GGMachineView view;

            public GGMachineHolder(GGMachineView v) {
                super(v);
                view = v;
            }
        }
    }

}
