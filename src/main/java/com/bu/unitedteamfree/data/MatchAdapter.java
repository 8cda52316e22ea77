/*
 * Binds a list of Match objects to RecyclerView rows. onCreateViewHolder inflates the layout that
 * getRowLayout picks and caches its five text views in a MatchViewHolder; onBindViewHolder fills
 * them from the Match at that position. MatchAdapterHistory changes the layout and adds fields on
 * top of the same binding.
 */
package com.bu.unitedteamfree.data;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bu.unitedteamfree.R;

import java.util.List;

/**
 * Shows one match a row: day and hour, league, teams, the tip and its rate.
 */
public class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.MatchViewHolder> {
    /**
     * Package-visible so the subclass binds from the same list; the reference is held directly, so
     * later changes to the list show only after a notify call.
     */
    final List<Match> matchList;

    public MatchAdapter(List<Match> matchList, Context context, EUserAppIndex userAppIndex, boolean isAnyPurchased) {
        this.matchList = matchList;
    }

    /**
     * Any layout returned here must contain all five ids the holder looks up.
     */
    int getRowLayout() {
        return R.layout.match_row;
    }

    @Override
    public MatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getRowLayout(), parent, false);
        return new MatchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MatchViewHolder holder, int position) {
        Match match = matchList.get(position);
        // Day and hour share one view, joined by a single space.
        holder.tvDayHour.setText(match.getDayName() + " " + match.getHour());
        holder.tvLeague.setText(match.getLigNameEN());
        holder.tvTeamName.setText(match.getTeamName());
        holder.tvMatchCode.setText(match.getMatchCode());
        holder.tvRate.setText(match.getRate());
    }

    @Override
    public int getItemCount() {
        return matchList.size();
    }

    static class MatchViewHolder extends RecyclerView.ViewHolder {
        final TextView tvDayHour, tvLeague, tvTeamName, tvMatchCode, tvRate;

        MatchViewHolder(View view) {
            super(view);
            tvDayHour = view.findViewById(R.id.tvDayHour);
            tvLeague = view.findViewById(R.id.tvLeague);
            tvTeamName = view.findViewById(R.id.tvTeamName);
            tvMatchCode = view.findViewById(R.id.tvMatchCode);
            tvRate = view.findViewById(R.id.tvRate);
        }
    }
}
