/*
 * Binds a list of Yesterday entries to rows of the yesterday_row layout, showing each title. On a
 * tap it asks the system to view the entry's page link. The list is kept by reference, so a caller
 * that changes it must notify the adapter itself.
 */
package com.bu.unitedteamfree.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bu.unitedteamfree.R;

import java.util.List;

/**
 * Shows the title of each of yesterday's entries; a tap opens the entry's page.
 */
public class YesterdayAdapter extends RecyclerView.Adapter<YesterdayAdapter.YesterdayViewHolder> {
    private final List<Yesterday> yesterdayList;
    private final Context mContext;

    public YesterdayAdapter(List<Yesterday> yesterdayList, Context context) {
        this.yesterdayList = yesterdayList;
        this.mContext = context;
    }

    @Override
    public YesterdayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yesterday_row, parent, false);
        return new YesterdayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(YesterdayViewHolder holder, int position) {
        // The listener is set anew on each bind and captures this position's entry, so a recycled
        // row opens the page of the entry it now shows.
        final Yesterday yesterday = yesterdayList.get(position);
        holder.tvTitle.setText(yesterday.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is the entry's web address followed by its path, parsed as it stands.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(yesterday.getPageUrl()));
                // The stored context need not be an activity, and starting an activity from a
                // non-activity context needs this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return yesterdayList.size();
    }

    /**
     * Looks the title view up once per row, so binding does not search the layout again.
     */
    static class YesterdayViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;

        YesterdayViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
        }
    }
}
