package com.bu.unitedteamfree.data;

/**
 * The app server's addresses, all under one base address, and the token sent with every request.
 */
public class Const {
    public static final String BaseUrl = "http://127.0.0.1:8089/TipsService.svc/";

    public static final String ListMatchGMUrl = BaseUrl + "ListMatchGM";
    public static final String ListMatchHistoryUrl = BaseUrl + "ListMatchHistory";
    public static final String ListYesterdayUrl = BaseUrl + "ListYesterday";
    public static final String GetMarqueeUrl = BaseUrl + "GetMarquee";
    public static final String SaveGoogleLoginGMUrl = BaseUrl + "SaveGoogleLoginGM";
    public static final String SaveOrderGoogleGMUrl = BaseUrl + "SaveOrderGoogleGM";

    public static final String TOKEN = "football-tips-token";
}
