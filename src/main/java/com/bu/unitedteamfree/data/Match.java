/*
 * Holds one server tip as the list rows read it: league, teams, match code, hour, rate, score,
 * outcome and day name. Each field is set once through the constructor and read only through
 * getters.
 */
package com.bu.unitedteamfree.data;

import android.content.Context;

/**
 * One tip of the server's lists. TheBet is null while the match is undecided, true when the tip
 * won and false when it lost.
 */
public class Match {
    private String ligNameEN;
    private String teamName;
    private String matchCode;
    private String hour;
    private String rate;
    private String score;
    /**
     * Boolean rather than boolean, so null can carry the undecided case; MatchAdapterHistory maps
     * each of the three values to its own text.
     */
    private Boolean theBet;
    private String dayName;

    public Match(Context context, int id, int groupIndex, int userAppId, String securityCode,
                 String flagUrl, int flagNo, String ligNameTR, String ligNameEN, String teamName,
                 String matchCode, String matchResult, String hour, String rate, String score,
                 Boolean theBet, String theBetClass, String dayName, boolean isRewarded) {
        this.ligNameEN = ligNameEN;
        this.teamName = teamName;
        this.matchCode = matchCode;
        this.hour = hour;
        this.rate = rate;
        // Kept as the String it arrives as; rows show it unchanged, without parsing.
        this.score = score;
        this.theBet = theBet;
        this.dayName = dayName;
    }

    public String getLigNameEN() {
        return ligNameEN;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getMatchCode() {
        return matchCode;
    }

    public String getHour() {
        return hour;
    }

    public String getRate() {
        return rate;
    }

    public String getScore() {
        return score;
    }

    public Boolean getTheBet() {
        return theBet;
    }

    public String getDayName() {
        return dayName;
    }
}
