package com.talrator.freegames.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.talrator.freegames.AppHelper;
import com.talrator.freegames.R;
import com.talrator.freegames.config.LegacyUrls;

/**
 * Wheel screen: the wheel's premium card, with a button to the premium store tab that is hidden
 * once the user holds the wheel extra.
 */
public class WheelFragment extends Fragment {
    ImageView fairyImage;
    TextView wheelButton;

    public WheelFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wheel, container, false);

        wheelButton = (TextView) view.findViewById(R.id.c_wheel_btn);
        fairyImage = (ImageView) view.findViewById(R.id.comp_fairy);
        // If the image fails to load, the app icon is shown in its place.
        Glide.with(getContext()).load(LegacyUrls.fairyImageUrl)
                .error(R.drawable.icon)
                .into(fairyImage);

        // Any failure to load the user or read its extras leaves the button visible.
        try {
            // Users who already hold the wheel extra are not offered the store button.
            if (AppHelper.loadUser(getContext()).containsExtra(LegacyUrls.extraWheelKey))
                wheelButton.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }

        // The listener is set even when the button is hidden; a GONE view gets no clicks.
        wheelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab index 2 of StoresFragment is the premium store tab this card points to.
                AppHelper.getMainActivity().showFragment(StoresFragment.newInstanceAt(2));
            }
        });

        return view;
    }
}
