/*
 * A bottom sheet for one pass-decode round. It shows the round's image, title, info, last user and
 * price, and lets the user post a guess. show sets the round and listener before display, and
 * onCreateView renders them through updateView in either the ended state or the open state. A tap
 * checks funds, hides the buy button and posts the id and guess. The reply replaces the round,
 * saves the user and re-renders, or dismisses the sheet when no round or user comes back. On
 * dismissal the listener receives the round id or a cancel.
 */
package com.talrator.freegames.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.talrator.freegames.AppHelper;
import com.talrator.freegames.R;
import com.talrator.freegames.config.ApiUrls;
import com.talrator.freegames.model.GameRound;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.network.request.CachedRequest;
import app.network.request.Predicate;

public class PassDecodeSheet extends BottomSheetDialogFragment {

    public ImageView iconView;
    public EditText passInput;
    public LinearLayout buyLayout;
    public TextView titleView, infoView, userInfoView, passInfoView, buyTextView;
    /**
     * Each server reply replaces this, so it always holds the most recent round received.
     */
    private GameRound item;
    private Listener listener;
    /**
     * Set when a reply has no round or no user. onDismiss uses it to choose between onCancelled
     * and onSelected.
     */
    private boolean failed = false;

    /**
     * Static, so every sheet shares one count and it survives dismissal. It goes up by one for
     * each reply that is not a win.
     */
    static private int failedAttempts = -2;

    public PassDecodeSheet() {
        // Required empty public constructor
    }

    /**
     * item and listener are assigned before show, so updateView in onCreateView has a round to
     * render.
     */
    public static PassDecodeSheet show(FragmentManager fm, GameRound item, Listener listener) {
        String tag = "PassDecodeFragment";
        PassDecodeSheet dialogFragment = PassDecodeSheet.newInstance();
        dialogFragment.item = item;
        dialogFragment.listener = listener;
        dialogFragment.show(fm, tag);
        return dialogFragment;
    }

