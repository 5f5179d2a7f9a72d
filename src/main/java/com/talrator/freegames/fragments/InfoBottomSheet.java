/*
 * Shows a bottom-sheet dialog with a title, a message and one button. The button either dismisses
 * the sheet or shows caller-supplied text and runs a caller-supplied handler. The static show
 * methods set fields on a new instance and show it, and onCreateView reads those fields when it
 * builds the view.
 */
package com.talrator.freegames.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talrator.freegames.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class InfoBottomSheet extends BottomSheetDialogFragment {
    private static String TAG = "InfoFragment";

    /**
     * A sheet already registered under the same tag is removed in the same transaction, and the
     * transaction is added to the back stack before the new sheet is shown.
     */
    public static InfoBottomSheet show(FragmentManager fragmentManager, String title, String message) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(TAG);
        if (prev != null) transaction.remove(prev);
        transaction.addToBackStack(null);

        // Create and show the dialog.
        InfoBottomSheet newFragment = new InfoBottomSheet();
        newFragment.title = title;
        newFragment.message = message;
        newFragment.show(transaction, TAG);
        return newFragment;
    }

    /**
     * Same steps as show, also storing the button text and handler; a null listener makes the
     * sheet act like show.
     */
    public static InfoBottomSheet showWithAction(FragmentManager fragmentManager, String title, String message, String buttonText, View.OnClickListener listener) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(TAG);
        if (prev != null) transaction.remove(prev);
        transaction.addToBackStack(null);

        // Create and show the dialog.
        InfoBottomSheet newFragment = new InfoBottomSheet();
        newFragment.title = title;
        newFragment.message = message;
        newFragment.buttonText = buttonText;
        newFragment.buttonListener = listener;
        newFragment.show(transaction, TAG);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Applies the custom bottom-sheet theme; on failure the error is printed and the
            // default style stays.
            setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String title;
    private String message;
    private String buttonText;
    private View.OnClickListener buttonListener;

    private TextView titleView;
    private TextView messageView;
    private Button okayButton;
    private ImageView iconView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        titleView = view.findViewById(R.id.title);
        messageView = view.findViewById(R.id.info);
        okayButton = view.findViewById(R.id.okay);
        iconView = view.findViewById(R.id.icon);
        // With a handler, the button shows the given text and runs only that handler, so it does
        // not dismiss the sheet on its own. Without one, it keeps its layout text and dismisses.
        // The icon is hidden either way.
        if (buttonListener != null) {
            okayButton.setText(buttonText);
            okayButton.setOnClickListener(buttonListener);
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.GONE);
            okayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        titleView.setText(title);
        messageView.setText(message);
        return view;
    }
}
