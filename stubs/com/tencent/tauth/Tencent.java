// Stand-in for the Tencent QQ SDK, which can't be had here: the members the app calls by their
// plain names (its minified names are in class c, which extends this one). No QQ app or server
// can be reached, so sign-in hands back the account the run gives it: set signInOpenId (and the
// profile fields) from a test or the start; with no openid given, sign-in reports cancel.
package com.tencent.tauth;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    /** The QQ user a run signs in as; null: the user cancels sign-in. */
    public static String signInOpenId;
    public static String signInNickname = "";
    /** As QQ gives it: "男" or "女". */
    public static String signInGender = "";
    public static String signInFigureUrl = "";
    public static String signInProvince = "";
    public static String signInCity = "";

    final QQToken token;

    Tencent(String appId) {
        token = new QQToken(appId);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    /**
     * Hands a QQ screen's result to the listener. The stand-in starts no QQ screen: it answers
     * sign-in straight to the listener, so no result ever comes here, and this returns false.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, android.content.Intent data, b listener) {
        return false;
    }
}
