package com.bu.unitedteamfree.data;

/**
 * The list of tips the server is asked for.
 */
public enum EUserAppIndex {
    T_FREE(1),
    T_PREMIUM(2),
    T_HTFT(3),
    T_PROOF(4);

    private final int value;

    EUserAppIndex(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