    private void updateView() {
        // For game rounds the image path goes through ApiUrls.getGameImageUrl. Other rounds load
        // getImgUrl as it stands.
        if (item.isGame()){
            Glide.with(getContext()).load(ApiUrls.getGameImageUrl(item.getImgUrl()))
                    .placeholder(R.drawable.trans_16x9).error(R.drawable.trans_16x9)
                    .into(iconView);
        }else{
            Glide.with(getContext()).load(item.getImgUrl())
                    .placeholder(R.drawable.trans_16x9).error(R.drawable.trans_16x9)
                    .into(iconView);
        }

        titleView.setText(item.getTitle());
        if(item.getInfo() != null){
            infoView.setText(item.getInfo());
            infoView.setVisibility(View.VISIBLE);
        }else{
            infoView.setText("");
            infoView.setVisibility(View.GONE);
        }

        passInfoView.setText(getString(R.string.pass_decode_pass_info, item.getInfoPass()));
        if(item.getLastUser() == null){
            userInfoView.setVisibility(View.GONE);
            userInfoView.setText("");
        }else{
            userInfoView.setVisibility(View.VISIBLE);
            // Ended rounds name the winner, their count and the title. Open rounds name the last
            // user trying and their count.
            userInfoView.setText(item.isEnd() ?
                    getString(R.string.pass_decode_winner, item.getLastUser().getName(), String.valueOf(item.getLastUser().getCount()), item.getTitle())
                    : getString(R.string.last_pass_decode_trying, item.getLastUser().getName(), String.valueOf(item.getLastUser().getCount())));

        }

        // An ended round hides the input and the buy button and styles the winner line bold on a
        // red background.
        if(item.isEnd()){
            passInfoView.setVisibility(View.GONE);
            userInfoView.setTypeface(null, Typeface.BOLD);
            userInfoView.setPadding(15,15,15,15);
            infoView.setVisibility(View.GONE);
            userInfoView.setBackgroundResource(R.drawable.back_red_soft);
            buyLayout.setVisibility(View.GONE);
            passInput.setVisibility(View.GONE);
        }else{
            // The open branch resets every attribute the ended branch changes, because a reply
            // re-renders into the same views.
            passInfoView.setVisibility(View.VISIBLE);
            userInfoView.setTypeface(null, Typeface.ITALIC);
            userInfoView.setPadding(0,0,0,0);
            infoView.setVisibility(item.getInfo() != null ? View.VISIBLE : View.GONE);
            userInfoView.setBackgroundColor(Color.TRANSPARENT);
            buyLayout.setVisibility(View.VISIBLE);
            passInput.setVisibility(View.VISIBLE);

                // For example, a gg price of 5 with a tip price of 0 gives the gg-only text. If
                // both prices are 0, buyTextView keeps its previous text.
                if(item.getPriceGg()> 0 && item.getPriceTip() > 0){
                    buyTextView.setText(getString(R.string.pass_try_gg_and_tip, item.getPriceGg(),item.getPriceTip()));
                }else if(item.getPriceGg()> 0){
                    buyTextView.setText(getString(R.string.pass_try_gg, item.getPriceGg()));
                }else if(item.getPriceTip()> 0){
                    buyTextView.setText(getString(R.string.pass_try_tip, item.getPriceTip()));
                }

            // The listener is set again on each render and reads the item field, so it always acts
            // on the latest round.
            buyLayout.setOnClickListener(view -> {
                try {
                    // Both are checks only, tip first; nothing is spent here, the server charges
                    // the try.
                    if (item.getPriceTip() > 0 && !AppHelper.getMainActivity().getNumberWarsManager().checkGoldOrPrompt(item.getPriceTip())) {
                        return;
                    }
                    if (item.getPriceGg() > 0 && !AppHelper.getMainActivity().getNumberWarsManager().hasEnoughGold(item.getPriceGg())) {
                        return;
                    }
                    // The button is hidden while the request runs. The next updateView shows it
                    // again if the round is still open.
                    buyLayout.setVisibility(View.GONE);
                    submitPass(item, passInput.getText().toString());
                    passInput.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        }

    }


    public static PassDecodeSheet newInstance() {
        PassDecodeSheet fragment = new PassDecodeSheet();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The style must be set in onCreate, before the dialog is built, for the custom
            // bottom-sheet theme to apply.
            this.setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Posts the round id and the guess as id and pass. The converter callback receives the parsed
     * reply as a GameRound.
     */
    private void submitPass(GameRound pass, String guess) {

        CachedRequest request = new CachedRequest<>(getContext());
            request.withConverter(GameRound.class, new Predicate<GameRound>() {
                @Override
                public boolean test(GameRound round) {
                    // item is replaced before the null check, so a null reply leaves item null
                    // when the sheet is dismissed.
                    item = round;
                    if (item != null && item.getUser() != null) {
                        AppHelper.saveUser(getContext(), item.getUser());
                        // The listener is notified after the user is saved, so observers read the
                        // user returned with this reply.
                        AppHelper.getMainActivity().getNumberWarsManager().notifyListener();
                        Toast.makeText(getContext(), item.isWinner() ? getString(R.string.pass_try_success) : getString(R.string.pass_try_error), Toast.LENGTH_SHORT).show();
                        if(!item.isWinner()){
                            failedAttempts ++;
                        }
                        updateView();
                    }else{
                        failed = true;
                        // Dismissing here runs onDismiss with failed already true, so the listener
                        // gets onCancelled.
                        PassDecodeSheet.this.dismiss();
                    }

                    return false;
                }
            });
            request.addParam("id", pass.getId());
            request.addParam("pass", guess);
            request.loadPost(ApiUrls.passDecodeTryUrl);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pass_decode_item, container, false);
        iconView = view.findViewById(R.id.icon);
        passInput = view.findViewById(R.id.pass);
        buyLayout = view.findViewById(R.id.buy);
        titleView = view.findViewById(R.id.title);
        infoView = view.findViewById(R.id.info);
        userInfoView = view.findViewById(R.id.user_info);
        passInfoView = view.findViewById(R.id.pass_info);
        buyTextView = view.findViewById(R.id.buy_text);
        updateView();
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT only asks for the keyboard. The input method may choose not to show it.
        imm.showSoftInput(passInput, InputMethodManager.SHOW_IMPLICIT);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public interface Listener {
        void onSelected(int id);
        void onCancelled();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);


        // item here may be the round from the last reply rather than the one passed to show. If
        // it is null without failed being set, getId throws.
        if(failed){
            listener.onCancelled();
        }else {
            // Any other dismissal, including back or a swipe with no guess sent, reports the id of
            // the round currently held.
            listener.onSelected(item.getId());
        }
    }
}
