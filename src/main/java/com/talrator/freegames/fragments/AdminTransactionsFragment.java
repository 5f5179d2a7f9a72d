/*
 * Shows admin log entries in a RecyclerView. The fragment fetches an AdminRequest array from the
 * admin logs URL, and the inner adapter renders each entry's admin id, action and user id. The
 * adapter reads the fragment's transactions list directly, so loadTransactions and
 * updateTransactions change that list and then notify the adapter. Tapping an entry's admin name
 * opens a dialog with the entry's info text.
 */
package com.talrator.freegames.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrator.freegames.R;
import com.talrator.freegames.config.LegacyUrls;
import com.talrator.freegames.model.AdminRequest;

import app.network.request.CachedRequest;
import app.network.request.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdminTransactionsFragment extends Fragment {

    private RecyclerView list;
    /**
     * Shared between the fragment and AdminLogAdapter: filled by updateTransactions and read by
     * getItemCount and onBindViewHolder.
     */
    private List<AdminRequest> transactions = new ArrayList<>();
    private AdminLogAdapter adapter;

    /**
     * Empties the list and notifies the current adapter first so no old rows stay on screen, then
     * installs a fresh adapter before starting the request. It must run after onCreateView has set
     * list and adapter, since both are dereferenced here.
     */
    private void loadTransactions() {
        transactions.clear();
        adapter.notifyDataSetChanged();
        adapter = new AdminLogAdapter();
        list.setAdapter(adapter);

        CachedRequest request = new CachedRequest<>(getContext());
        // The response body is converted to an AdminRequest array and handed to
        // updateTransactions.
        request.withConverter(AdminRequest[].class, new Predicate<AdminRequest[]>() {
            @Override
            public boolean test(AdminRequest[] requests) {
                updateTransactions(Arrays.asList(requests));
                return false;
            }
        });
        request.load(LegacyUrls.adminLogsUrl);
    }

    /**
     * Replaces the list contents instead of appending: a reply with 3 entries leaves exactly 3
     * rows.
     */
    private void updateTransactions(final List<AdminRequest> list) {
        transactions.clear();
        transactions.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_admin_last_transactions, container, false);

        list = view.findViewById(R.id.list_admin);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // An adapter has to exist before loadTransactions, which notifies it and then replaces it.
        adapter = new AdminLogAdapter();
        list.setAdapter(adapter);


        loadTransactions();
        return view;
    }

    /**
     * An inner, non-static class, so it can read the enclosing fragment's transactions list and
     * context.
     */
    public class AdminLogAdapter extends RecyclerView.Adapter<AdminLogAdapter.AdminLogViewHolder> {

        public class AdminLogViewHolder extends RecyclerView.ViewHolder {
            public final TextView adminInfo;
            public final TextView adminName;
            public final TextView adminAction;

            public AdminLogViewHolder(View view) {
                super(view);

                adminName = view.findViewById(R.id.admin_name);
                adminInfo = view.findViewById(R.id.admin_bilgi);
                adminAction = view.findViewById(R.id.admin_islem);
            }
        }

        @Override
        public void onViewRecycled(AdminLogViewHolder holder) {
            super.onViewRecycled(holder);

        }

        @Override
        public int getItemCount() {
            return transactions.size();
        }

        @Override
        public void onBindViewHolder(AdminLogViewHolder holder, int position) {
            final AdminRequest request = transactions.get(position);

            // admin_bilgi shows the entry's user id and admin_islem its action.
            holder.adminName.setText(request.getAdminId());
            holder.adminAction.setText(request.getAction());
            holder.adminInfo.setText(request.getUserId());

            // The listener is set again on each bind, so a recycled holder opens the dialog for
            // the entry now at its position.
            holder.adminName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog uses the fragment's context and shows the entry's info text; its
                    // single button only dismisses it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder
                            .setIcon(R.drawable.icon)
                            .setTitle("İşlem Nedeni")
                            .setMessage(request.getInfo())
                            .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });

        }

        @Override
        public AdminLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against parent with attachToRoot false, so the row gets the parent's layout
            // params while RecyclerView attaches it itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.admin_log_list, parent, false);
            return new AdminLogViewHolder(view);
        }
    }
}
