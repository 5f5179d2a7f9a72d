/*
 * Shows a centered dialog that invites the user to earn a reward, with the amount read from the
 * main activity's gold manager. Its button closes the dialog and opens a store tab. show replaces
 * any existing dialog that has the same tag, and onResume sizes the window each time the dialog
 * resumes.
 */
package com.talrator.freegames.fragments;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talrator.freegames.AppHelper;
import com.talrator.freegames.R;

public class RewardDialogFragment extends DialogFragment {
    private TextView titleView;
    private Button watchButton;
    /**
     * Tag that show uses to find and remove an earlier instance.
     */
    private static String dialogTag = "RightFragment";

    /**
     * Removing the previous instance in the same transaction means that calls through this method
     * keep at most one dialog with this tag. The transaction goes on the back stack, so back
     * navigation pops it.
     */
    public static RewardDialogFragment show(FragmentManager fragmentManager) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(dialogTag);
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);
        RewardDialogFragment dialogFragment = new RewardDialogFragment();
        dialogFragment.show(fragmentTransaction, dialogTag);
        return dialogFragment;
    }

    public RewardDialogFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_right, container, false);
        titleView = view.findViewById(R.id.title);

        watchButton = view.findViewById(R.id.buy_right);
        // Reads the reward amount from the main activity's gold manager, which must already exist
        // when the view is created.
        titleView.setText(getString(R.string.reward_ad_title, String.valueOf(AppHelper.getMainActivity().getNumberWarsManager().getCombinedGold())));
        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before store tab 4 is shown by the main
                // activity.
                dismiss();
                AppHelper.getMainActivity().showFragment(StoresFragment.newInstanceAt(4));
            }
        });

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The window takes 80% of the display width and 70% of its height, and the casts truncate
        // any fraction. On a 1080x1920 display that gives 864x1344.
        int width = (int) (size.x * 0.8);
        int height = (int) (size.y * 0.7);
        // And finally, set size and position of dialog
        getDialog().getWindow().setLayout(width, height);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        // A transparent window background lets the layout's own background show instead of the
        // window's default one.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }
}
