/*
 * Maps each subscription kind to a fixed integer id, the form stored in a user's UserAppIds;
 * T_FREE's 1 is the default SessionManager uses before login.
 */
package com.bu.unitedteamfree.data;

/**
 * The kinds of subscription; their values are the ids that a user's UserAppIds holds.
 */
public enum EInAppType {
    T_FREE(1),
    T_VIP_SMART_MONTH(2),
    T_VIP_SMART_THREE_MONTH(3),
    T_VIP_SMART_SIX_MONTH(4),
    T_VIP_SMART_YEAR(5),
    T_PREMIUM_SMART_MONTH(6),
    T_PREMIUM_SMART_THREE_MONTH(7),
    T_PREMIUM_SMART_SIX_MONTH(8),
    T_PREMIUM_SMART_YEAR(9),
    T_HTFT_SMART_MONTH(10),
    T_HTFT_SMART_THREE_MONTH(11),
    T_HTFT_SMART_SIX_MONTH(12),
    T_HTFT_SMART_YEAR(13),
    T_CORRECTSCORE_SMART_MONTH(14),
    T_CORRECTSCORE_SMART_THREE_MONTH(15),
    T_CORRECTSCORE_SMART_SIX_MONTH(16),
    T_CORRECTSCORE_SMART_YEAR(17);

    /**
     * Ids run 1 to 17 in declaration order, one above each ordinal, so code must use getValue, not
     * ordinal.
     */
    private final int value;

    EInAppType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
