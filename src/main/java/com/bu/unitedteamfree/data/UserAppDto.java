/*
 * Carries four price fields for each of four kinds, VIP, PREMIUM, HTFT and CORRECTSCORE, one per
 * term of a month, three months, six months and a year, plus the subscription ids as one string.
 * Prices are plain strings stored and returned as given, with no parsing, and every field is null
 * until its setter runs.
 */
package com.bu.unitedteamfree.data;

/**
 * The prices Google Play gives for the sixteen subscriptions, and the subscription ids it owns.
 */
public class UserAppDto {
    /**
     * The ids are kept as a single string, not a list.
     */
    private String userAppIds;
    /**
     * VIP prices; each term has its own getter and setter pair.
     */
    private String VIPPriceMonth;
    private String VIPPriceThreeMonth;
    private String VIPPriceSixMonth;
    private String VIPPriceYear;
    /**
     * PREMIUM prices, laid out in the same four terms as VIP.
     */
    private String PREMIUMPriceMonth;
    private String PREMIUMPriceThreeMonth;
    private String PREMIUMPriceSixMonth;
    private String PREMIUMPriceYear;
    /**
     * HTFT prices, in the same four terms.
     */
    private String HTFTPriceMonth;
    private String HTFTPriceThreeMonth;
    private String HTFTPriceSixMonth;
    private String HTFTPriceYear;
    /**
     * CORRECTSCORE prices, in the same four terms.
     */
    private String CORRECTSCOREPriceMonth;
    private String CORRECTSCOREPriceThreeMonth;
    private String CORRECTSCOREPriceSixMonth;
    private String CORRECTSCOREPriceYear;

    public void setUserAppIds(String userAppIds) {
        this.userAppIds = userAppIds;
    }

    /**
     * Returns null for a price that was never set, so callers showing it must handle null.
     */
    public String getVIPPriceMonth() {
        return VIPPriceMonth;
    }

    /**
     * Stores the text unchanged; any currency sign or format goes through as given.
     */
    public void setVIPPriceMonth(String price) {
        VIPPriceMonth = price;
    }

    public String getVIPPriceThreeMonth() {
        return VIPPriceThreeMonth;
    }

    public void setVIPPriceThreeMonth(String price) {
        VIPPriceThreeMonth = price;
    }

    public String getVIPPriceSixMonth() {
        return VIPPriceSixMonth;
    }

    public void setVIPPriceSixMonth(String price) {
        VIPPriceSixMonth = price;
    }

    public String getVIPPriceYear() {
        return VIPPriceYear;
    }

    public void setVIPPriceYear(String price) {
        VIPPriceYear = price;
    }

    public String getPREMIUMPriceMonth() {
        return PREMIUMPriceMonth;
    }

    public void setPREMIUMPriceMonth(String price) {
        PREMIUMPriceMonth = price;
    }

    public String getPREMIUMPriceThreeMonth() {
        return PREMIUMPriceThreeMonth;
    }

    public void setPREMIUMPriceThreeMonth(String price) {
        PREMIUMPriceThreeMonth = price;
    }

    public String getPREMIUMPriceSixMonth() {
        return PREMIUMPriceSixMonth;
    }

    public void setPREMIUMPriceSixMonth(String price) {
        PREMIUMPriceSixMonth = price;
    }

    public String getPREMIUMPriceYear() {
        return PREMIUMPriceYear;
    }

    public void setPREMIUMPriceYear(String price) {
        PREMIUMPriceYear = price;
    }

    public String getHTFTPriceMonth() {
        return HTFTPriceMonth;
    }

    public void setHTFTPriceMonth(String price) {
        HTFTPriceMonth = price;
    }

    public String getHTFTPriceThreeMonth() {
        return HTFTPriceThreeMonth;
    }

    public void setHTFTPriceThreeMonth(String price) {
        HTFTPriceThreeMonth = price;
    }

    public String getHTFTPriceSixMonth() {
        return HTFTPriceSixMonth;
    }

    public void setHTFTPriceSixMonth(String price) {
        HTFTPriceSixMonth = price;
    }

    public String getHTFTPriceYear() {
        return HTFTPriceYear;
    }

    public void setHTFTPriceYear(String price) {
        HTFTPriceYear = price;
    }

    public String getCORRECTSCOREPriceMonth() {
        return CORRECTSCOREPriceMonth;
    }

    public void setCORRECTSCOREPriceMonth(String price) {
        CORRECTSCOREPriceMonth = price;
    }

    public String getCORRECTSCOREPriceThreeMonth() {
        return CORRECTSCOREPriceThreeMonth;
    }

    public void setCORRECTSCOREPriceThreeMonth(String price) {
        CORRECTSCOREPriceThreeMonth = price;
    }

    public String getCORRECTSCOREPriceSixMonth() {
        return CORRECTSCOREPriceSixMonth;
    }

    public void setCORRECTSCOREPriceSixMonth(String price) {
        CORRECTSCOREPriceSixMonth = price;
    }

    public String getCORRECTSCOREPriceYear() {
        return CORRECTSCOREPriceYear;
    }

    public void setCORRECTSCOREPriceYear(String price) {
        CORRECTSCOREPriceYear = price;
    }
}
