/*
 * Keeps the signed-in user's fields and per-SKU prices in one private SharedPreferences file.
 * createLoginSession writes the user and getUserDetails rebuilds a UserDto, filling defaults for
 * any field never stored; prices sit in the same file under keys built from a prefix and the SKU.
 * Every write goes through apply, so it is visible in memory at once and saved to disk later.
 */
package com.bu.unitedteamfree.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bu.unitedteamfree.SplashActivity;

/**
 * Keeps the signed-in user and the subscription prices in SharedPreferences.
 */
public class SessionManager {
    private static final String PREF_NAME = "UserSession";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "eMail";
    private static final String KEY_IS_APPROVE = "isApprove";
    private static final String KEY_USER_APP_NAME = "userAppName";
    private static final String KEY_USER_APP_IDS = "userAppIds";
    private static final String KEY_IMG_URL = "imgUrl";
    private static final String KEY_IS_BANNED = "isBanned";
    /**
     * Prefix of each price key; the SKU is appended, so each SKU has its own entry.
     */
    private static final String KEY_PRICE = "price_";
    private static final String KEY_IS_PRICE_SET = "isPriceSet";

    /**
     * Kept only for redirectToSplashScreen; the preferences file is opened once, in the
     * constructor.
     */
    private final Context mContext;
    private final SharedPreferences pref;

    public SessionManager(Context context) {
        mContext = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(UserDto userDto) {
        // One editor and one apply store all eight fields together, so a reader never sees a
        // partly stored user.
        pref.edit()
                .putInt(KEY_ID, userDto.getId())
                .putString(KEY_NAME, userDto.getName())
                .putString(KEY_EMAIL, userDto.geteMail())
                .putBoolean(KEY_IS_APPROVE, userDto.isApprove())
                .putString(KEY_USER_APP_NAME, userDto.getUserAppName())
                .putString(KEY_USER_APP_IDS, userDto.getUserAppIds())
                .putString(KEY_IMG_URL, userDto.getImgUrl())
                .putBoolean(KEY_IS_BANNED, userDto.isBanned())
                .apply();
    }

    /**
     * The stored user; before any login it is an approved, unbanned user with id 0 who holds
     * only the free kind.
     */
    public UserDto getUserDetails() {
        // Arguments not stored here get fixed values in the positions UserDto's constructor
        // expects.
        return new UserDto(
                pref.getInt(KEY_ID, 0),
                pref.getString(KEY_NAME, ""),
                "",
                pref.getString(KEY_EMAIL, ""),
                pref.getBoolean(KEY_IS_APPROVE, true),
                pref.getString(KEY_USER_APP_NAME, ""),
                "",
                false,
                "",
                "",
                pref.getString(KEY_USER_APP_IDS, String.valueOf(EInAppType.T_FREE.getValue())),
                true,
                "",
                pref.getString(KEY_IMG_URL, ""),
                pref.getBoolean(KEY_IS_BANNED, false),
                false,
                ""
        );
    }

    public void createPriceUserAppId(String sku, String price) {
        // Saving again for the same SKU overwrites the earlier price.
        pref.edit().putString(KEY_PRICE + sku, price).apply();
    }

    public String getPriceUserAppId(String sku) {
        // An empty string when no price was stored for that SKU.
        return pref.getString(KEY_PRICE + sku, "");
    }

    /**
     * A one-way flag: nothing in this class sets it back to false.
     */
    public void createIsPriceSet() {
        pref.edit().putBoolean(KEY_IS_PRICE_SET, true).apply();
    }

    public boolean isPriceSet() {
        return pref.getBoolean(KEY_IS_PRICE_SET, false);
    }

    public void redirectToSplashScreen() {
        Intent intent = new Intent(mContext, SplashActivity.class);
        // NEW_TASK is needed because mContext need not be an activity, and starting an activity
        // from another context requires it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
