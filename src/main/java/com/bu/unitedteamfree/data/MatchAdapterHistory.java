/*
 * Reuses MatchAdapter's holder and binding for the five shared views, then fills the score and the
 * outcome, found by id in its own row layout.
 */
package com.bu.unitedteamfree.data;

import android.content.Context;
import android.widget.TextView;

import com.bu.unitedteamfree.R;

import java.util.List;

/**
 * The rows of MatchAdapter with the score and whether the tip won, lost or is still open.
 */
public class MatchAdapterHistory extends MatchAdapter {

    public MatchAdapterHistory(List<Match> matchList, Context context, EUserAppIndex userAppIndex, boolean isAnyPurchased) {
        super(matchList, context, userAppIndex, isAnyPurchased);
    }

    @Override
    int getRowLayout() {
        return R.layout.match_history_row;
    }

    @Override
    public void onBindViewHolder(MatchViewHolder holder, int position) {
        // The base binding runs first, so the history row must also hold the five views
        // MatchAdapter expects.
        super.onBindViewHolder(holder, position);
        Match match = matchList.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tvScore)).setText(match.getScore());

        Boolean theBet = match.getTheBet();
        // null maps to open, true to won, false to lost.
        int result = theBet == null ? R.string.bet_open : theBet ? R.string.bet_won : R.string.bet_lost;
        ((TextView) holder.itemView.findViewById(R.id.tvTheBet)).setText(result);
    }
}
