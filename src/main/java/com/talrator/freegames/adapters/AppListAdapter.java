/*
 * Binds a list of AppOffer items to rows of the listview_apps layout, showing each offer's name,
 * coin reward and icon, and handles taps on the row's download button. A tap on an offer whose
 * star value is "0" opens a confirmation dialog. Confirming posts the user and app ids to the app
 * control URL, and a server reply of "0" then opens the offer URL through an ACTION_VIEW intent.
 * Other star values reload the app offers instead. Rows reuse recycled views through a holder
 * stored as the view tag.
 */
package com.talrator.freegames.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.talrator.freegames.AppHelper;
import com.talrator.freegames.R;
import com.talrator.freegames.config.LegacyUrls;
import com.talrator.freegames.model.AppOffer;
import com.talrator.freegames.model.MessageResponse;

import app.network.request.CacheMode;
import app.network.request.CachedRequest;
import app.network.request.ConfigurableRequest;
import app.network.request.Predicate;

import java.util.List;

public class AppListAdapter extends ArrayAdapter<AppOffer> {

    /**
     * getItem, getCount, getItemId and getView all read this list directly.
     */
    private final List<AppOffer> items;
    private final LayoutInflater inflater;
    private final Context context;

    /**
     * Overwritten on every getView call, either with a new holder or with the tag of a recycled
     * row, so it only refers to the row currently being bound.
     */
    private AppViewHolder holder;

    public AppListAdapter(Context context, final List<AppOffer> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;

        inflater = LayoutInflater.from(context);
    }

    /**
     * Caches a row's child views so a recycled row needs no further findViewById lookups.
     */
    private static class AppViewHolder {
        ImageView icon;
        TextView prize;
        TextView name;
        TextView downloadButton;
    }

    /**
     * Builds and shows a two-button dialog titled with the app name and using msg as its body.
     * Only the positive button sends a request; the negative one just closes the dialog.
     */
    public void showInstallDialog(final int appId, final String AppName, final String url, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String Yes = context.getString(R.string.hemen_indir);
        String No = context.getString(R.string.hayir);

        builder
                .setTitle(AppName)
                .setMessage(msg)
                .setPositiveButton(Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button posts user_id, taken from the stored user, and
                        // app_id to the app control URL. The reply is converted to a
                        // MessageResponse before the predicate runs.
                        CachedRequest request = new CachedRequest<>(context, CacheMode.POST);
                        request.withConverter(MessageResponse.class, new Predicate<MessageResponse>() {
                            @Override
                            public boolean test(MessageResponse response) {
                                // The server reply picks the action: message "0" opens url in
                                // whatever activity handles ACTION_VIEW, and any other message,
                                // e.g. "1", shows the app_control_toast text. equals is called on
                                // the message, so it must not be null.
                                if (response.getMessage().equals("0")){
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    context.startActivity(i);
                                }else {
                                    Toast.makeText(context, "" + context.getString(R.string.app_control_toast), Toast.LENGTH_LONG).show();
                                }
                                return false;
                            }
                        });
                        request.addParam("user_id", AppHelper.loadUser(context).getId());
                        request.addParam("app_id", appId);
                        request.load(LegacyUrls.appControlUrl);
                    }
                })
                .setNegativeButton(No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public AppOffer getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode rather than its position.
        return items.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AppOffer app = items.get(position);

        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder saved as the tag; otherwise the holder comes back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_apps, null);
            holder = new AppViewHolder();
            holder.name = convertView.findViewById(R.id.app_name);
            holder.prize = convertView.findViewById(R.id.app_odul);
            holder.icon = convertView.findViewById(R.id.app_icon1);
            holder.downloadButton =convertView.findViewById(R.id.indir_btn);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }

        if (items == null) return convertView;
        // The coin value is passed as the format argument of the app_odul string resource.
        String odul = context.getResources().getString(R.string.app_odul, app.getAppCoin());

        holder.name.setText(app.getAppName());
        holder.prize.setText(odul);

        Glide
                .with(context)
                .load(app.getAppIcon())
                .into(holder.icon);


        // A new listener is set on every bind, so a recycled button acts on the offer now at this
        // position, captured as app.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = context
                        .getResources()
                        .getString(R.string.apps_msg, app.getAppCoin());
                // A star value of exactly "0" opens the install dialog. Any other value reloads
                // the app offers instead.
                if (app.getStar().equals("0")) {
                    showInstallDialog(
                            app.getId(),
                            app.getAppName(),
                            app.getAppUrl(),
                            msg
                    );
                    return;
                }
                // When the offer reload reports back, a short hata_msg toast is shown.
                AppHelper.loadAppOffers(context, new ConfigurableRequest.ResultListener() {
                    @Override
                    public void onResult(boolean success, int result) {
                        Toast.makeText(context, context.getString(R.string.hata_msg), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        return convertView;
    }

}
