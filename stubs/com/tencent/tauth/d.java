// Stand-in for the Tencent QQ SDK, which can't be had here. The app calls it by its minified
// names: d is an error, a its code, b its message, c its detail.
package com.tencent.tauth;

public class d {
    public int a;
    public String b;
    public String c;

    public d(int code, String message, String detail) {
        a = code;
        b = message;
        c = detail;
    }
}
