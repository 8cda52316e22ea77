/*
 * Holds the signed-in user's id, name, mail, approval and ban flags, image link and the
 * comma-joined kinds of subscription. Only the kinds can change after construction.
 * isAppIdPurchased looks one kind up in that list, and isAnyPurchased asks it about every kind
 * except the free one.
 */
package com.bu.unitedteamfree.data;

import android.text.TextUtils;

/**
 * The signed-in user as the server and Google Play's check describe it. UserAppIds is a
 * comma-joined list of EInAppType values: the kinds of subscription the user holds.
 */
public class UserDto {
    private int id;
    private String name;
    private String eMail;
    private boolean isApprove;
    private String userAppName;
    private String userAppIds;
    private String imgUrl;
    private boolean isBanned;

    public UserDto(int id, String name, String surname, String eMail, boolean isApprove,
                   String userAppName, String password, boolean isAdmin, String phone,
                   String deviceId, String userAppIds, boolean isActive, String message,
                   String imgUrl, boolean isBanned, boolean isSignChecked, String googleId) {
        this.id = id;
        this.name = name;
        this.eMail = eMail;
        this.isApprove = isApprove;
        this.userAppName = userAppName;
        this.userAppIds = userAppIds;
        this.imgUrl = imgUrl;
        this.isBanned = isBanned;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String geteMail() {
        return eMail;
    }

    public boolean isApprove() {
        return isApprove;
    }

    public String getUserAppName() {
        return userAppName;
    }

    public String getUserAppIds() {
        return userAppIds;
    }

    /**
     * The only setter, so the kinds are the one value a holder of this object can replace.
     */
    public void setUserAppIds(String userAppIds) {
        this.userAppIds = userAppIds;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public boolean isBanned() {
        return isBanned;
    }

    /**
     * Splits the list at commas and trims each part before comparing it with the kind's number, so
     * "1,16" and "1, 16" hold the same kinds. An empty list splits into no parts and holds
     * nothing.
     */
    public boolean isAppIdPurchased(EInAppType type) {
        for (String appId : TextUtils.split(userAppIds, ",")) {
            if (appId.trim().equals(String.valueOf(type.getValue())))
                return true;
        }
        return false;
    }

    /**
     * Skips T_FREE, so a user whose list holds only the free kind counts as holding nothing. A
     * list counts as soon as one non-free kind matches.
     */
    public boolean isAnyPurchased() {
        for (EInAppType type : EInAppType.values()) {
            if (type != EInAppType.T_FREE && isAppIdPurchased(type))
                return true;
        }
        return false;
    }
}
