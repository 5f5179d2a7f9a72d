/*
 * Provides an admin screen that finds a user from the typed text, shows their details in a card,
 * and sends actions such as ban, custom diamond, custom GP and a fixed 2500 GP grant. Every action
 * goes through sendAdminRequest and is picked out by a type code. currentUser is the shared
 * target: the search or the ban dialog sets it, both requests send it, and most actions clear it
 * to "". The response callback shows or hides the detail panels. loadQuests fills the shared items
 * list that QuestAdapter renders as the user's reward history, filtered by a type code.
 */
package com.talrator.freegames.fragments;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.request.CacheMode;
import app.network.request.CachedRequest;
import app.network.request.Predicate;

import com.talrator.freegames.AppHelper;
import com.talrator.freegames.R;
import com.talrator.freegames.config.LegacyUrls;
import com.talrator.freegames.model.HistoryItem;
import com.talrator.freegames.model.RewardsResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdminUsersFragment extends Fragment {
    /**
     * adminGroup chooses whether the search text is an id or a name; filterRadio chooses which
     * reward history type loadQuests fetches.
     */
    RadioGroup adminGroup,filterRadio;
    LinearLayout button2500,customDiamondLayout,customGpLayout,banLayout,actionsLayout,historyLayout;
    TextView gpText,userIdText,uniqueIdText,diamondText,updateTimeText,registerTimeText,refCountText,searchInput,findUserButton;
    AppCompatRadioButton idRadio;
    CardView actionCard;
    /**
     * selectedUniqueId and selectedUserId are copied from a successful lookup response.
     * currentUser is the value sent as "user" and "user_id" in requests.
     */
    String selectedUniqueId,selectedUserId,currentUser;
    /**
     * When true the lookup is sent with type "0", and when false with type "1".
     */
    boolean searchById=true;

    /**
     * Shared backing list for every QuestAdapter instance; loadQuests and showQuests replace its
     * contents rather than the list itself.
     */
    private List<RewardsResponse> items = new ArrayList<>();
    RecyclerView questList;
    private QuestAdapter adapter;

    /**
     * Clears the history view, then requests an array of RewardsResponse from adminUserDetailUrl
     * for the given type and currentUser, and passes the result to showQuests.
     */
    private void loadQuests(String type)
    {
        // The old adapter is told about the clear before it is replaced, so rows from the previous
        // user do not linger.
        items.clear();
        adapter.notifyDataSetChanged();
        // The new adapter reads the same items list, so it starts empty until the response
        // arrives.
        adapter = new QuestAdapter();
        questList.setAdapter(adapter);

        CachedRequest request = new CachedRequest<>(getContext());
        request.withConverter(RewardsResponse[].class, new Predicate<RewardsResponse[]>() {
            @Override
            public boolean test(final RewardsResponse[] value) {
              // Arrays.asList only wraps the array; showQuests copies its elements into items, so
              // items stays the growable ArrayList.
              showQuests(Arrays.asList(value));
               return false;
            }
        });
        request.addParam("type", type);
        request.addParam("user_id", currentUser);
        request.load(LegacyUrls.adminUserDetailUrl);
    }

    /**
     * Replaces the contents of items with the fetched list and redraws the current adapter.
     */
    private void showQuests(List<RewardsResponse> rewardsResponseList)
    {
        items.clear();
        items.addAll(rewardsResponseList);
        adapter.notifyDataSetChanged();
    }


    /**
     * type selects the action: callers here use "0"/"1" for lookup by id or name, "2" for GP, "3"
     * for ban and "4" for diamonds. gp carries the amount (for ban, the user's unique id). info
     * carries the description. The request is posted to adminDcUrl together with currentUser and
     * the logged-in admin's id.
     */
    public void sendAdminRequest(String type,String gp,String info)
    {
        CachedRequest request = new CachedRequest<>(getContext(), CacheMode.POST, "Kestrelon__");
        request.withConverter(HistoryItem.class, new Predicate<HistoryItem>() {
            @Override
            public boolean test(final HistoryItem value) {
          // Concatenating with "" makes a null message show as the text "null" instead of
          // throwing.
          Toast.makeText(getContext(),value.getMsg()+"",Toast.LENGTH_LONG).show();



          // A null or empty name in the response counts as "no user": the action and history
          // panels are hidden.
          if(value.getName()==null||value.getName().equals(""))
          {
              actionsLayout.setVisibility(View.GONE);
              actionCard.setVisibility(View.GONE);
              historyLayout.setVisibility(View.GONE);
          }
         else
          {
              // Only the card and actions become visible here; the history panel is shown by the
              // search button instead.
              actionsLayout.setVisibility(View.VISIBLE);
              actionCard.setVisibility(View.VISIBLE);
              selectedUniqueId=value.getUniqId();
              selectedUserId=value.getName();

              // Maps response fields onto the card: gold to GP, tip to diamonds, countOf to the
              // referral count.
              gpText.setText(value.getGold());
              userIdText.setText(value.getName());
              uniqueIdText.setText(value.getUniqId());
              diamondText.setText(value.getTip());
              updateTimeText.setText(value.getUpdatedAt());
              registerTimeText.setText(value.getCreatedAt());
              refCountText.setText(value.getCountOf());
          }

          return false;
            }
        });
        request.addParam("info", info);
        request.addParam("user", currentUser);
        request.addParam("type", type);
        request.addParam("gp", gp);
        // The admin id is read from the stored user each time a request is built.
        request.addParam("admin", AppHelper.loadUser(getContext()).getId());
        request.load(LegacyUrls.adminDcUrl);
    }

    public AdminUsersFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_admin, container, false);
        /// START SEEK VIEWS//////////////////////
        adminGroup=view.findViewById(R.id.admin_group);
        searchInput=view.findViewById(R.id.admin_edt_text);
        idRadio=view.findViewById(R.id.admin_id);
        findUserButton=view.findViewById(R.id.admin_find_user);

        userIdText=view.findViewById(R.id.admin_userID);
        gpText=view.findViewById(R.id.admin_userGP);
        uniqueIdText=view.findViewById(R.id.admin_uniq_id);
        diamondText=view.findViewById(R.id.admin_userDiamond);
        updateTimeText=view.findViewById(R.id.admin_update_time);
        registerTimeText=view.findViewById(R.id.admin_register_time);
        refCountText=view.findViewById(R.id.admin_ref_count);
        actionCard=view.findViewById(R.id.card_admin);
        button2500=view.findViewById(R.id.admin_2500);
        customGpLayout=view.findViewById(R.id.admin_custom_gp);
        customDiamondLayout=view.findViewById(R.id.admin_custom_diamond);
        actionsLayout=view.findViewById(R.id.admin_islemler);
        banLayout=view.findViewById(R.id.admin_ban);
        questList=view.findViewById(R.id.admin_list);
        filterRadio=view.findViewById(R.id.admin_radio);
        historyLayout=view.findViewById(R.id.admin_quest_history);
        // Only roles 20 and 99 may stay on the admin panel
        if(AppHelper.loadUser(getContext()).getAuth()!=20&&AppHelper.loadUser(getContext()).getAuth()!=99)
        {
            // Swaps in StoresFragment through the main activity; this method still goes on to wire
            // up the views afterward.
            AppHelper.getMainActivity().showFragment(StoresFragment.newInstance());
        }
        // Each history radio button reloads the list with its type code: ironsrc "0", pollfish
        // "1", adgate "2". Any other id is ignored.
        filterRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i)
                {
                    case R.id.ironsrc:
                        loadQuests("0");
                        break;
                    case R.id.pollfish:
                        loadQuests("1");
                        break;
                    case R.id.adgate:
                        loadQuests("2");
                        break;
                }
            }
        });



        // Opens a dialog with one description field; confirming bans the user currently shown in
        // the card.
        banLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                LinearLayout layout = new LinearLayout(getContext());
                layout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so the inset varies with screen density.
                layoutParams.setMargins(20, 0, 30, 0);
                final EditText banUserInfo = new EditText(getContext());
                banUserInfo.setHint("Açıklama");
                layout.addView(banUserInfo, layoutParams);
                builder.setView(layout);
                builder.setPositiveButton("Gönder", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The target is taken from the displayed unique id, not the search text,
                        // so the ban applies to the card's user. The same value is also passed as
                        // the gp argument.
                        currentUser=uniqueIdText.getText().toString();
                        String content=banUserInfo.getText().toString();
                        sendAdminRequest("3",currentUser,content);
                        dialogInterface.dismiss();
                        // The panels are hidden at once, but the response callback shows them
                        // again if the reply carries a non-empty name.
                        actionCard.setVisibility(View.GONE);
                        actionsLayout.setVisibility(View.GONE);
                        Toast.makeText(getContext(),currentUser,Toast.LENGTH_SHORT).show();
                    }
                });
                builder.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.show();

            }
        });




        // Dialog with amount and description fields; both are sent as the typed text, with type
        // "4".
        customDiamondLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                LinearLayout layout = new LinearLayout(getContext());
                layout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(20, 0, 30, 0);
                final EditText diamondAmount = new EditText(getContext());
                final EditText infoInput = new EditText(getContext());
                diamondAmount.setHint("Elmas miktarı");
                infoInput.setHint("Açıklama");
                layout.addView(diamondAmount, layoutParams);
                layout.addView(infoInput, layoutParams);
                builder.setView(layout);
                builder.setPositiveButton("Gönder", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String content=infoInput.getText().toString();
                        String value=diamondAmount.getText().toString();

                        sendAdminRequest("4",value,content);
                        dialogInterface.dismiss();
                        actionCard.setVisibility(View.GONE);
                        actionsLayout.setVisibility(View.GONE);
                        historyLayout.setVisibility(View.GONE);
                        // Clearing is safe here because sendAdminRequest has already copied
                        // currentUser into its params.
                        currentUser="";

                    }
                });
                builder.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.show();

            }
        });



        // Same dialog pattern as the diamond grant, with a title, message and icon; confirming
        // sends type "2" with the typed amount.
        customGpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Göndermek istediğiniz GP miktarını yazınız!");
                builder.setTitle("Gift Key || Admin Panel");
                builder.setIcon(R.drawable.icon);
                LinearLayout layout = new LinearLayout(getContext());
                layout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(20, 0, 30, 0);
                final EditText gpAmount = new EditText(getContext());
                final EditText infoInput = new EditText(getContext());
                gpAmount.setHint("GP miktarı");
                infoInput.setHint("Açıklama");
                layout.addView(gpAmount, layoutParams);
                layout.addView(infoInput, layoutParams);
                builder.setView(layout);
                builder.setPositiveButton("Gönder", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String value=gpAmount.getText().toString();
                        String content=infoInput.getText().toString();
                        // Echoes the description back to the admin before the request is sent.
                        Toast.makeText(getContext(),content,Toast.LENGTH_SHORT).show();
                        sendAdminRequest("2",value,content);
                        dialogInterface.dismiss();
                        actionCard.setVisibility(View.GONE);
                        actionsLayout.setVisibility(View.GONE);
                        historyLayout.setVisibility(View.GONE);
                        // As in the diamond dialog, the request already holds the old value before
                        // this reset.
                        currentUser="";

                    }
                });
                builder.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
            }
        });


        // Sends the same type "2" as the custom GP dialog, with a fixed amount of 2500 and an
        // empty description.
        button2500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAdminRequest("2","2500","");
                actionCard.setVisibility(View.GONE);
                actionsLayout.setVisibility(View.GONE);
                currentUser="";
            }
        });


        // The listener is attached only below, so the flag is set by hand to match the default
        // selection.
        idRadio.setChecked(true);
        searchById=true;

        adminGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i)
                {
                    case R.id.admin_id:
                        searchById=true;
                        break;
                    case R.id.admin_name:
                        searchById=false;
                        break;
                }
            }
        });




        // Sets currentUser from the input, resets and shows the history list, loads type "0"
        // history, then sends the lookup. The lookup has a null amount, and its type depends on
        // searchById.
        findUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                    // If the text is null, a toast is shown and the method returns before any
                    // request is made.
                    if(searchInput.getText()==null)
                    {
                        Toast.makeText(getContext(),"Bi hata oluştu kanka",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else
                    {
                        currentUser=searchInput.getText().toString();
                        // The layout manager is set again on each search, before the fresh adapter
                        // is attached.
                        questList.setLayoutManager(new LinearLayoutManager(getContext()));
                        adapter = new QuestAdapter();
                        questList.setAdapter(adapter);
                        historyLayout.setVisibility(View.VISIBLE);
                        // Each search starts on type "0" without changing which filterRadio button
                        // is checked.
                        loadQuests("0");

                    }
                }
                catch (Exception e)
                {

                }
                // Runs after the try block even if it threw, so the lookup is still sent. The only
                // exception is the early return above.
                sendAdminRequest(!searchById?"1":"0",null,"");
            }
        });



        // Tapping the unique id copies it to the clipboard. Any failure, such as a missing
        // context, is caught and nothing is shown.
        uniqueIdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(uniqueIdText.getText());
                    Toast.makeText(getContext(), getString(R.string.copyed), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        });


        // Same copy-to-clipboard behaviour for the user id field.
        userIdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(userIdText.getText());
                    Toast.makeText(getContext(), getString(R.string.copyed), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        });
        return view;
    }




    /**
     * Inner (non-static) class so it can read the fragment's items list directly; a new instance
     * is created on every search and every loadQuests call.
     */
    public class QuestAdapter extends RecyclerView.Adapter<QuestAdapter.QuestViewHolder> {
        @Override
        public void onViewRecycled(QuestViewHolder holder) {
            super.onViewRecycled(holder);
        }

            /**
             * Holds the reward text view that onBindViewHolder fills for each row.
             */
            public class QuestViewHolder extends RecyclerView.ViewHolder {
                public final TextView questGpText;

                public QuestViewHolder(View view) {
                    super(view);
                    TextView questTimeText = (TextView) view.findViewById(R.id.quest_time);
                    questGpText = (TextView) view.findViewById(R.id.quest_gp);
                }
            }

            @Override
            public int getItemCount() {
                // The count always reflects the shared items list, so notifyDataSetChanged after
                // changing items is enough to redraw.
                return items.size();
            }

            @Override
            public void onBindViewHolder(QuestViewHolder holder,int position) {
                final RewardsResponse rewardsResponse = items.get(position);
                // A null element is skipped rather than bound.
                if (rewardsResponse != null) {
                    holder.questGpText.setText(rewardsResponse.getRewards());
                }
            }

            @Override
            public QuestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // attachToRoot is false because RecyclerView adds the row view itself.
                View v=LayoutInflater.from(parent.getContext()).inflate(R.layout.admin_recly, parent, false);
                return new QuestViewHolder(v);
            }


        }



}
