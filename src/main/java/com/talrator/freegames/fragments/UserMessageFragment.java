/*
 * Lists the user's messages in a RecyclerView. onCreateView sets up the list and adapter,
 * loadMessages requests the message endpoint, and the converter callback passes the array to
 * showMessages, which replaces the shared messages list and notifies the adapter. Rows show a
 * title, the text and a time from formatTime; rows of type "product" also get a button that copies
 * the message text to the clipboard.
 */
package com.talrator.freegames.fragments;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.request.CachedRequest;
import app.network.request.Predicate;

import com.talrator.freegames.R;
import com.talrator.freegames.config.ApiUrls;
import com.talrator.freegames.model.PushMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserMessageFragment extends Fragment {

    /**
     * Shared by the fragment and MessageAdapter; only showMessages and loadMessages change it.
     */
    private List<PushMessage> messages = new ArrayList<>();

    private RecyclerView messageList;


    private MessageAdapter adapter;



    /**
     * adapter and messageList must already be set, which onCreateView ensures by creating them
     * before calling here; otherwise the first notify throws. The list stays empty until the
     * response arrives.
     */
    private void loadMessages() {
        messages.clear();
        adapter.notifyDataSetChanged();
        adapter = new MessageAdapter();
        messageList.setAdapter(adapter);

        CachedRequest<PushMessage[]> messageRequest = new CachedRequest<>(getContext());
        // The parsed PushMessage array replaces the list through showMessages.
        messageRequest.withConverter(PushMessage[].class, new Predicate<PushMessage[]>() {
            @Override
            public boolean test(PushMessage[] items) {
                showMessages(Arrays.asList(items));
                return false;
            }
        });
        messageRequest.load(ApiUrls.userMessageUrl);
    }

    public UserMessageFragment() {
        // Required empty public constructor
    }


    public static UserMessageFragment newInstance() {
        UserMessageFragment fragment = new UserMessageFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    private void showMessages(List<PushMessage> items) {
        messages.clear();
        messages.addAll(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Turns a time in seconds into display text, with more detail the farther it lies from today.
     */
    public  String formatTime(long time) {
        // Appending "000" to the decimal text and parsing it multiplies by 1000 into milliseconds:
        // 42 becomes 42000. A value above Long.MAX_VALUE / 1000 makes parseLong throw
        // NumberFormatException.
        time = Long.parseLong(time +"000");
        // Time here uses the default time zone, so the year and day-of-year compared below are
        // local.
        Time then = new Time();
        then.set(time);

        Time now = new Time();
        now.setToNow();

        // base flags shared by all three formats
        int format_flags = android.text.format.DateUtils.FORMAT_NO_NOON_MIDNIGHT | android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE;

        // A different year shows the date and year; the same year but another day shows the date
        // and time; today shows only the time.
        if(then.year!=now.year){
            format_flags|= android.text.format.DateUtils.FORMAT_SHOW_DATE;
            format_flags|= android.text.format.DateUtils.FORMAT_SHOW_YEAR;
        }else if(then.yearDay!=now.yearDay){
            format_flags|= android.text.format.DateUtils.FORMAT_SHOW_DATE;
            format_flags|= android.text.format.DateUtils.FORMAT_SHOW_TIME;
        }else{
            format_flags|= android.text.format.DateUtils.FORMAT_SHOW_TIME;
        }
        return android.text.format.DateUtils.formatDateTime(getContext(), time, format_flags);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_user_message, container, false);
        messageList = (RecyclerView) view.findViewById(R.id.list);


        messageList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter must be attached before loadMessages, which notifies it and then replaces
        // it.
        adapter = new MessageAdapter();
        messageList.setAdapter(adapter);


        loadMessages();
        return view;
    }


    /**
     * Adapter over the fragment's messages list; it keeps no state of its own.
     */
    public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {

        public MessageAdapter() {

        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public void onViewRecycled(MessageHolder holder) {
            super.onViewRecycled(holder);
        }

        @NonNull
        @Override
        public MessageHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new MessageHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.fragment_user_message_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final MessageHolder holder, final int position) {

            final PushMessage message = messages.get(position);
            holder.titleView.setText(message.getTitle());
            holder.messageView.setText(message.getMessage());
            holder.timeView.setText(formatTime(message.getTime()));

            // Hiding first matters because holders are reused across rows: a holder that showed
            // the button for a product message must not keep it for another type.
            holder.copyButton.setVisibility(View.GONE);



            // A null type leaves the button hidden.
            if(message.getType()!=null) {
                if(message.getType().equals("product")) {
                    holder.copyButton.setVisibility(View.VISIBLE);
                }
            }

            // The listener captures this row's message, so it is set again on each bind to copy
            // the right text.
            holder.copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ClipboardManager manager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        manager.setText(message.getMessage());
                        Toast.makeText(getContext(),getString(R.string.copyed),Toast.LENGTH_SHORT).show();
                    }catch (Exception ex) {

                    }
                }
            });
        }

        /**
         * Looks up the four views once per holder; the item layout must contain the copy, title,
         * message and time ids.
         */
        public class MessageHolder extends RecyclerView.ViewHolder {
            public final Button copyButton;

            public final TextView titleView;
            public final TextView messageView;
            public final TextView timeView;




            public MessageHolder(@NonNull View itemView) {
                super(itemView);
                copyButton = (Button) itemView.findViewById(R.id.copy);
                titleView = (TextView) itemView.findViewById(R.id.title);
                messageView = (TextView) itemView.findViewById(R.id.message);
                timeView = (TextView) itemView.findViewById(R.id.time);



            }
        }

    }

}
